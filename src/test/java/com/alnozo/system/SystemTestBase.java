/*
 * Sets up a fake phone for the System*Test classes. baseSetUp takes the application and resets the
 * app's statics, battery posts a sticky ACTION_BATTERY_CHANGED, and running installs packages and
 * hands the shadow ActivityManager one process for each. The @Config puts ProcessMemoryShadow
 * under every subclass, so memory queries on those processes answer with fixed figures. The bind
 * and accessibility helpers make system lookups answer the way a device would. startedService and
 * waitFor let a test pick out service starts and wait for work done off the main thread.
 */
package com.alnozo.system;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.accessibilityservice.AccessibilityServiceInfo;

import com.alnozo.service.AccessibilityService;
import com.alnozo.service.CleanRamService;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.util.AppState;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up of the System*Test classes: the phone's battery, running apps and the app's statics. */
@Config(shadows = SystemTestBase.ProcessMemoryShadow.class)
abstract class SystemTestBase {

    /** Robolectric answers getProcessMemoryInfo with null (no system server): 1 MB for each process here. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                // otherPss is in kB and the other PSS fields stay 0, so each process totals 1024
                // kB, which is 1 MB; the array keeps the order of the pids it was given.
                result[i].otherPss = 1024;
            }
            return result;
        }
    }

    protected Application app;

    @Before
    public void baseSetUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test inside Robolectric's sandbox, so each test starts them afresh.
        AppState.enabled = false;
        AccessibilityService.firstButtonText = null;
        AccessibilityService.secondButtonText = null;
        AccessibilityService.clickListener = null;
        AccessibilityService.clickTotal = 0;
        BatterySaveActivity.selectedApps = new ArrayList<>();
    }

    protected void battery(int level) {
        // The broadcast is sticky, so a receiver registered later still gets the last values.
        // Scale 100 makes level a percent, so battery(15) reads as 15 %; temperature is in tenths
        // of a degree (310 is 31.0 °C) and voltage is in mV.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    /** Installs the packages and runs one process for each. */
    protected void running(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Pids count up from 1000, so running("a", "b") gives pid 1000 to a and 1001 to b.
        int pid = 1000;
        for (String name : packages) {
            shadowOf(app.getPackageManager()).installPackage(packageInfo(name));
            processes.add(new ActivityManager.RunningAppProcessInfo(name, pid++, new String[]{name}));
        }
        // setProcesses replaces the list, so a second call keeps only its own processes, although
        // the earlier packages stay installed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    protected static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The label is the text after the last dot, so com.example.snap shows as snap; a name with
        // no dot keeps all of it, because lastIndexOf gives -1 and substring then starts at 0.
        info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        return info;
    }

    /** Lets the app's bindService(CleanRamService) reach a real service, as the system would. */
    protected void bindableCleanRamService() {
        // The binder comes from a CleanRamService created right here, so the app's bindService
        // reaches a live service in the same process.
        Service service = Robolectric.buildService(CleanRamService.class).create().get();
        Intent intent = new Intent(app, CleanRamService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CleanRamService.class), service.onBind(intent));
    }

    /** Turns the app's accessibility service on, as the user does in the system settings. */
    void accessibilityServiceOn() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // setComponentName is hidden API on AccessibilityServiceInfo, so it is called by
        // reflection.
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ClassParameter.from(ComponentName.class, new ComponentName(app, AccessibilityService.class)));
        // Only the enabled list changes; no service instance is created or connected.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    static List<View> overlays(Context context) {
        // The cast holds because Robolectric backs the window manager with
        // ShadowWindowManagerImpl; getViews lists every view added through it, such as overlay
        // windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The next started service of that class, skipping others' starts; null when there is none. */
    protected Intent startedService(Class<?> cls) {
        // Each call takes starts off the shared queue, so starts of other classes met before a
        // match are gone for later calls too.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time because idleFor moves only the looper's clock; the sleep
        // gives background threads real time to finish between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
