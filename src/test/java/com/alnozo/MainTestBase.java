/*
 * Helpers shared by the Main and start-up tests. The application and its default preferences come
 * from Robolectric's runtime environment, and idle and idleFor drive the main looper. The start
 * and permission helpers read from the queue of activities the app started. Each read removes one
 * intent, so callers must consume starts in the order the app made them.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alnozo.ui.Main;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Shared helpers for the Main*Test classes (start-up, Main, dashboard, toolbox, settings). */
abstract class MainTestBase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    protected static void idle() {
        // Runs only tasks that are already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advances the main-looper clock by ms and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Main startMain(Bundle extras) {
        Intent intent = new Intent(app(), Main.class);
        // With null extras, Main gets a bare intent.
        if (extras != null) intent.putExtras(extras);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // 700 ms lets Main's delayed start-up work run before a test touches its views.
        idleFor(700);
        return main;
    }

    /** The next activity the app started; asserts its class. */
    protected Intent assertStarted(Class<? extends Activity> cls) {
        // Removes the intent from the queue, so calling again returns the next start, or null when
        // none is left.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Checks that the app asked the host for the permission; gives the request to answer. */
    protected Intent assertPermissionAsked(Activity activity, String permission) {
        // A runtime permission request shows up as a started activity with the REQUEST_PERMISSIONS
        // action.
        Intent request = nextStarted();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Only the first requested permission is compared.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        return request;
    }

    /** The host's answer to a permission request, delivered as a phone delivers it. */
    protected void answerPermission(Activity activity, Intent request, String permission, boolean grant) {
        // The grant is recorded before the result arrives, so a permission check inside the
        // callback sees it granted.
        if (grant) shadowOf(app()).grantPermissions(permission);
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The request itself returns RESULT_OK even when denied; the per-permission int array
        // carries the outcome.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // Runs work the callback posted to the main looper.
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
