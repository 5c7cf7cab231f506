/*
 * Provides the shared fixture for Robolectric tests of the call log and SMS screens. Before each
 * test it registers content providers under the call log, "sms" and contacts authorities, grants
 * the read and write permissions the screens check, and records the external storage directory.
 * Tests then seed rows with addCall, addSms and addContact, read them back with count, place files
 * with writeFile, and use waitFor to block until background work has reached the UI. Every helper
 * that touches app needs setUpHost to have run first, which @Before ensures.
 */
package com.alnozo.logs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.CallLogProvider;
import standin.ContactsProvider;
import standin.SmsProvider;

/** Shared setup for the call log / SMS tests: the system providers, permissions, data and waiting. */
abstract class LogsTestBase {
    /**
     * Milliseconds in one day, 86,400,000. It is a long so that daysAgo * DAY uses long arithmetic
     * and cannot overflow int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Matches the "sms" authority registered in setUpHost, so addSms and count reach the same
     * provider.
     */
    static final Uri SMS = Uri.parse("content://sms/");

    Application app;
    File storage;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Each provider is registered under the authority the screens query, so resolver calls
        // during the test land in these providers.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
    }

    void addCall(String number, String name, int type, int daysAgo) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        // Dates count back from now: daysAgo 2 gives now minus 172,800,000 ms, and daysAgo 0 gives
        // the current time.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - daysAgo * DAY);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    void addSms(String address, String body, int type, int daysAgo) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("date", System.currentTimeMillis() - daysAgo * DAY);
        app.getContentResolver().insert(SMS, v);
    }

    void addContact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.PhoneLookup.DISPLAY_NAME, name);
        // The number is stored under a plain "number" column next to the display name, inserted at
        // the phone lookup filter URI.
        v.put("number", number);
        app.getContentResolver().insert(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, v);
    }

    int count(Uri uri, String where, String... args) {
        // A null projection fetches all columns, but only the row count is used, and the cursor is
        // closed before returning.
        Cursor c = app.getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static File writeFile(File dir, String name, String text) throws Exception {
        // The mkdirs result is ignored, so an existing directory is fine; an existing file with
        // the same name is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on a background executor), up to 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms away; with 20 ms sleeps that allows at most about 500 polls.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs anything posted to the main looper before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                // A condition that throws, for example because a view is not there yet, counts as
                // not met rather than failing the test.
                ok = false;
            }
            if (ok) {
                return;
            }
            // The condition is always checked before the deadline is tested, so one that becomes
            // true on the last poll still passes.
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Dialog latestDialog() {
        // The most recently shown dialog as recorded by Robolectric's ShadowDialog.
        return ShadowDialog.getLatestDialog();
    }
}
