package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Job 12: the animated clean. */
public class RamTranperentActivityTest extends RamTestBase {

    private List<Intent> cleanedBroadcasts() {
        return shadowOf(app).getBroadcastIntentsForUser(android.os.Process.myUserHandle()).stream()
                .filter(i -> "action_cleaned".equals(i.getAction())).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void iconsMoveTheCleanRunsAndTheToastAndBroadcastCarryTheFreedSize() {
        ActivityController<TranperentActivity> controller = Robolectric.buildActivity(TranperentActivity.class,
                new Intent(app, TranperentActivity.class)).setup();
        TranperentActivity activity = controller.get();
        ImageView icon5 = activity.findViewById(R.id.imgIcon5);
        try { waitFor(() -> icon5.getDrawable() != null && prefs().getLong("time_last_clean", 0) > 0); } catch (AssertionError e) {
            System.out.println("DBG icon5=" + icon5.getDrawable() + " t=" + prefs().getLong("time_last_clean", 0) + " icons=" + java.util.Arrays.toString(MyApplication.icons) + " killed=" + killed() + " i1=" + ((ImageView) activity.findViewById(R.id.imgIcon1)).getDrawable() + " q=" + shadowOf(android.os.Looper.getMainLooper()).isIdle() + " next=" + shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
            throw e; }
        assertEquals(1, killed().size() == 2 ? 1 : 0);

        idleFor(4000);
        idleFor(2000);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        String freed = StorageHelper.formatSize(FOUND_BYTES);
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.tvFreeRam);
        assertEquals(app.getString(R.string.toast_cleaned) + " " + freed, toastText.getText().toString());
        List<Intent> sent = cleanedBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(FOUND_BYTES, sent.get(0).getLongExtra("cleaned", -1));
    }

    @Test
    public void withinThreeMinutesOnlyTellsTheDeviceIsAlreadyCleaned() {
        prefs().edit().putLong("time_last_clean", System.currentTimeMillis() - 60000).commit();
        ActivityController<TranperentActivity> controller = Robolectric.buildActivity(TranperentActivity.class,
                new Intent(app, TranperentActivity.class)).setup();
        assertTrue(controller.get().isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(app.getString(R.string.your_device_has_been_cleaned), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        assertTrue(cleanedBroadcasts().isEmpty());
        assertTrue(killed().isEmpty());
    }
}
