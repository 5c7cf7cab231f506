/*
 * Presses the app's notification buttons by broadcasting their actions and running the main
 * looper, then checks what happened through Robolectric shadows. The flash test reads
 * BroadcastNotification's private static flashlight by reflection. The first press must open a
 * camera in torch mode with preview on, and the second must release it and clear the field. The
 * launch test installs packages through the shadow package manager, using app and packageInfo from
 * SystemTestBase, and checks which activity each button starts.
 */
package com.alnozo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;

import com.alnozo.broadcast.BroadcastNotification;
import com.alnozo.util.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 35: the notification's flash, camera and calculator buttons. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationToolsTest extends SystemTestBase {

    @Before
    public void setUp() {
        NotificationHelper.enabled = true;
        // The static camera outlives a test in the sandbox, so without this reset a test that left
        // the torch on would see its first press turn the torch off.
        ReflectionHelpers.setStaticField(BroadcastNotification.class, "flashlight", null);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery on the main looper; idle runs the receiver, and
        // anything it posts, before the asserts read the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app whose activity launches it and answers the given actions. */
    private ComponentName installApp(String packageName, String... actions) {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(packageInfo(packageName));
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit startActivity resolves only activities whose filters carry
            // CATEGORY_DEFAULT, while the launcher filter above makes each package count as a
            // launchable app.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(activity, filter);
        }
        return activity;
    }

    @Test
    public void flashTurnsTheTorchOnThenOff() {
        send("flash");
        Camera camera = ReflectionHelpers.getStaticField(BroadcastNotification.class, "flashlight");
        assertNotNull(camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        send("flash");
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getStaticField(BroadcastNotification.class, "flashlight"));
        assertEquals(true, NotificationHelper.enabled);
    }

    @Test
    public void cameraAndCalculatorLaunchTheirApps() {
        // No app takes pictures yet: the camera button opens nothing.
        send("camera");
        assertNull(shadowOf(app).getNextStartedActivity());

        installApp("com.example.notes");
        // notes and calculator answer no capture action, so the camera button has to reach snap
        // through ACTION_IMAGE_CAPTURE rather than through the order of installation.
        ComponentName camera = installApp("com.example.snap", MediaStore.ACTION_IMAGE_CAPTURE);
        ComponentName calculator = installApp("com.example.calculator");

        send("camera");
        assertEquals(camera, shadowOf(app).getNextStartedActivity().getComponent());
        send("caculator");
        assertEquals(calculator, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
