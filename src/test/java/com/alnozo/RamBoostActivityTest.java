/*
 * Tests for BoostActivity, which cleans memory in one step, shows the wave result overlay and
 * closes. It refuses to run when the last clean was recent. RamTestBase supplies the app, the
 * service, the killed package list, today's cleaned-byte total and the overlay checks used here.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.alnozo.cleanify.R;
import com.alnozo.ui.BoostActivity;
import com.alnozo.util.AppUtils;
import com.alnozo.view.WaveView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 11: one-tap boost, and its refusal within 3 minutes. */
public class RamBoostActivityTest extends RamTestBase {

    private BoostActivity boost() {
        // Uses an explicit intent, so every test opens the same activity with no extras.
        return Robolectric.buildActivity(BoostActivity.class, new Intent(app, BoostActivity.class)).setup().get();
    }

    @Test
    public void boostsInOneTapAndCloses() {
        long todayBefore = cleanedToday();
        BoostActivity activity = boost();
        // The clean runs asynchronously, and the activity finishes only after it.
        waitFor(activity::isFinishing);

        // Alpha and beta are killed, in that order.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), killed());
        assertEquals(todayBefore + FOUND_BYTES, cleanedToday());
        assertTrue(prefs().getLong("time_last_clean", 0) > 0);
        assertTrue(overlayShown(R.id.wave));
    }

    @Test
    public void refusedWithinThreeMinutesOfTheLastClean() {
        // A clean 60 000 ms ago is inside the 3-minute window, so this boost is refused.
        prefs().edit().putLong("time_last_clean", System.currentTimeMillis() - 60000).commit();
        BoostActivity activity = boost();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.your_device_has_been_stable), ShadowToast.getTextOfLatestToast());
        assertTrue(killed().isEmpty());
    }

    @Test
    public void boostResultWaveStartsAtTheUsedShareOfRam() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = AppUtils.getTotalMemory(app);
        // With a quarter of RAM free, the used share is 1 - 0.25 = 0.75, and the wave should start
        // at that level ± 0.05.
        memory.availMem = memory.totalMem / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        boost();
        waitFor(() -> overlayShown(R.id.wave));
        idleFor(50);

        // The overlays are added through the service's WindowManager, so its views are searched
        // for the wave.
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WaveView wave = window.findViewById(R.id.wave);
            if (wave != null) assertEquals(0.75f, wave.getWaterLevelRatio(), 0.05f);
        }
    }
}
