/*
 * Checks two prompts raised by package broadcasts: after an uninstall, an offer to delete the
 * app's leftover folder, and after an install, an offer to delete the APK it came from. setUp
 * first adds the package data scheme to InstallOrUninstallApp's filter so Robolectric routes
 * package broadcasts to it. Each test sends a broadcast through broadcast(), which idles the
 * looper and returns the activity the receiver started, or null. It then opens that intent as a
 * real activity and presses yes or no. recordFolders and apkOnStorage prepare the files, packages
 * and media rows the receiver needs beforehand.
 */
package com.alnozo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alnozo.broadcast.InstallOrUninstallApp;
import com.alnozo.cleanify.R;
import com.alnozo.file.BroadcastInstall;
import com.alnozo.ui.CleanFolderAppRemoved;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

import standin.MediaStoreProvider;

/** Jobs 26 and 27: the leftover-folder prompt after an uninstall and the APK prompt after an install. */
@RunWith(RobolectricTestRunner.class)
public class AppsInstallTest extends AppsTestBase {

    @Before
    public void setUp() {
        // Robolectric registers manifest receivers with their actions only; add the manifest's
        // <data android:scheme="package"/> so package broadcasts reach InstallOrUninstallApp.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof InstallOrUninstallApp) {
                // A filter with no scheme matches only intents without data, and package
                // broadcasts carry a package: URI.
                receiver.getIntentFilter().addDataScheme("package");
            }
        }
    }

    private Intent broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        // The receiver runs on the main looper, so idling is needed before asking what it started.
        idle();
        // Returns null when the receiver started nothing, which the negative tests assert.
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Alpha owns "ALPHA" (its label) with 2 kB in it, Beta owns an empty "com.test.beta"; then a start-up. */
    private void recordFolders() throws Exception {
        install(ALPHA, "Alpha", false, MB, 0);
        install(BETA, "Beta", false, MB, 0);
        // 2048 bytes, shown later as 2 kB.
        write(new File(root(), "ALPHA/data/a.bin"), 2048);
        new File(root(), BETA).mkdirs();
        // Runs start-up again after the packages and files exist, so whatever it records reflects
        // them.
        app.onCreate();
    }

    @Test
    public void job26_removedAppsFolderIsOfferedAndDeleted() throws Exception {
        recordFolders();
        // A link whose target is gone: neither a file nor a folder that can be listed.
        Files.createSymbolicLink(new File(root(), "ALPHA/data/gone").toPath(), new File(root(), "missing").toPath());
        // The package is removed before the broadcast, as in a real uninstall where the broadcast
        // comes after the package is gone.
        shadowOf(pm).removePackage(ALPHA);
        Intent prompt = broadcast(Intent.ACTION_PACKAGE_REMOVED, ALPHA);
        assertNotNull(prompt);
        assertEquals(CleanFolderAppRemoved.class.getName(), prompt.getComponent().getClassName());
        // The folder extra is a path relative to the storage root, as the ../outside case below
        // also relies on.
        assertEquals("ALPHA", prompt.getStringExtra("folder"));

        Activity screen = open(CleanFolderAppRemoved.class, prompt);
        assertEquals("Alpha", text(screen, R.id.name));
        // 2 kB is the single 2048-byte file; the dangling link adds nothing and does not stop the
        // size walk.
        assertEquals("2 kB", text(screen, R.id.size));
        screen.findViewById(R.id.yes).performClick();
        // The whole folder is deleted, link included.
        assertFalse(new File(root(), "ALPHA").exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void job26_emptyUnknownOrOutsideFoldersAreLeftAlone() throws Exception {
        recordFolders();
        // Beta's folder is empty, so there is no prompt; the unknown package has no recorded
        // folder at all.
        assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, BETA));
        assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.test.unknown"));

        File outside = write(new File(root().getParentFile(), "outside/keep.bin"), 10);
        // A hand-made intent whose folder climbs out of the storage root with ../.
        Intent escape = new Intent(app, CleanFolderAppRemoved.class)
                .putExtra("folder", "../outside").putExtra("name", "Alpha");
        Activity screen = open(CleanFolderAppRemoved.class, escape);
        // The screen finishes at once and the file outside the root stays.
        assertTrue(screen.isFinishing());
        assertTrue(outside.exists());
    }

    private File apkOnStorage(String pkg) throws Exception {
        File apk = write(new File(root(), "Download/" + pkg + ".apk"), 4096);
        // Registers the media provider under the media authority, so the insert below reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, apk.getPath());
        // The row carries the path and the 4096-byte size of the written APK.
        row.put(MediaStore.Files.FileColumns.SIZE, apk.length());
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        PackageInfo archive = install(pkg, "Beta", false, MB, 0);
        archive.versionCode = 7;
        // Archive info for the APK path reports the package with version 7, which the prompt
        // passes on as its version extra.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        return apk;
    }

    @Test
    public void job27_installedPackagesApkIsOfferedAndDeleted() throws Exception {
        File apk = apkOnStorage(BETA);
        Intent prompt = broadcast(Intent.ACTION_PACKAGE_ADDED, BETA);
        assertNotNull(prompt);
        assertEquals(BroadcastInstall.class.getName(), prompt.getComponent().getClassName());
        assertEquals(BETA, prompt.getStringExtra("package"));
        assertEquals(7, prompt.getIntExtra("version", 0));
        assertEquals(apk.getPath(), prompt.getStringExtra("path"));

        Activity screen = open(BroadcastInstall.class, prompt);
        assertEquals("Beta", text(screen, R.id.name));
        // 4096 bytes shown as 4 kB.
        assertEquals("4 kB", text(screen, R.id.size));
        screen.findViewById(R.id.yes).performClick();
        assertFalse(apk.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void job27_noKeepsTheApkAndOtherPackagesOpenNothing() throws Exception {
        File apk = apkOnStorage(BETA);
        install(ALPHA, "Alpha", false, MB, 0);
        // Alpha has no APK on storage, so its install opens nothing.
        assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, ALPHA));

        Activity screen = open(BroadcastInstall.class, broadcast(Intent.ACTION_PACKAGE_ADDED, BETA));
        screen.findViewById(R.id.no).performClick();
        // No leaves the file in place but still closes the screen.
        assertTrue(apk.exists());
        assertTrue(screen.isFinishing());
    }
}
