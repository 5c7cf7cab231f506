/*
 * Tests that the boost and cool actions, sent as plain broadcasts, start a clean. Boost writes
 * time_last_clean and shows the wave. Cool writes last_time_cool and shows the snow overlay
 * (img2).
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnozo.cleanify.R;

import org.junit.Test;

/** Job 16: the boost and cool receivers, reached by their manifest actions. */
public class RamBroadcastTest extends RamTestBase {

    @Test
    public void boostBroadcastCleansAndShowsTheBoostResult() {
        long todayBefore = cleanedToday();
        app.sendBroadcast(new Intent("com.alnozo.cleanify.action.BOOST"));
        idle();
        // The clean runs asynchronously; its stored time shows that it finished.
        waitFor(() -> prefs().getLong("time_last_clean", 0) > 0);

        assertEquals(2, killed().size());
        assertEquals(todayBefore + FOUND_BYTES, cleanedToday());
        assertTrue(overlayShown(R.id.wave));
        assertFalse(overlayShown(R.id.img2));
    }

    @Test
    public void coolBroadcastCleansInCoolingModeAndShowsSnowFall() {
        app.sendBroadcast(new Intent("com.alnozo.cleanify.action.COOL"));
        idle();
        // Cooling writes last_time_cool, not time_last_clean.
        waitFor(() -> prefs().getLong("last_time_cool", 0) > 0);

        assertEquals(2, killed().size());
        assertEquals(0, prefs().getLong("time_last_clean", 0));
        assertTrue(overlayShown(R.id.img2));
        assertFalse(overlayShown(R.id.wave));
    }
}
