/*
 * Follows the app's launch path under Robolectric. It first registers the content providers and
 * the sticky battery state the screens read. It then resolves the launcher activity and walks
 * splash, first-run screen and Main in order, each through start(). Every step asserts the class
 * of the next intent before building it, so the chain stops at the first screen that leads
 * elsewhere.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.CallLogProvider;
import standin.ContactsProvider;
import standin.MediaStoreProvider;
import standin.SmsProvider;

/**
 * The start: does what a phone does when the launcher icon is tapped. It resolves the manifest's
 * MAIN/LAUNCHER activity, starts it, lets the splash hand over to the first-run screen, taps Start
 * to open Main and writes a screenshot of each screen shown to target/screens/. Run it alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensSplashFirstRunScreenThenMain() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The host's part: the system providers and the battery state a phone has.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // The intent is sent sticky, so a later registerReceiver with a null receiver still
        // returns it. Level 80 of scale 100 is an 80% charge.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
        launch.setClassName(app, launcher.activityInfo.name);

        Activity splash = start(launch, "1-splash");
        // Two seconds of virtual main-looper time let work the splash posted for that span run.
        // getNextStartedActivity then reads the intent it fired, which Robolectric records instead
        // of launching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        assertEquals(com.alnozo.ui.StartActivity.class.getName(), next.getComponent().getClassName());

        Activity firstRun = start(next, "2-first-run");
        firstRun.findViewById(com.alnozo.cleanify.R.id.btnStart).performClick();
        next = shadowOf(firstRun).getNextStartedActivity();
        assertNotNull("Start opened nothing", next);
        assertEquals(com.alnozo.ui.Main.class.getName(), next.getComponent().getClassName());

        Activity main = start(next, "3-main");
        assertNotNull(main.findViewById(com.alnozo.cleanify.R.id.arc_process));
    }

    private static Activity start(Intent intent, String name) throws Exception {
        // The class named in the intent is loaded by reflection and built with that same intent,
        // so its extras reach the activity. setup() takes it through to resumed and visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // Three seconds of virtual idle time run posted and delayed main-thread work before the
        // snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        // Width and height are held at 1 or more because createBitmap rejects a zero size, which
        // an unmeasured window would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode, set on the class, makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing when the folder exists, so reruns overwrite the same file names.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }
}
