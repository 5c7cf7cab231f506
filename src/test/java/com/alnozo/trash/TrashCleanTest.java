/*
 * Runs CleanTrashFileActivity against a phone built in setUp. The phone has one installed, running
 * package with a 4 kB cache under Android/data, an 8 kB APK of an uninstalled package listed in
 * the test's MediaStoreProvider, a zero-byte file and an empty folder. setUp binds the three
 * services to instances made in the test, starts the screen and waits until the scan enables the
 * clean button. Each test reads the five group rows from the list's adapter and presses clean. It
 * then waits for the files to go and for CleanStats in the default preferences to reach the
 * expected byte total, and runs 9 s of looper time to read the final toast.
 */
package com.alnozo.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnozo.cleanify.R;
import com.alnozo.service.CleanRamService;
import com.alnozo.service.CleanerService;
import com.alnozo.service.ScanStorageService;
import com.alnozo.ui.CleanTrashFileActivity;
import com.alnozo.util.CleanStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.MediaStoreProvider;

/**
 * Job 18: the trash screen scans running apps, app caches, APK files, empty folders and zero-byte
 * files, then cleans the checked groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrashCleanTest.ProcessMemoryShadow.class)
public class TrashCleanTest {
    private static final String JUNK = "com.example.junk";
    private static final int CACHE = 4096;
    private static final int APK = 8192;
    /**
     * RAM is in bytes; the shadow below hands it out in kB, so the single running process is worth
     * 2097152 bytes and its group reads "2 MB".
     */
    private static final int RAM = 2 * 1024 * 1024;

    /** Robolectric's ActivityManager has no process memory (no system server): each pid uses RAM. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                // 2097152 / 1024 = 2048 kB for each pid, with the other PSS fields at 0, so each
                // process totals 2 MB.
                result[i].otherPss = RAM / 1024;
            }
            return result;
        }
    }

    private Application app;
    private File cacheFile, apkFile, zeroFile, emptyDir;
    private CleanTrashFileActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The phone's part: an installed app that runs and has a cache, an old APK of an app that
        // is not installed, which MediaStore knows, a zero-byte file and an empty folder.
        PackageInfo pkg = packageInfo(JUNK, "Junk App");
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ActivityManager.RunningAppProcessInfo proc =
                new ActivityManager.RunningAppProcessInfo(JUNK, 4242, new String[]{JUNK});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(proc));
        File root = Environment.getExternalStorageDirectory();
        // The cache sits in the package's Android/data/<package>/cache folder; the clean test
        // later expects only the file to go and the folder to stay.
        cacheFile = write(new File(root, "Android/data/" + JUNK + "/cache/img.bin"), CACHE);
        apkFile = write(new File(root, "Backups/tool.apk"), APK);
        zeroFile = write(new File(root, "Notes/empty.txt"), 0);
        emptyDir = new File(root, "Old/Empty");
        emptyDir.mkdirs();
        // Registering under the media authority lets MediaStore.Files queries reach this provider;
        // the row gives the APK's path and size as _data and _size.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, apkFile.getPath());
        row.put(MediaStore.Files.FileColumns.SIZE, APK);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        // Archive info for that path makes the file parse as com.example.tool, a package that is
        // not installed, so the scan treats it as a stray APK.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkFile.getPath(), packageInfo("com.example.tool", "Tool"));
        // Binding reaches the app's own services.
        bindable(CleanRamService.class);
        bindable(CleanerService.class);
        bindable(ScanStorageService.class);

        activity = Robolectric.buildActivity(CleanTrashFileActivity.class, new Intent(app, CleanTrashFileActivity.class))
                .setup().get();
        final TextView clean = activity.findViewById(R.id.btnClean);
        // The button starts disabled, and waitFor drains the looper until the scan's results
        // enable it, so every test starts from a finished scan.
        assertFalse(clean.isEnabled());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clean.isEnabled();
            }
        });
        list = activity.findViewById(R.id.expListView);
    }

    @Test
    public void scanShowsGroupsAndCleanRemovesThem() throws Exception {
        // Rows 0 to 4 are RAM, cache, APK, empty folders and zero-byte files: 2097152 bytes show
        // as 2 MB, 4096 as 4 kB and 8192 as 8 kB.
        assertEquals("2 MB", sizeOf(0));
        assertEquals("4 kB", sizeOf(1));
        assertEquals("8 kB", sizeOf(2));
        // With no installed label, the APK's row shows the file's name.
        assertEquals("tool.apk", ((TextView) list.getExpandableListAdapter().getChildView(2, 0, true, null, list)
                .findViewById(R.id.app_name)).getText().toString());
        // The empty folder, and this app's own external cache folder, empty too.
        assertEquals("2 items", sizeOf(3));
        assertEquals("1 items", sizeOf(4));
        // RAM, cache and APK alone give 2097152 + 4096 + 8192 = 2109440 bytes, about 2.0117 MB,
        // shown as 2.01 beside the MB suffix.
        assertEquals("2.01", text(R.id.freeAble));
        assertEquals("MB", text(R.id.suffix));
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.msg_trash))
                .contains(text(R.id.appNameScan)));

        File ownCache = app.getExternalCacheDir();
        // The folder lengths are read before cleaning, because the folders are gone afterwards;
        // the test expects the app to count them as freed, so the total stays right on file
        // systems where a folder reports a nonzero length.
        long emptyFolderBytes = emptyDir.length() + ownCache.length();
        activity.findViewById(R.id.btnClean).performClick();
        assertTrue(activity.isFinishing());
        // The RAM service records the killed apps; the cache and file cleaners add what they deleted.
        final long expected = RAM + CACHE + APK + emptyFolderBytes;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !cacheFile.exists() && !apkFile.exists() && !zeroFile.exists() && !emptyDir.exists()
                        && CleanStats.getCleanedTotal(prefs()) == expected;
            }
        });
        assertTrue(cacheFile.getParentFile().exists());
        assertFalse(ownCache.exists());
        // getBackgroundPackage gives the last package passed to killBackgroundProcesses, so this
        // shows that the RAM clean killed the junk app.
        assertEquals(JUNK, shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .getBackgroundPackage());
        assertEquals(expected, CleanStats.getCleanedToday(prefs()));

        // Nine seconds of looper time lets delayed work posted by the cleaning flow run, including
        // the result toast, before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Toast toast = ShadowToast.getLatestToast();
        assertTrue(((TextView) toast.getView().findViewById(R.id.tvFreeRam)).getText().toString()
                .startsWith(activity.getString(R.string.toast_cleaned)));
    }

    @Test
    public void uncheckedGroupsAreKept() throws Exception {
        long emptyFolderBytes = emptyDir.length() + app.getExternalCacheDir().length();
        // The boxes start ticked, as the groups do; one tap takes a group out.
        for (int group = 0; group < 3; group++) {
            ((CheckBox) row(group).findViewById(R.id.checkbox)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btnClean).performClick();
        // Only what the kept groups free counts: the empty folders, not the unticked RAM, cache or APK.
        final long expected = emptyFolderBytes;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !zeroFile.exists() && CleanStats.getCleanedTotal(prefs()) == expected;
            }
        });
        assertTrue(cacheFile.exists());
        assertTrue(apkFile.exists());
        // Null here means killBackgroundProcesses was never called, because the RAM group was
        // unticked.
        assertNull(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(String.format(activity.getString(R.string.toast_cleaned), "0"), ((TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.tvFreeRam)).getText().toString());
    }

    private String sizeOf(int group) {
        return ((TextView) row(group).findViewById(R.id.size)).getText().toString();
    }

    /** The group's row as the list shows it. */
    private View row(int group) {
        // Builds a fresh row from the adapter with no view to reuse; the row is not attached to
        // the list, so a tap on it takes effect only through the listeners the adapter set on it.
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void bindable(Class<? extends Service> cls) {
        // Each class gets one service created here; the app's bindService with an equal intent
        // then gets that instance's binder, so the screen talks to live services in the same
        // process.
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    private static PackageInfo packageInfo(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private static File write(File file, int bytes) throws Exception {
        // Parent folders are created first; the file gets the given count of zero bytes, so a
        // count of 0 leaves an empty file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time because idleFor moves only the looper's clock; the sleep
        // gives the service threads real time between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
