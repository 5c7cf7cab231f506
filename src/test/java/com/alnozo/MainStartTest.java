/*
 * Robolectric tests for the splash screen, the first-run screen and the application's start-up
 * code. Each test checks which activity a step starts, what it writes to the default shared
 * preferences, and which broadcasts it sends. MainTestBase supplies the application, the
 * preferences, main-looper idling and the queue of started activities. Every assertStarted call
 * takes one entry off that queue, so successive calls see successive starts.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.ui.Main;
import com.alnozo.ui.StartActivity;
import com.alnozo.ui.StartActivity2;
import com.alnozo.ui.TranperentActivity;
import com.alnozo.util.AppInitializer;
import com.alnozo.util.AppState;
import com.alnozo.util.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Jobs 1 (splash), 2 (first-run screen) and 36 (application start-up). */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest extends MainTestBase {

    @Test
    public void splashOpensFirstRunScreenThenMainOnceNotFirstIsSet() {
        // The splash must not finish during setup, because its hand-off to the next screen is
        // timed.
        StartActivity2 splash = Robolectric.buildActivity(StartActivity2.class).setup().get();
        assertFalse(splash.isFinishing());
        // Moves the main-looper clock on by 1.5 s so the delayed hand-off runs; with a shorter
        // wait, assertStarted would find nothing.
        idleFor(1500);
        assertStarted(StartActivity.class);
        assertTrue(splash.isFinishing());

        // commit writes synchronously, so the second splash reads not_first as true.
        prefs().edit().putBoolean("not_first", true).commit();
        // The first splash's start was already taken off the queue, so the next assertStarted
        // reads this instance's start.
        Robolectric.buildActivity(StartActivity2.class).setup();
        idleFor(1500);
        assertStarted(Main.class);
    }

    @Test
    public void startButtonOpensMainStoresNotFirstAndAsksForShortcut() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView terms = start.findViewById(R.id.dieukhoan);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        // The terms text must carry exactly one link span, and it only responds to taps because
        // LinkMovementMethod is set.
        assertEquals(1, ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class).length);

        start.findViewById(R.id.btnStart).performClick();

        assertStarted(Main.class);
        assertTrue(prefs().getBoolean("not_first", false));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // Other broadcasts may precede it, so only the last one is taken as the shortcut request.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        // The shortcut's launch intent must open TranperentActivity.
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TranperentActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /**
     * The host started the app before the test; the first half checks that start. The second half
     * gives the phone a SIM, a saved language and an app with its own folder, then runs the start
     * again as a new process would.
     */
    @Test
    public void startUpLoadsFontsFoldersCountryLanguageAndAppFolders() throws Exception {
        // The root has a trailing slash so that root + "WhatsApp" matches the cached folder path
        // exactly.
        String root = Environment.getExternalStorageDirectory() + "/";
        assertNotNull(MyApplication.titleTypeface);
        assertNotNull(MyApplication.bodyTypeface);
        assertNotNull(MyApplication.iconTypeface);
        // After start-up, AppState.cache maps a package name to its folder on external storage.
        assertEquals(root + "WhatsApp", AppState.cache.get("com.whatsapp"));
        assertTrue(prefs().contains("zipcode"));

        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is given in lower case here; start-up stores it as "VN".
        shadowOf(tm).setSimCountryIso("vn");
        prefs().edit().putString("language", "es").commit();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.name = "Notes";
        shadowOf(app().getPackageManager()).installPackage(notes);
        // mkdirs must return true, which proves the folder is newly created and named after the
        // installed package.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "com.example.notes").mkdirs());

        ((MyApplication) app()).onCreate();

        assertEquals("VN", prefs().getString("zipcode", null));
        assertEquals("es", LocaleHelper.getCurrentLanguage(app()));
        // try-with-resources closes the cursor; its first column holds the package name found by
        // start-up.
        try (Cursor c = new AppInitializer(app()).queryPackage("com.example.notes")) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.notes", c.getString(0));
        }
    }
}
