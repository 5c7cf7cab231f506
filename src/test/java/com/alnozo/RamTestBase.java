/*
 * Builds one simulated phone for every Ram test: three installed packages, six running processes
 * with set memory figures, a white list naming gamma, and a real CleanRamService instance that
 * bindService hands out. MemoryShadow replaces two ActivityManager calls. It keeps PSS per pid and
 * a list of killed packages in static collections, which setUpPhone clears before process() fills
 * them again, so no test sees another's figures. The helpers idle, idleFor and waitFor move the
 * paused main looper's clock. waitFor also sleeps, so the service's background threads get real
 * time to finish.
 */
package com.alnozo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.alnozo.service.CleanRamService;
import com.alnozo.util.CleanStats;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared phone state for the Ram*Test classes: installed apps, running processes with their memory,
 * a white list, and the CleanRamService that bindService hands to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamTestBase.MemoryShadow.class)
public abstract class RamTestBase {
    /**
     * Worked total for FOUND_BYTES: alpha 2048 + 1024 kB = 3 MB, plus beta 5120 kB = 5 MB, gives 8
     * MB; the app's own 30 MB, gamma's 4 MB and ghost's 7 MB are left out.
     */
    static final long MB = 1024 * 1024;
    /** alpha (two processes, 2 + 1 MB) and beta (5 MB); gamma is white-listed, ghost not installed. */
    static final long FOUND_BYTES = 8 * MB;

    /**
     * Robolectric's ActivityManager answers getProcessMemoryInfo with null (no system server), so
     * this shadow supplies each process's PSS, and records killBackgroundProcesses calls.
     */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * PSS in kB keyed by pid; static because Robolectric creates the shadow instance itself,
         * so tests reach the figures through the class.
         */
        static final Map<Integer, Integer> PSS_KB = new HashMap<>();
        /**
         * Package names in the order killBackgroundProcesses was called, duplicates kept.
         */
        static final List<String> KILLED = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One entry per pid, in the same order, because callers match results to pids by
            // position.
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                Integer kb = PSS_KB.get(pids[i]);
                // A pid with no recorded figure gets 0 rather than failing, so an unknown process
                // counts for nothing.
                result[i].otherPss = kb == null ? 0 : kb;
            }
            return result;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            KILLED.add(packageName);
            // Calling on to Robolectric's own version keeps its behaviour as well as recording the
            // name.
            super.killBackgroundProcesses(packageName);
        }
    }

    protected Application app;
    protected CleanRamService service;

    @Before
    public void setUpPhone() {
        // Frames (and so the overlay pages' timed animations) wait for the clock; waitFor moves it
        // on in small steps, so a page is checked before its own timers take it down.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test, so it is emptied here before process() refills it below.
        MemoryShadow.PSS_KB.clear();
        MemoryShadow.KILLED.clear();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        // Pids 100 to 105; each process name is also its package except alpha's second process,
        // whose name differs but whose package is still alpha.
        setProcesses(
                process(app.getPackageName(), 100, app.getPackageName(), 30 * 1024),
                process("com.example.alpha", 101, "com.example.alpha", 2048),
                process("com.example.alpha:remote", 102, "com.example.alpha", 1024),
                process("com.example.beta", 103, "com.example.beta", 5 * 1024),
                process("com.example.gamma", 104, "com.example.gamma", 4 * 1024),
                process("com.example.ghost", 105, "com.example.ghost", 7 * 1024));
        // The white list is stored under white_list as a semicolon-terminated string with gamma as
        // its only entry.
        prefs().edit().putString("white_list", "com.example.gamma;").commit();
        // The service is created before any activity so tests can inspect it. Its onBind binder
        // goes to the shadow, so every bindService for this component connects to this same
        // instance.
        service = Robolectric.setupService(CleanRamService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanRamService.class), service.onBind(null));
    }

    protected void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with the shadow package manager so label and info lookups find it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected ActivityManager.RunningAppProcessInfo process(String name, int pid, String pkg, int pssKb) {
        // The pid is the key that joins this memory figure to the process info returned below.
        MemoryShadow.PSS_KB.put(pid, pssKb);
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{pkg});
    }

    protected void setProcesses(ActivityManager.RunningAppProcessInfo... processes) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole running list, so a call from a test overrides the one made in
        // setUpPhone.
        shadowOf(am).setProcesses(Arrays.asList(processes));
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected long cleanedToday() {
        return CleanStats.getCleanedToday(prefs());
    }

    protected List<String> killed() {
        return MemoryShadow.KILLED;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper, 10 ms of clock a round, until the service's background work has led to
     * the condition (10 s of real time at most).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each moving the looper clock 10 ms and sleeping 50 ms of real time
        // so worker threads can post their results. The condition is checked before every round,
        // so a condition that is already true costs nothing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(10);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The last check fails with a timeout message instead of letting the test go on in an
        // unmet state.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    /** True when an overlay window holding a view with this id is on screen. */
    protected boolean overlayShown(int id) {
        // The views of the service's window manager are searched.
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // findViewById also matches the root view itself, so a window whose root carries the id
        // counts too.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }
}
