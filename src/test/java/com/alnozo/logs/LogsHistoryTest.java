/*
 * Tests of HistoryActivity. The screen counts call log entries older than a chosen range and files
 * in app-specific folders under storage. It shows an app's button only when that package is
 * installed and the folder is not empty. After a confirmation dialog it cleans the ticked items.
 * Counting runs in the background, so each test waits for the call count text before checking
 * anything else.
 */
package com.alnozo.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnozo.backup.call.LogCallActivity;
import com.alnozo.cleanify.R;
import com.alnozo.ui.HistoryActivity;
import com.alnozo.ui.LogCall_SmsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 28: HistoryActivity counts old calls and folder files and cleans what is checked. */
@RunWith(RobolectricTestRunner.class)
public class LogsHistoryTest extends LogsTestBase {

    /**
     * Registers a package with only a name and a label, which is enough for the activity to treat
     * the app as installed.
     */
    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String text(HistoryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void countsOldCallsAndFolders_thenCleansCheckedOnes() throws Exception {
        addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 20);
        addCall("222", "Bob", CallLog.Calls.OUTGOING_TYPE, 10);
        // The last argument is each call's age: 20, 10 and 1.
        addCall("333", "Cid", CallLog.Calls.MISSED_TYPE, 1);
        File download = new File(storage, "Download");
        writeFile(download, "a.pdf", "a");
        writeFile(download, "b.pdf", "b");
        File whatsApp = new File(storage, "WhatsApp");
        writeFile(new File(whatsApp, "Media"), "c.jpg", "c");
        // One file is in a subfolder and one at the top level, and the count shown is "(2)", so
        // files are counted through subfolders.
        writeFile(whatsApp, "d.txt", "d");
        // Installing this package makes its button visible. The other app is not installed, so its
        // button stays GONE.
        installApp("com.whatsapp", "WhatsApp");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip with text is set so the test can see cleaning clear it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));

        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Range "All" (0 days): every call before now.
        waitFor(() -> text(activity, R.id.tvAllCall).equals("3"));
        assertEquals("(2)", text(activity, R.id.numFileDownload));
        assertEquals("(2)", text(activity, R.id.numFileWhatsApp));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnWhatsApp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnViber).getVisibility());

        // Older than one week: two calls.
        Spinner range = (Spinner) activity.findViewById(R.id.spinerCall);
        range.setSelection(1);
        // The listener is called directly so the count is redone right away.
        range.getOnItemSelectedListener().onItemSelected(range, null, 1, 1);
        // Only the calls aged 20 and 10 fall outside a one-week range.
        waitFor(() -> text(activity, R.id.tvAllCall).equals("2"));

        ((CheckBox) activity.findViewById(R.id.cbDownload)).setChecked(false);
        // With the download box unticked, cleaning must leave that folder in place.
        activity.findViewById(R.id.btnClean).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The whole folder is removed, not only its files, and with the range unchanged the call
        // count drops to 0.
        waitFor(() -> !whatsApp.exists() && text(activity, R.id.tvAllCall).equals("0"));
        // Only the call aged 1, number 333, is left.
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number = ?", "333"));
        assertTrue(download.exists());
        // After its folder is removed, the app's button is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.btnWhatsApp).getVisibility());
        // Cleaning leaves a clip whose first item has empty text rather than clearing the clip
        // entirely.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyFolderIsRemovedAtStart_andNoKeepsEverything() throws Exception {
        addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 20);
        File viber = new File(storage, "viber");
        // An empty folder for an installed app: the activity deletes it at start and hides the
        // app's button.
        viber.mkdirs();
        installApp("com.viber.voip", "Viber");
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.tvAllCall).equals("1"));
        assertFalse(viber.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.btnViber).getVisibility());
        // Unticking every box disables Clean; ticking Call log again enables it.
        for (int id : new int[]{R.id.cbWeb, R.id.cbClipboard, R.id.cbSms, R.id.cbDownload, R.id.cbZalo,
                R.id.cbZingMp3, R.id.cbWhatsApp, R.id.cbViber, R.id.cbCall}) {
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        // With every box unticked there is nothing to clean, so the button is disabled.
        assertFalse(activity.findViewById(R.id.btnClean).isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbCall)).setChecked(true);
        assertTrue(activity.findViewById(R.id.btnClean).isEnabled());
        activity.findViewById(R.id.btnClean).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the looper so any work the cancel posted has run before the checks.
        waitFor(() -> true);
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals("1", text(activity, R.id.tvAllCall));
    }

    /** The call log stand-in, keeping every cursor it hands out. */
    public static class TrackedCallLog extends standin.CallLogProvider {
        /**
         * A copy-on-write list, because background queries add cursors while the test thread runs
         * allMatch over the list.
         */
        static final java.util.List<android.database.Cursor> cursors = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String where, String[] args, String order) {
            android.database.Cursor c = super.query(uri, projection, where, args, order);
            cursors.add(c);
            // The same cursor is returned, so closing it closes the one that was recorded.
            return c;
        }
    }

    @Test
    public void countingOldCallsClosesItsCursor() throws Exception {
        TrackedCallLog.cursors.clear();
        // Registers the tracking provider under the call log authority for this test.
        Robolectric.setupContentProvider(TrackedCallLog.class, CallLog.AUTHORITY);
        addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 20);
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Waiting for the count first makes sure at least one query has run.
        waitFor(() -> text(activity, R.id.tvAllCall).equals("1"));
        // Several count tasks may run at once; each cursor is to be closed once its task ends.
        waitFor(() -> !TrackedCallLog.cursors.isEmpty()
                && TrackedCallLog.cursors.stream().allMatch(android.database.Cursor::isClosed));
    }

    @Test
    public void callRowOpensTheCallLogAndSmsRowTheSmsList() {
        // No waiting is needed, because the clicks only start activities.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        activity.findViewById(R.id.btnAllCall).performClick();
        Intent calls = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogCallActivity.class.getName(), calls.getComponent().getClassName());
        activity.findViewById(R.id.btnAllSms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogCall_SmsActivity.class.getName(), sms.getComponent().getClassName());
        // The SMS screen is opened with index extra 1.
        assertEquals(1, sms.getIntExtra("index", -1));
        // The history screen stays open underneath the started screen.
        assertFalse(activity.isFinishing());
    }
}
