/*
 * Drives the cooler screen's fan list with the shared processes from RamTestBase. fan() builds the
 * activity and drains the main looper once. The scan test waits for the content root to appear
 * while the overlay holding the light view is still shown. It then advances the clock one second
 * so the overlay goes away, and checks the list, the count and the clean button. Other tests
 * supply a sticky battery broadcast for the temperature header, and a process list holding only
 * the app itself for the empty state.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.ui.FanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Job 15: the fan list behind the cooler screen. */
public class RamFanActivityTest extends RamTestBase {

    private FanActivity fan() {
        FanActivity activity = Robolectric.buildActivity(FanActivity.class, new Intent(app, FanActivity.class)).setup().get();
        // Runs the tasks that setup posted, so the screen has started its scan before any test
        // inspects it.
        idle();
        return activity;
    }

    @Test
    public void scansBehindTheScanPageThenListsTheAppsAndCleansTheChecked() {
        FanActivity activity = fan();
        View root = activity.findViewById(R.id.root);
        waitFor(() -> root.getVisibility() == View.VISIBLE);
        // The overlay is checked right after the root appears, before the paused clock lets its
        // own timers remove it.
        assertTrue(overlayShown(R.id.light));
        idleFor(1000);

        assertFalse(overlayShown(R.id.light));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.lvProcess)).getAdapter().getItemCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.countApp)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        activity.findViewById(R.id.btnClean).performClick();
        assertTrue(activity.isFinishing());
        // Killing happens after the activity finishes, so the test polls until both packages are
        // recorded.
        waitFor(() -> killed().size() == 2);
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), killed());
    }

    @Test
    public void headerShowsTheTenthsOfTheTemperatureAndItsHeatLevel() {
        // Sent as sticky so it is still delivered to a receiver registered later, when the
        // activity starts; the extra is in tenths of a degree.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 375));
        FanActivity activity = fan();

        // 37.5 degrees: the last digit is 5 and it is above 37, the hot level.
        assertEquals(R.drawable.temp_5, shadowOf(((ImageView) activity.findViewById(R.id.t4)).getDrawable())
                .getCreatedFromResId());
        // Index 2 of the colour array is the background expected for the hot level that 37.5
        // degrees falls in.
        assertEquals(app.getResources().getIntArray(R.array.color_bg_cooler)[2],
                ((ColorDrawable) activity.findViewById(R.id.title).getBackground()).getColor());
    }

    @Test
    public void showsTheEmptyViewWhenNoOtherAppRuns() {
        // Only the app's own process runs, so nothing is left to list once the app leaves itself
        // out.
        setProcesses(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 100,
                new String[]{app.getPackageName()}));
        FanActivity activity = fan();
        View root = activity.findViewById(R.id.root);
        waitFor(() -> root.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvProcess).getVisibility());
        assertFalse(activity.findViewById(R.id.btnClean).isEnabled());
    }
}
