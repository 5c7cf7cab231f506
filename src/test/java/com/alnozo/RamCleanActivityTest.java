/*
 * Tests for the Clean RAM list screen. They check which running apps it lists and how their memory
 * is totalled. They also cover white-listing an app by unticking it, boosting only the ticked
 * apps, and refusing a second boost within 3 minutes. The list fills asynchronously once the clean
 * service connects. openList waits for the adapter and then lays the list out, so row view holders
 * exist before a test reads or clicks them.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.service.CleanRamService;
import com.alnozo.ui.CleanRamActivity;
import com.alnozo.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 10: the Clean RAM list, white-listing from it, the boost and the 3-minute refusal. */
public class RamCleanActivityTest extends RamTestBase {

    private CleanRamActivity openList() {
        CleanRamActivity activity = Robolectric.buildActivity(CleanRamActivity.class,
                new Intent(app, CleanRamActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.lvProcess);
        // The adapter is only set once the service has delivered the scan.
        waitFor(() -> list.getAdapter() != null);
        // Without a measure and layout pass, no rows are bound and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    private TextView text(CleanRamActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void listsRunningAppsWithoutWhiteListedOnesAndTotalsThem() {
        CleanRamActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.lvProcess);

        // own app, white-listed gamma and the uninstalled ghost are left out; alpha's two processes sum
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewById returns the first matching view, so these are read from the first row,
        // Alpha, and the header.
        assertEquals("Alpha", text(activity, R.id.app_name).getText().toString());
        assertEquals("2", text(activity, R.id.countApp).getText().toString());
        // The total is alpha's 3 MB plus beta's 5 MB, which gives 8.00 in MB.
        assertEquals("8.00", text(activity, R.id.tvFreeableRam).getText().toString());
        assertEquals("MB", text(activity, R.id.capacity).getText().toString());
        assertEquals(app.getString(R.string.boots) + " 8.00 MB",
                ((Button) activity.findViewById(R.id.btnClean)).getText().toString());
    }

    @Test
    public void backClosesTheListWhileTheServiceHasNotConnected() {
        // An unbindable service never connects; back must still close the screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CleanRamService.class));
        CleanRamActivity activity = Robolectric.buildActivity(CleanRamActivity.class,
                new Intent(app, CleanRamActivity.class)).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncheckingOffersWhiteListAndBoostKillsTheCheckedApps() {
        CleanRamActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.lvProcess);
        long todayBefore = cleanedToday();

        // Beta is the second row, at adapter position 1.
        View betaRow = list.findViewHolderForAdapterPosition(1).itemView;
        ((CheckBox) betaRow.findViewById(R.id.cbKill)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming the dialog adds beta to the white list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Entries are separated by semicolons, and beta is appended after the existing gamma.
        assertEquals("com.example.gamma;com.example.beta;", prefs().getString("white_list", ""));

        activity.findViewById(R.id.btnClean).performClick();
        // The screen closes at once, and the clean continues in the service.
        assertTrue(activity.isFinishing());
        waitFor(() -> prefs().getLong("time_last_clean", 0) > 0);

        assertEquals(Arrays.asList("com.example.alpha"), killed());
        // the screen hands over the size of the ticked apps: alpha's 3 MB, not beta's 5 MB
        assertEquals(todayBefore + 3 * MB, cleanedToday());
        assertTrue(overlayShown(R.id.wave));
        // The service is no longer busy after the clean.
        assertFalse(service.isBusy());

        // a second try from the dashboard within 3 minutes is refused
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        // The same 700 ms wait that startMain uses, so Main's start-up work runs.
        idleFor(700);
        // Clears starts from Main's start-up, so only a start from card2 could appear.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.card2).performClick();
        assertEquals(app.getString(R.string.your_device_has_been_stable), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scrollingAnUntickedRowAwayAndBackAsksNothing() {
        // Twelve apps with one 1024-sized process each fill more rows than a 40-pixel list shows.
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[12];
        for (int i = 0; i < processes.length; i++) {
            install("com.example.app" + i, "App " + (char) ('A' + i));
            processes[i] = process("com.example.app" + i, 200 + i, "com.example.app" + i, 1024);
        }
        setProcesses(processes);
        RecyclerView list = openList().findViewById(R.id.lvProcess);
        ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbKill)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();

        // A list one row high recycles the rows while it scrolls down and back up.
        for (int i = -11; i <= 11; i++) {
            // i runs from -11 to 11, so the position goes 0 up to 11 and back: i = -11 gives 0, i
            // = 0 gives 11, i = 11 gives 0.
            list.scrollToPosition(11 - Math.abs(i));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 40);
        }
        // Rebinding a recycled unticked row must not open the white-list dialog again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
