/*
 * Tests of the SMS log screen, its backup to the Sms folder under storage and the restore from
 * such a file. Messages and contacts are added through the shared base, and ShadowTelephony sets
 * which package is the default SMS app. Backup and restore go ahead at once only when this app is
 * the default. Otherwise the screen first requests ACTION_CHANGE_DEFAULT and carries on after
 * RESULT_OK. The restore screen opens a file-picker dialog, lists the chosen file's messages and
 * finishes with RESULT_OK once they are inserted.
 */
package com.alnozo.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.ui.LogCall_SmsActivity;
import com.alnozo.ui.RestoreSmsLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.util.Scanner;

import standin.SmsProvider;

/** Job 29: the SMS log page, its backup to Cleanify/Sms and the restore from such a file. */
@RunWith(RobolectricTestRunner.class)
public class LogsSmsTest extends LogsTestBase {

    private LogCall_SmsActivity openLog() throws Exception {
        final LogCall_SmsActivity activity = Robolectric.buildActivity(LogCall_SmsActivity.class).setup().get();
        // Only a non-null adapter is awaited, so the test can then check any count, including 0.
        waitFor(() -> ((ListView) activity.findViewById(R.id.lvLogSms)).getAdapter() != null);
        return activity;
    }

    @Test
    public void showsOldMessagesWithContactNames_backsUpAndRestores() throws Exception {
        addContact("Alice", "5551111");
        addSms("5551111", "old hello", 1, 40);
        addSms("5552222", "recent", 2, 3);
        // With a threshold of 7, the message aged 40 is listed and the one aged 3 is not.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sms_log_over", 7).commit();
        // Making this app the default SMS app lets backup and restore run without first asking to
        // become the default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());

        LogCall_SmsActivity activity = openLog();
        ListView list = (ListView) activity.findViewById(R.id.lvLogSms);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvTotalLog)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the contact name found for the address instead of the number.
        assertEquals("Alice", ((TextView) row.findViewById(R.id.text_name_getcalllog)).getText().toString());
        assertEquals("old hello", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());

        activity.findViewById(R.id.btnBackup).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File dir = new File(storage, "Cleanify/Sms");
        // Both the completion dialog and the written file are awaited, because the test reads the
        // dialog's message and the file.
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && dir.list() != null && dir.list().length == 1);
        assertEquals(String.format(app.getString(R.string.backup_completed), 1),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        String xml = new Scanner(dir.listFiles()[0], "UTF-8").useDelimiter("\\A").next();
        // The backup holds only the listed message, not the recent one.
        assertTrue(xml, xml.contains("old hello") && xml.contains("5551111") && !xml.contains("recent"));

        // Restore from that file into a provider that has lost the message.
        app.getContentResolver().delete(SMS, "body = ?", new String[]{"old hello"});
        activity.findViewById(R.id.btnRestore).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RestoreSmsLogActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<RestoreSmsLogActivity> restore =
                Robolectric.buildActivity(RestoreSmsLogActivity.class, started.intent).setup();
        // The restore screen opens its file list as a dialog straight away.
        AlertDialog files = (AlertDialog) latestDialog();
        assertEquals(1, files.getListView().getAdapter().getCount());
        files.getListView().performItemClick(null, 0, 0);
        ListView restoreList = (ListView) restore.get().findViewById(R.id.lvLogCall);
        assertEquals(1, restoreList.getAdapter().getCount());
        restore.get().findViewById(R.id.btnRestore).performClick();
        waitFor(() -> restore.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(restore.get()).getResultCode());
        assertEquals(1, count(SMS, "address = ? AND body = ? AND type = 1", "5551111", "old hello"));
        // Two messages: the one restored and the recent one that was never deleted.
        assertEquals(2, count(SMS, null));
    }

    @Test
    public void restoreWithNoFilePickedKeepsTheScreenOpen() throws Exception {
        // A file exists so the picker has an entry, but it is dismissed without a choice.
        writeFile(new File(storage, "Cleanify/Sms"), "sms.xml", "<sms></sms>");
        RestoreSmsLogActivity restore = Robolectric.buildActivity(RestoreSmsLogActivity.class).setup().get();
        latestDialog().dismiss();
        restore.findViewById(R.id.btnRestore).performClick();
        // With no file picked, the restore button must not close the screen.
        assertFalse(restore.isFinishing());
    }

    /** The SMS provider of a phone where reading messages is not allowed. */
    public static class DeniedSmsProvider extends SmsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query throws, so the screen is expected to show an empty list with a count of
            // 0 instead of failing.
            throw new SecurityException("Permission Denial: reading SMS");
        }
    }

    @Test
    public void unreadableMessagesShowAnEmptyList() throws Exception {
        // Registered under the "sms" authority, replacing the provider for this test.
        Robolectric.setupContentProvider(DeniedSmsProvider.class, "sms");
        LogCall_SmsActivity activity = openLog();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvLogSms)).getAdapter().getCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvTotalLog)).getText().toString());
    }

    @Test
    public void backupAndRestoreFirstAskToBecomeTheDefaultSmsApp() throws Exception {
        addSms("5553333", "kept", 1, 30);
        // Another package is the default, so the app must ask before backing up.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        LogCall_SmsActivity activity = openLog();

        activity.findViewById(R.id.btnBackup).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        assertEquals(app.getPackageName(), ask.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // The mask compares only the low 16 bits of the request code.
        assertEquals(183, ask.requestCode & 0xffff);
        // The user accepts: the confirmation follows and the backup runs.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File dir = new File(storage, "Cleanify/Sms");
        waitFor(() -> dir.list() != null && dir.list().length == 1);

        // Restore asks to become the default again, because the test never changes the package set
        // earlier.
        activity.findViewById(R.id.btnRestore).performClick();
        ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Started intents without a component are skipped until the explicit one for the restore
        // screen.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(RestoreSmsLogActivity.class.getName(), next.getComponent().getClassName());
    }
}
