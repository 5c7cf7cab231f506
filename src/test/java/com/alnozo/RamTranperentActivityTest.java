/*
 * Runs the animated clean screen on the shared phone. The first test waits until the icon timers
 * have set both ends of the icon row and the last-clean time is stored. It checks two packages
 * were killed, then moves the clock through the rest of the animation until the activity finishes,
 * and reads the toast and the single cleaned broadcast. The second test stores a clean from one
 * minute ago and expects the screen to finish at once with a message, without killing or
 * broadcasting anything.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.ui.TranperentActivity;
import com.alnozo.util.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Job 12: the animated clean. */
public class RamTranperentActivityTest extends RamTestBase {

    private ActivityController<TranperentActivity> start() {
        return Robolectric.buildActivity(TranperentActivity.class, new Intent(app, TranperentActivity.class)).setup();
    }

    private List<Intent> cleanedBroadcasts() {
        // Only broadcasts with the action_cleaned action are kept, so other broadcasts cannot
        // affect the count or size checks.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action_cleaned".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void iconsMoveTheCleanRunsAndTheToastAndBroadcastCarryTheFreedSize() {
        ActivityController<TranperentActivity> controller = start();
        TranperentActivity activity = controller.get();
        ImageView[] icons = {activity.findViewById(R.id.imgIcon1), activity.findViewById(R.id.imgIcon2),
                activity.findViewById(R.id.imgIcon3), activity.findViewById(R.id.imgIcon4),
                activity.findViewById(R.id.imgIcon5)};
        // the icon timers pick from the launcher icons (here the app's own, the only launcher app)
        waitFor(() -> icons[0].getDrawable() != null && icons[4].getDrawable() != null
                && prefs().getLong("time_last_clean", 0) > 0);
        // The two killed packages are the two whose memory makes up FOUND_BYTES.
        assertEquals(2, killed().size());
        // The clean is done but the screen stays up for its animation.
        assertFalse(activity.isFinishing());

        idleFor(4000);
        // the cleaned image's 1.5 s slide, frame by frame
        for (int i = 0; i < 125; i++) {
            // 125 steps of 16 ms is 2000 ms of clock, longer than the 1.5 s slide; the small steps
            // let each frame callback run in turn.
            idleFor(16);
        }
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.tvFreeRam);
        assertEquals(app.getString(R.string.toast_cleaned) + " " + StorageHelper.formatSize(FOUND_BYTES),
                toastText.getText().toString());
        List<Intent> sent = cleanedBroadcasts();
        assertEquals(1, sent.size());
        // The extra carries the same 8 MB total; -1 would show the extra was missing.
        assertEquals(FOUND_BYTES, sent.get(0).getLongExtra("cleaned", -1));
    }

    @Test
    public void withinThreeMinutesOnlyTellsTheDeviceIsAlreadyCleaned() {
        // 60000 ms is one minute ago, inside the three-minute window.
        prefs().edit().putLong("time_last_clean", System.currentTimeMillis() - 60000).commit();
        ActivityController<TranperentActivity> controller = start();
        assertTrue(controller.get().isFinishing());
        assertEquals(app.getString(R.string.your_device_has_been_cleaned), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        assertTrue(cleanedBroadcasts().isEmpty());
        // No kills show that the early finish skipped the clean entirely.
        assertTrue(killed().isEmpty());
    }
}
