/*
 * Shared Robolectric fixture for the app-list tests. The @Before step registers the application's
 * own package with a zero code size. install() adds fake packages whose reported size comes from
 * PackageStats and whose APK path points at a real small file. The other helpers read the stored
 * white list, drain the main looper and lay out a RecyclerView so its rows can be read. JUnit runs
 * this superclass @Before before a subclass's own @Before, so subclasses may call install() from
 * their set-up. row() depends on the layout that texts() performs.
 */
package com.alnozo.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up for the Apps*Test classes: installed packages with sizes, files, waiting. */
abstract class AppsTestBase {
    /**
     * 1024 * 1024 is 1,048,576, computed in int without overflow and then widened to long.
     */
    static final long MB = 1024 * 1024;
    static final String ALPHA = "com.test.alpha", BETA = "com.test.beta", CORE = "com.test.core";

    Application app;
    PackageManager pm;

    @Before
    public void setUpApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        // The app itself is an installed user app too; the size scans need its stats as well.
        PackageInfo self = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
        // Registering the app's own package with code size 0 gives the size scans a stats entry
        // for it.
        shadowOf(pm).addPackage(self, stats(app.getPackageName(), 0));
    }

    /** Installs a package whose APK file (the given bytes) lies in the test's files dir. */
    PackageInfo install(String pkg, String label, boolean system, long size, long installTime) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set and FLAG_SYSTEM only when system is true, so callers choose
        // whether a package counts as a user app or a system app.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        // The APK is always 64 zero bytes whatever size is passed, so the size the package manager
        // reports comes only from stats.codeSize.
        File apk = write(new File(app.getFilesDir(), pkg + "/base.apk"), 64);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).addPackage(info, stats(pkg, size));
        return info;
    }

    /**
     * Only codeSize is filled in, so every other size field of the new PackageStats keeps its
     * default of 0.
     */
    static PackageStats stats(String pkg, long size) {
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = size;
        return stats;
    }

    static File write(File file, int bytes) throws IOException {
        // The result of mkdirs is ignored, so an existing package directory from an earlier
        // install is fine.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even if the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    String whiteList() {
        // Entries are package names each followed by ';', as the tests' expected strings show. The
        // default is returned when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("white_list", "");
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks post back to it), up to 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is checked before the deadline, so a condition that turns true just at
            // the deadline still passes. Otherwise the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moving the looper clock forward by 50 ms runs delayed posts. The 20 ms real sleep
            // gives background threads time to finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final drain runs any work posted alongside the change that made the condition true.
        idle();
    }

    static int count(RecyclerView list) {
        // A missing adapter counts as 0 rows, so waitFor can poll before the screen has set one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out tall enough for every row and returns the rows' texts of the given id. */
    static List<String> texts(RecyclerView list, int id) {
        // Exact 480 × 4000 px specs make the list bind a child for every row that fits. Only
        // attached children are read, so rows beyond 4000 px would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every attached row must contain a TextView with this id; otherwise findViewById
            // returns null and the call throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The row (laid out by texts()) whose text of the given id equals the given text. */
    static View row(RecyclerView list, int id, String text) {
        // Called only for its measure and layout; the returned texts are discarded.
        texts(list, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) return row;
        }
        // An AssertionError fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }
}
