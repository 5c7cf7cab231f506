/*
 * Lists SMS messages returned by SmsHelper.getSmsOlderThan, lets the user check some of them, and
 * backs the checked ones up or opens RestoreSmsLogActivity. Both actions need this app to be the
 * default SMS app; when it is not, the button asks for the switch through ACTION_CHANGE_DEFAULT
 * and onActivityResult carries on by request code: 183 resumes a backup,
 * AppState.defaultSmsRequestCode opens the restore screen and 165 marks a finished restore. The
 * handler joins the parts: the adapter posts selection changes to it, and the end of a backup or
 * restore reloads the list. LoadSmsLogTask builds the adapter off the main thread; BackupSmsTask
 * writes selectedLogs through XmlLogStore behind a progress dialog.
 */
package com.alnozo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnozo.adapter.SmsLogAdapter;
import com.alnozo.cleanify.R;
import com.alnozo.model.FileRecord;
import com.alnozo.ui.RestoreSmsLogActivity;
import com.alnozo.util.AppState;
import com.alnozo.util.DialogHelper;
import com.alnozo.util.DateFormatter;
import com.alnozo.util.SmsHelper;
import com.alnozo.util.XmlLogStore;

import java.util.ArrayList;
import java.util.List;

public class LogSmsFragment extends Fragment implements View.OnClickListener {

    private Button backupButton;
    private Button restoreButton;
    private ListView logListView;
    private TextView totalLogText;

    /**
     * Messages from the last load; each run of LoadSmsLogTask replaces it.
     */
    private List<FileRecord> smsLogs;
    /**
     * Rebuilt by collectSelectedLogs and written out by BackupSmsTask, so it has to be refreshed
     * before each backup starts.
     */
    private List<FileRecord> selectedLogs;

    /**
     * Package that held the default SMS role when this fragment was created; it stays null below
     * KitKat or when this app already held the role.
     */
    private String defaultSmsPackage;

    private SmsLogAdapter logAdapter;
    private ProgressDialog progressDialog;
    /**
     * Number of checked messages found by the last collectSelectedLogs call; shown on the backup
     * button and the count label.
     */
    private int selectedCount;
    private SharedPreferences preferences;

    /**
     * Message 1 means the selection changed. It is sent through the handler given to
     * SmsLogAdapter. Message 2 follows a finished backup and 3 a finished restore. Both reload the
     * list and, when one was recorded, ask the user to make defaultSmsPackage the default SMS app
     * again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The selection is recounted from the adapter on each change rather than tracked
                // step by step.
                collectSelectedLogs();
                backupButton.setText("BACKUP " + selectedCount);
                totalLogText.setText(selectedCount + "");
            } else if (msg.what == 2) {

                // The reload builds a new adapter and resets the count label to the total number
                // of messages.
                new LoadSmsLogTask().execute();

                // defaultSmsPackage is set only in onCreate, and only when this app was not
                // already the default; otherwise there is no app to hand the role back to.
                if (defaultSmsPackage != null) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsPackage);
                    startActivity(intent);
                }
            } else if (msg.what == 3) {
                new LoadSmsLogTask().execute();
                if (defaultSmsPackage != null) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsPackage);
                    startActivity(intent);
                }
            }

        }
    };

    /**
     * Walks the adapter in order and copies each checked item into a new selectedLogs list: with
     * five items of which positions 1 and 3 are checked, selectedLogs holds those two and
     * selectedCount is 2. It reads logAdapter, which exists only once LoadSmsLogTask has run its
     * background step.
     */
    public void collectSelectedLogs() {
        selectedLogs = new ArrayList<>();
        selectedCount = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < logAdapter.getCount(); i++) {
            if (logAdapter.getItem(i).checked) {
                builder.append(logAdapter.getItem(i).address + " ");
                selectedLogs.add(logAdapter.getItem(i));
                selectedCount++;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 154 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), data.getDataString(), Toast.LENGTH_SHORT).show();
            String path = data.getDataString();
            String filename = path.substring(path.lastIndexOf("/") + 1);

            XmlLogStore.readCallLog(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/Sms/" + filename);

        }

