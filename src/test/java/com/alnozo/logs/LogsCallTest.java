/*
 * Tests of the call log backup and restore screens, run against call log entries added through the
 * shared base. openLog waits until the list shows the expected number of calls and its adapter
 * stops being replaced. backUp drives the confirmation dialog. Backups are XML files in the Call
 * folder under storage. The restore test writes such a file itself, picks it on the restore
 * screen, restores one of its two entries, then checks the provider and the result code sent back
 * to the log screen.
 */
package com.alnozo.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnozo.backup.call.LogCallActivity;
import com.alnozo.backup.call.RestoreCallLogActivity;
import com.alnozo.cleanify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Jobs 30 and 31: call log backup (LogCallActivity) and restore (RestoreCallLogActivity). */
@RunWith(RobolectricTestRunner.class)
public class LogsCallTest extends LogsTestBase {

    /**
     * Two entries whose type values 1 and 3 match CallLog.Calls.INCOMING_TYPE and MISSED_TYPE. The
     * count attribute matches the two entries.
     */
    private static final String BACKUP = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
            + "<call_log count=\"2\" date=\"1500000000000\">\n"
            + "<log><type>1</type><date>1400000000000</date><number>777</number></log>\n"
            + "<log><type>3</type><date>1400000100000</date><number>888</number></log>\n"
            + "</call_log>\n";

    private File callDir() {
        return new File(storage, "Cleanify/Call");
    }

    private static int listed(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        // Returns -1 while no adapter is set, so waiting for 0 passes only once an empty list has
        // actually been loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void select(Activity a, int spinnerId, int position) {
        Spinner spinner = (Spinner) a.findViewById(spinnerId);
        spinner.setSelection(position);
        // The listener is called directly, so the reload starts now instead of depending on a
        // later layout pass.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private LogCallActivity openLog(final int expected) throws Exception {
        final LogCallActivity activity = Robolectric.buildActivity(LogCallActivity.class).setup().get();
        waitFor(() -> listed(activity, R.id.lvLogCall) == expected);
        // The spinners' first selections reload the list too: wait until the adapter stops changing.
        ListView list = (ListView) activity.findViewById(R.id.lvLogCall);
        // The adapter instance is compared before and after a 200 ms sleep plus a looper drain.
        // The loop ends once the same adapter survives a whole round, meaning no pending reload
        // replaced it.
        Object adapter;
        do {
            adapter = list.getAdapter();
            Thread.sleep(200);
            // An always-true condition makes waitFor just drain the looper once.
            waitFor(() -> true);
        } while (adapter != list.getAdapter());
        return activity;
    }

