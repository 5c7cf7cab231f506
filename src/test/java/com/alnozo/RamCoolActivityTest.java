/*
 * Tests for CoolActivity. It cleans in cooling mode, shows the snow overlay (img2) and closes. It
 * refuses to run within 3 minutes of the last cooling. It records its time in last_time_cool and
 * never in time_last_clean.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnozo.cleanify.R;
import com.alnozo.ui.CoolActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 13: cool down in one tap, and its refusal within 3 minutes. */
public class RamCoolActivityTest extends RamTestBase {

    private CoolActivity cool() {
        // Uses an explicit intent with no extras.
        return Robolectric.buildActivity(CoolActivity.class, new Intent(app, CoolActivity.class)).setup().get();
    }

    @Test
    public void cleansInCoolingModeAndShowsSnowFall() {
        long todayBefore = cleanedToday();
        CoolActivity activity = cool();
        waitFor(activity::isFinishing);

        assertEquals(2, killed().size());
        // no size handed over: the freed amount is the sum of the cleaned apps' memory
        assertEquals(todayBefore + FOUND_BYTES, cleanedToday());
        // Cooling stores its own time and leaves the boost time at 0.
        assertTrue(prefs().getLong("last_time_cool", 0) > 0);
        assertEquals(0, prefs().getLong("time_last_clean", 0));
        assertTrue(overlayShown(R.id.img2));
        assertFalse(overlayShown(R.id.wave));
    }

    @Test
    public void refusedWithinThreeMinutesOfTheLastCooling() {
        // A cooling 60 000 ms ago is inside the 3-minute window.
        prefs().edit().putLong("last_time_cool", System.currentTimeMillis() - 60000).commit();
        CoolActivity activity = cool();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.your_device_has_been_stable), ShadowToast.getTextOfLatestToast());
        // A refused cooling kills nothing.
        assertTrue(killed().isEmpty());
    }
}
