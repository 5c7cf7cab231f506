/*
 * Drives the battery saver screen end to end under Robolectric. Each test sets a battery level and
 * a set of running packages through the base class, starts BatterySaveActivity, and waits for the
 * CleanRamService scan to fill the list. The assertions cover the battery image, the remaining
 * time and the saving derived from the level and the ticked apps, the EMPTY_LISTVIEW broadcast,
 * and what the Clean button starts depending on whether the accessibility service is on.
 * BatterySaveActivity.selectedApps and the AccessibilityService fields are static, so they carry
 * state between the screen and the services within a test.
 */
package com.alnozo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.service.AccessibilityService;
import com.alnozo.service.FloatingViewAccessibilityService;
import com.alnozo.service.FloatingViewAccessibilityServiceOpen;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job 33: the battery saver screen, its scan and its Clean button. */
@RunWith(RobolectricTestRunner.class)
public class SystemBatterySaveTest extends SystemTestBase {
    /**
     * These are the package names of the running apps; they are package-visible because
     * SystemForceStopTest reuses them.
     */
    static final String GAME = "com.example.game", MAPS = "com.example.maps";

    private BatterySaveActivity activity;
    private RecyclerView list;
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        bindableCleanRamService();
    }

    @After
    public void tearDown() {
        // Restores the default locale that one test switches, so later tests read the default
        // labels again.
        Locale.setDefault(locale);
    }

    /** Starts the screen and waits for CleanRamService's scan to fill it. */
    BatterySaveActivity start() throws Exception {
        activity = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        list = activity.findViewById(R.id.lvProcess);
        // The scan is treated as finished once appNameScan shows the app_using_battery string.
        waitFor(() -> activity.getString(R.string.app_using_battery).equals(text(R.id.appNameScan)));
        // A final idle runs anything posted after that label changed, so the list and the counters
        // are settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTimeLeftScansAppsAndTicksGiveTimeSaved() throws Exception {
        battery(40);
        running(GAME, MAPS);
        start();

        ImageView image = activity.findViewById(R.id.imgBattery);
        // At 40% the expected image is battery_50 and the remaining time is 13h 20m, which is 800
        // minutes or 20 minutes per percent; at 10% the same rate gives 200 minutes, 3h 20m.
        assertEquals(R.drawable.battery_50, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("13h 20m", text(R.id.timeRemaining));
        assertEquals("2", text(R.id.countApp));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // Two ticked apps give 16m saved, 8m each; unticking one below is expected to leave 8m.
        assertEquals("16m", text(R.id.timeSave));

        // Unticking one app leaves one app's saving.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8m", text(R.id.timeSave));
        assertEquals(1, BatterySaveActivity.selectedApps.size());

        // EMPTY_LISTVIEW empties the list.
        AccessibilityService.clickTotal = 5;
        app.sendBroadcast(new Intent("EMPTY_LISTVIEW"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertFalse(activity.findViewById(R.id.btnClean).isEnabled());
        assertEquals(0, AccessibilityService.clickTotal);
    }

    @Test
    public void lowBatteryAndNoRunningAppsShowTheEmptyView() throws Exception {
        battery(10);
        running();
        start();

        ImageView image = activity.findViewById(R.id.imgBattery);
        // A low level with no running apps shows the battery_0 image, hides the list and disables
        // Clean because there is nothing to stop.
        assertEquals(R.drawable.battery_0, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("3h 20m", text(R.id.timeRemaining));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.findViewById(R.id.btnClean).isEnabled());
    }

    @Test
    public void cleanWithTheServiceOffOpensAccessibilitySettingsAndTheStepOverlay() throws Exception {
        battery(90);
        running(GAME);
        start();
        // The locale changes only after the screen is up, so only the Clean click reads the labels
        // for the device language.
        Locale.setDefault(new Locale("vi"));

        activity.findViewById(R.id.btnClean).performClick();
        // The labels the service clicks come from the device language's entry.
        assertEquals("Buộc dừng", AccessibilityService.firstButtonText);
        assertEquals("OK", AccessibilityService.secondButtonText);
        // With the service off, the click opens Accessibility settings and starts the step overlay
        // service, while AppState.enabled stays false and the screen stays open.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Intent step = startedService(FloatingViewAccessibilityServiceOpen.class);
        assertNotNull(step);
        assertFalse(AppState.enabled);
        assertFalse(activity.isFinishing());

        // The step overlay shows until it is tapped.
        int before = overlays(app).size();
        FloatingViewAccessibilityServiceOpen service =
                Robolectric.buildService(FloatingViewAccessibilityServiceOpen.class, step).create().get();
        List<View> shown = new ArrayList<>(overlays(service));
        assertEquals(before + 1, shown.size());
        View overlay = shown.get(shown.size() - 1);
        // The guide names the app as the Accessibility list shows it.
        String guide = ((TextView) ((ViewGroup) overlay).getChildAt(0)).getText().toString();
        assertTrue(guide.contains(app.getString(R.string.app_name)));
        // Tapping the overlay removes it, and the service then stops itself.
        overlay.performClick();
        assertFalse(overlays(service).contains(overlay));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cleanWithTheServiceOnOpensEachTickedAppsDetailsAndTheForceStopOverlay() throws Exception {
        battery(60);
        running(GAME, MAPS);
        accessibilityServiceOn();
        start();
        // At 60% the expected image is battery_75.
        assertEquals(R.drawable.battery_75,
                shadowOf(((ImageView) activity.findViewById(R.id.imgBattery)).getDrawable()).getCreatedFromResId());
        // game is unticked, so only maps is stopped.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the service on, the click enables AppState, finishes the screen and opens one app
        // details screen per ticked app.
        activity.findViewById(R.id.btnClean).performClick();
        assertEquals("Force stop", AccessibilityService.firstButtonText);
        assertEquals("OK", AccessibilityService.secondButtonText);
        assertTrue(AppState.enabled);
        assertTrue(activity.isFinishing());
        List<String> opened = new ArrayList<>();
        // Drains every started activity; each must be an app details intent whose URI
        // scheme-specific part names a ticked package, which leaves only MAPS here.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
            opened.add(next.getData().getSchemeSpecificPart());
        }
        assertEquals(Collections.singletonList(MAPS), opened);
        assertNotNull(startedService(FloatingViewAccessibilityService.class));
        // last_hibernate is only checked for having been written with a positive value.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_hibernate", 0) > 0);
    }
}
