/*
 * Tests the force-stop flow of AccessibilityService and the progress overlay of
 * FloatingViewAccessibilityService. A custom shadow replaces the node text search with a lookup in
 * a static label-to-button map. Each simulated Settings screen is therefore a set of buttons plus
 * a window-state event carrying a given number of texts, passed straight to onAccessibilityEvent.
 * Clicks and back actions are read from Robolectric's records of performed actions.
 * AppState.enabled is the shared switch: the Clean button turns it on, destroying the overlay
 * service turns it off, and the service acts on Settings events only while it is on.
 */
package com.alnozo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.service.AccessibilityService;
import com.alnozo.service.FloatingViewAccessibilityService;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 34: the accessibility service force-stops the listed apps and the overlay follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemForceStopTest.SettingsScreen.class)
public class SystemForceStopTest extends SystemTestBase {

    /**
     * The Settings app's screen, which Robolectric has no system server to search: the buttons a
     * text search of the event's source finds.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class SettingsScreen extends ShadowAccessibilityNodeInfo {
        /**
         * The map is shared by every node's shadow, so any source node that is searched finds the
         * same buttons. It is cleared in setUp and before each event so that buttons from an
         * earlier screen are not found.
         */
        static final Map<String, AccessibilityNodeInfo> BUTTONS = new HashMap<>();

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            AccessibilityNodeInfo button = BUTTONS.get(text);
            // Matching is on the exact label only; each call returns a fresh mutable list, which
            // is empty when no button has that text.
            return button == null ? new ArrayList<AccessibilityNodeInfo>() : new ArrayList<>(Collections.singletonList(button));
        }
    }

    private AccessibilityService accessibility;

    @Before
    public void setUp() {
        SettingsScreen.BUTTONS.clear();
        // One service instance serves the whole test, so anything it keeps between events carries
        // into later runs, which the second Clean run checks.
        accessibility = Robolectric.buildService(AccessibilityService.class).create().get();
    }

    /** Shows one Settings screen with these buttons and sends its event with that many texts. */
    private void settingsEvent(String packageName, int texts, AccessibilityNodeInfo... buttons) {
        SettingsScreen.BUTTONS.clear();
        for (AccessibilityNodeInfo button : buttons) {
            SettingsScreen.BUTTONS.put(button.getText().toString(), button);
        }
        // The number of texts lets the service tell the details screen, with one text, from the
        // confirming dialog, with four, as the tests use them.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        for (int i = 0; i < texts; i++) {
            event.getText().add("text " + i);
        }
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(AccessibilityNodeInfo.obtain());
        accessibility.onAccessibilityEvent(event);
    }

    private static AccessibilityNodeInfo button(String label, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        // The service sees the Button class name and the enabled flag; a disabled node models an
        // app that is already stopped.
        node.setClassName("android.widget.Button");
        node.setText(label);
        node.setEnabled(enabled);
        return node;
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        // Returns true once the service has performed ACTION_CLICK on this node.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void clicksForceStopThenOkAndTheOverlayCountsUntilSaveComplete() throws Exception {
        battery(50);
        running(SystemBatterySaveTest.GAME, SystemBatterySaveTest.MAPS);
        bindableCleanRamService();
        accessibilityServiceOn();
        BatterySaveActivity activity = Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
        // Waits until the scan has ticked both apps, so Clean stops two.
        waitFor(() -> BatterySaveActivity.selectedApps.size() == 2);
        activity.findViewById(R.id.btnClean).performClick();
        Intent start = startedService(FloatingViewAccessibilityService.class);
        assertNotNull(start);
        ServiceController<FloatingViewAccessibilityService> controller =
                Robolectric.buildService(FloatingViewAccessibilityService.class, start).create().startCommand(0, 1);
        FloatingViewAccessibilityService overlayService = controller.get();
        View overlay = null;
        for (View view : overlays(overlayService)) {
            // The progress overlay is the view with an Exit button; if several match, the last one
            // wins.
            if (view.findViewById(R.id.btnExit) != null) overlay = view;
        }
        assertNotNull(overlay);

        // The app's details screen: its Force stop button is clicked.
        AccessibilityNodeInfo forceStop = button("Force stop", true);
        settingsEvent("com.android.settings", 1, forceStop);
        assertTrue(clicked(forceStop));

        // The confirming dialog (four texts): OK is clicked and the overlay moves to the next app.
        AccessibilityNodeInfo ok = button("OK", true);
        settingsEvent("com.android.settings", 4, ok);
        assertTrue(clicked(ok));
        // After the first app's OK, the overlay advances to the second app: it shows "2/2" and the
        // same Drawable object as selectedApps entry 1.
        assertEquals("2/2", ((TextView) overlay.findViewById(R.id.count)).getText().toString());
        assertSame(BatterySaveActivity.selectedApps.get(1).icon,
                ((ImageView) overlay.findViewById(R.id.icon)).getDrawable());

        // SAVE_COMPLETE ends the overlay and the force-stopping.
        app.sendBroadcast(new Intent("SAVE_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast makes the overlay service stop itself. Destroying it then removes the
        // overlay and, after one second of looper time for delayed work, clears AppState.enabled.
        assertTrue(shadowOf(overlayService).isStoppedBySelf());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppState.enabled);
        assertFalse(overlays(overlayService).contains(overlay));

        // A second run while the accessibility service stays connected counts from its start again.
        activity.findViewById(R.id.btnClean).performClick();
        // The second overlay service is created without startCommand, and only its count is
        // checked.
        FloatingViewAccessibilityService second = Robolectric.buildService(FloatingViewAccessibilityService.class,
                startedService(FloatingViewAccessibilityService.class)).create().get();
        settingsEvent("com.android.settings", 4, button("OK", true));
        TextView count = null;
        for (View view : overlays(second)) {
            if (view.findViewById(R.id.btnExit) != null) count = view.findViewById(R.id.count);
        }
        // One OK in the new run shows 2/2 again, not 3/2, so the counter restarted instead of
        // carrying on from the first run.
        assertEquals("2/2", count.getText().toString());
    }

    @Test
    public void actsOnlyOnSettingsWhileEnabledGoesBackOnADisabledButtonAndExitEndsTheOverlay() {
        AccessibilityService.firstButtonText = "Force stop";
        AccessibilityService.secondButtonText = "OK";
        AccessibilityNodeInfo forceStop = button("Force stop", true);
        settingsEvent("com.android.settings", 1, forceStop);
        // The button is not clicked because AppState.enabled is still false at this point.
        assertFalse(clicked(forceStop));

        AppState.enabled = true;
        settingsEvent("com.example.other", 1, forceStop);
        // Events from another package are ignored even while AppState.enabled is true.
        assertFalse(clicked(forceStop));

        // A greyed-out Force stop (the app is already stopped): nothing to click, so back.
        AccessibilityNodeInfo greyed = button("Force stop", false);
        settingsEvent("com.android.settings", 1, greyed);
        assertFalse(clicked(greyed));
        // Exactly one global action, BACK, is performed, and nothing is clicked.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(accessibility).getGlobalActionsPerformed());

        ServiceController<FloatingViewAccessibilityService> controller =
                Robolectric.buildService(FloatingViewAccessibilityService.class).create();
        View exit = null;
        for (View view : overlays(controller.get())) {
            if (view.findViewById(R.id.btnExit) != null) exit = view.findViewById(R.id.btnExit);
        }
        exit.performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Destroying the service after Exit clears AppState.enabled.
        assertFalse(AppState.enabled);
    }
}