        // 183 is the default-SMS request made by the backup button; once it is granted, the backup
        // goes on with the same confirm dialog it shows when no switch is needed.
        if (requestCode == 183 && resultCode == Activity.RESULT_OK) {

            collectSelectedLogs();

            DialogHelper.showConfirmDialog(
                    getActivity(),
                    getString(R.string.backup),
                    getString(R.string.description_backup),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new BackupSmsTask().execute();
                        }
                    },
                    null
            );
        }

        // AppState.defaultSmsRequestCode is the request made when Restore needed the default-SMS change. Once
        // granted, the restore screen opens with 165.
        if (requestCode == AppState.defaultSmsRequestCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), RestoreSmsLogActivity.class);
            startActivityForResult(intent, 165);
        }

        if (requestCode == 165 && resultCode == Activity.RESULT_OK) {
            // The restore screen reported success; message 3 reloads the list and offers to give
            // the default role back.
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRestore:

                // If this app is already the default SMS app, the restore screen opens at once;
                // otherwise the switch is requested first and onActivityResult opens the screen
                // after the user accepts.
                if (SmsHelper.isDefaultSmsApp(getActivity())) {
                    Intent intent = new Intent(getActivity(), RestoreSmsLogActivity.class);
                    startActivityForResult(intent, 165);
                } else {

                    final String myPackageName = getActivity().getPackageName();
                    Intent intentSetSms = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intentSetSms.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                            myPackageName);
                    startActivityForResult(intentSetSms, AppState.defaultSmsRequestCode);
                }
                break;
            case R.id.btnBackup:

                // Below KitKat the backup button does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    if (SmsHelper.isDefaultSmsApp(getActivity())) {
                        // The selection is read again here so the backup writes what is checked
                        // now.
                        collectSelectedLogs();

                        DialogHelper.showConfirmDialog(
                                getActivity(),
                                getString(R.string.backup),
                                getString(R.string.description_backup),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new BackupSmsTask().execute();
                                    }
                                },
                                null
                        );

                    } else {

                        final String myPackageName = getActivity().getPackageName();
                        Intent intentSetSms = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intentSetSms.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                                myPackageName);
                        // After the user accepts the switch, the backup resumes in
                        // onActivityResult under 183.
                        startActivityForResult(intentSetSms, 183);

                    }
                }

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDefaultSmsPackage exists only from KitKat on, hence the guard; reading it here,
        // before any switch, keeps the name of the app that was the default before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !SmsHelper.isDefaultSmsApp(getActivity())) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.layout_sms_log, container, false);
        backupButton = (Button) root.findViewById(R.id.btnBackup);
        restoreButton = (Button) root.findViewById(R.id.btnRestore);
        logListView = (ListView) root.findViewById(R.id.lvLogSms);
        totalLogText = (TextView) root.findViewById(R.id.tvTotalLog);

        progressDialog = new ProgressDialog(getActivity());

        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // Loading runs in the background; until onPostExecute attaches the adapter, logAdapter is
        // null and the list is empty.
        new LoadSmsLogTask().execute();

        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row shows its address as a toast and opens a dialog with the message
                // body and its formatted date.
                Toast.makeText(getActivity(), logAdapter.getItem(position).address, Toast.LENGTH_SHORT).show();

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(logAdapter.getItem(position).address);
                alert.setMessage(logAdapter.getItem(position).body
                        + "\n\n" + DateFormatter.formatDate(logAdapter.getItem(position).date));
                alert.setPositiveButton("OK", null);
                alert.show();


            }
        });

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item is reported as handled, with no action taken.
        item.getItemId();
        return true;
    }

    /**
     * Reads the messages and builds the adapter off the main thread, then attaches it to the list
     * on the main thread in onPostExecute.
     */
    class LoadSmsLogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The threshold comes from "sms_log_over", -1 when unset, and is passed unchanged
                // to getSmsOlderThan.
                int logOver = preferences.getInt("sms_log_over", -1);
                smsLogs = SmsHelper.getSmsOlderThan(getActivity(), logOver);
                // The adapter gets this fragment's handler, so check changes post message 1.
                logAdapter = new SmsLogAdapter(getActivity(), smsLogs, handler);
            } catch (Exception e) {
                // Messages that cannot be read, e.g. without the SMS permission, show as none.
                logAdapter = new SmsLogAdapter(getActivity(), new ArrayList<FileRecord>(), handler);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            logListView.setAdapter(logAdapter);
            // After a load the label shows the total; message 1 later overwrites it with the
            // selected count.
            totalLogText.setText(logAdapter.getCount() + "");
        }
    }

    /**
     * Shows the progress dialog, writes selectedLogs through XmlLogStore in the background, then
     * dismisses the dialog, posts message 2 and reports how many messages were written.
     */
    public class BackupSmsTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            // The returned count becomes the number shown in the completion dialog.
            int backupCount = XmlLogStore.writeSmsLog(selectedLogs);

            return backupCount;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(getString(R.string.process_backup_dialog) + " " + values[0]);
        }

        @Override
        protected void onPostExecute(Integer backupCount) {
            super.onPostExecute(backupCount);

            progressDialog.dismiss();

            Message msg = new Message();
            msg.what = 2;
            // Message 2 is handled only after this method returns, so the reload and the offer to
            // restore the default app come after the completion dialog is shown.
            handler.sendMessage(msg);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format(getString(R.string.backup_completed), backupCount));
            builder.setPositiveButton("OK", null);
            builder.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

}