    private void backUp(LogCallActivity activity, boolean delete) {
        activity.findViewById(R.id.btnBackup).performClick();
        AlertDialog ask = (AlertDialog) latestDialog();
        // With delete true, the dialog's check box is left as it is.
        if (!delete) {
            // The dialog's only check box is "delete after backup".
            findCheckBox(ask.getWindow().getDecorView()).performClick();
        }
        // The positive button starts the backup.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first CheckBox found in the view tree, or null when
     * there is none.
     */
    private static CheckBox findCheckBox(android.view.View v) {
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CheckBox c = findCheckBox(g.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void listsByAgeAndType_backsUpCheckedCallsAndDeletesThem() throws Exception {
        addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 10);
        addCall("222", "Bob", CallLog.Calls.OUTGOING_TYPE, 20);
        // The last argument gives each call its age. This nameless call has age 1, the smallest,
        // which makes it row 0.
        addCall("333", null, CallLog.Calls.MISSED_TYPE, 1);
        final LogCallActivity activity = openLog(3);
        assertEquals("3", ((TextView) activity.findViewById(R.id.tvTotalLog)).getText().toString());
        // The nameless call (newest, row 0) drawn into the row that showed Ann shows no number of hers.
        ListView all = (ListView) activity.findViewById(R.id.lvLogCall);
        // Row 1 is built first and passed in as the recycled view for row 0, so the adapter must
        // clear the number left over from the earlier row.
        android.view.View row = all.getAdapter().getView(0, all.getAdapter().getView(1, null, all), all);
        assertEquals("", ((TextView) row.findViewById(R.id.number)).getText().toString());

        // Position 2 of the type spinner leaves one row.
        select(activity, R.id.spinerType, 2);
        waitFor(() -> listed(activity, R.id.lvLogCall) == 1);
        // Types go back to all and the age range moves to position 1, which leaves the two older
        // calls with 111 first.
        select(activity, R.id.spinerType, 0);
        select(activity, R.id.spinerCall, 1);
        waitFor(() -> listed(activity, R.id.lvLogCall) == 2);
        ListView list = (ListView) activity.findViewById(R.id.lvLogCall);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());

        // Every listed call is still ticked, so both rows shown are backed up and then deleted.
        backUp(activity, true);
        // The list empties because the two backed-up calls are deleted and the age filter hides
        // the remaining one.
        waitFor(() -> listed(activity, R.id.lvLogCall) == 0);
        assertEquals(String.format(app.getString(R.string.backup_completed), 2),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Only the nameless call 333 is left in the provider.
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number = ?", "333"));
        String[] files = callDir().list();
        assertEquals(1, files.length);
        // The \A delimiter makes Scanner return the whole file as one token.
        String xml = new java.util.Scanner(new File(callDir(), files[0]), "UTF-8").useDelimiter("\\A").next();
        // The file records count 2 and holds both backed-up numbers.
        assertTrue(xml, xml.contains("count=\"2\"") && xml.contains("<number>111</number>")
                && xml.contains("<number>222</number>"));
    }

    @Test
    public void uncheckedCallsAndKeepOptionLeaveTheLog() throws Exception {
        addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 10);
        addCall("222", "Bob", CallLog.Calls.OUTGOING_TYPE, 20);
        final LogCallActivity activity = openLog(2);
        ListView list = (ListView) activity.findViewById(R.id.lvLogCall);
        // Clicking row 1 unticks it, so only one call goes into the backup.
        list.getAdapter().getView(1, null, list).performClick();
        backUp(activity, false);
        // The test waits for the file and the completion dialog separately, because either may
        // appear first.
        waitFor(() -> callDir().list() != null && callDir().list().length == 1);
        waitFor(() -> latestDialog().findViewById(android.R.id.message) != null);
        assertEquals(String.format(app.getString(R.string.backup_completed), 1),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Both calls remain, because delete was unticked and the unticked row was never backed up.
        assertEquals(2, count(CallLog.Calls.CONTENT_URI, null));
    }

    @Test
    public void backupThatCannotBeWrittenDeletesNoCallAndSavesNone() throws Exception {
        addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 10);
        // A call with a null number and name; the test expects the whole backup to fail with a
        // count of 0.
        addCall(null, null, CallLog.Calls.MISSED_TYPE, 20);
        final LogCallActivity activity = openLog(2);
        backUp(activity, true);
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        assertEquals(String.format(app.getString(R.string.backup_completed), 0),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, count(CallLog.Calls.CONTENT_URI, null));
        // The folder exists but holds no file. If the folder were missing, list() would return
        // null and this line would throw.
        assertEquals(0, callDir().list().length);
    }

    @Test
    public void restoreInsertsCheckedCallsAndTheLogShowsThem() throws Exception {
        // The file name is what the restore screen lists and shows as the path.
        writeFile(callDir(), "2017-07-14 10-00-00", BACKUP);
        final LogCallActivity log = openLog(0);
        shadowOf(log).clickMenuItem(R.id.action_restore);
        ShadowActivity.IntentForResult started = shadowOf(log).getNextStartedActivityForResult();
        assertEquals(RestoreCallLogActivity.class.getName(), started.intent.getComponent().getClassName());
        // The log screen must start the restore screen with request code 123.
        assertEquals(123, started.requestCode);

        final ActivityController<RestoreCallLogActivity> restore =
                Robolectric.buildActivity(RestoreCallLogActivity.class, started.intent).setup();
        ListView files = (ListView) restore.get().findViewById(R.id.listFile);
        assertEquals(1, files.getAdapter().getCount());
        // Clicking the only file opens a dialog with its entry count and path.
        files.performItemClick(null, 0, 0);
        Dialog info = latestDialog();
        assertEquals("2", ((TextView) info.findViewById(R.id.count)).getText().toString());
        assertEquals(new File(callDir(), "2017-07-14 10-00-00").getPath(),
                ((TextView) info.findViewById(R.id.path)).getText().toString());
        // The detail button loads the file's entries into the restore list.
        info.findViewById(R.id.detail).performClick();
        waitFor(() -> listed(restore.get(), R.id.lvLogCall) == 2);
        ListView calls = (ListView) restore.get().findViewById(R.id.lvLogCall);
        // Clicking row 1 leaves one entry selected; the checks below show it is the 777 call of
        // type 1.
        calls.getAdapter().getView(1, null, calls).performClick();
        restore.get().findViewById(R.id.btnRestore).performClick();
        waitFor(() -> restore.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(restore.get()).getResultCode());
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number = ? AND type = 1 AND date = 1400000000000", "777"));
        // Only the restored call is in the provider.
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));

        // Passing RESULT_OK back makes the log screen reload and show the restored call.
        shadowOf(log).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> listed(log, R.id.lvLogCall) == 1);
    }

    @Test
    public void fileDialogDeletesTheBackup() throws Exception {
        File file = writeFile(callDir(), "old", BACKUP);
        final ActivityController<RestoreCallLogActivity> restore =
                Robolectric.buildActivity(RestoreCallLogActivity.class).setup();
        ListView files = (ListView) restore.get().findViewById(R.id.listFile);
        files.performItemClick(null, 0, 0);
        // The file dialog's delete button asks for confirmation, and the positive button carries
        // out the deletion.
        latestDialog().findViewById(R.id.delete).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !file.exists());
        // The same adapter shows 0 files, so deleting updates the shown list.
        assertEquals(0, files.getAdapter().getCount());
    }
}
