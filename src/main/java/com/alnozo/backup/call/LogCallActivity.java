/*
 * Shows the device's call records filtered by age and call type and backs up the ticked ones to an
 * XML file, optionally removing them from the device afterwards. Each spinner change, and onCreate
 * itself, starts a LoadLogsTask, which queries the records on a worker thread and swaps in a new
 * CallLogAdapter. Row taps in that adapter send what 1 to handler, which recounts the selection
 * and relabels the backup button. The backup button fills selectedLogs through collectSelected
 * before BackupTask reads it, and when that task ends it reloads the list and sends what 2. The
 * restore menu item asks for WRITE_CALL_LOG where needed, opens RestoreCallLogActivity with
 * request code 123, and reloads the list when that activity returns RESULT_OK.
 */
package com.alnozo.backup.call;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnozo.cleanify.R;
import com.alnozo.model.FileEntry;
import com.alnozo.util.CallLogHelper;
import com.alnozo.util.XmlLogStore;
import com.alnozo.widget.TextViewSize;

import java.util.ArrayList;
import java.util.List;

public class LogCallActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backupButton;
    private ListView listView;
    private TextViewSize totalLogText;
    private Spinner typeSpinner;
    private Spinner callSpinner;
    private List<FileEntry> logs;
    private List<FileEntry> selectedLogs;
    private CallLogAdapter adapter;
    /**
     * Number of checked entries, set by collectSelected and shown on the backup button.
     */
    private int selectedCount;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Toolbar toolbar;
    /**
     * Value from R.array.date_ago_int at the selected spinner position, passed to
     * CallLogHelper.getCallRecords.
     */
    private int dateAgo;
    /**
     * Shared between the checkbox in the backup dialog and BackupTask, which reads it on its
     * worker thread.
     */
    private boolean deleteAfterBackup = true;
    /**
     * Position of the type spinner, passed as the type filter to getCallRecords; 0 at start.
     */
    private int typeFilter = 0;
    // what == 1: selection changed, what == 2: list needs a refresh
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 comes from the adapter when a row is ticked or unticked; what 2 comes from
            // BackupTask when it finishes.
            if (msg.what == 1) {
                collectSelected();
                backupButton.setText(getString(R.string.backup) + " " + selectedCount);
            } else if (msg.what == 2) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Rebuilds selectedLogs and selectedCount from the checked flags in adapter order; for
     * example, 5 rows with positions 0 and 2 checked give selectedCount 2 and those two entries in
     * that order. adapter must already be set.
     */
    public void collectSelected() {
        selectedLogs = new ArrayList<>();
        selectedCount = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).checked) {
                builder.append(adapter.getItem(i).id + " ");
                selectedLogs.add(adapter.getItem(i));
                selectedCount++;
            }
        }
    }

    /**
     * Loads call records on a worker thread and builds a new adapter, which becomes the activity's
     * adapter on the main thread. A failed load leaves the previous adapter in place, or null on
     * the first run, and tells the user.
     */
    class LoadLogsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the load throws, which showLoaded reads as a failed load.
         */
        private CallLogAdapter loaded;

        protected Void loadLogs(Void... params) {
            try {
                // logs is replaced on the worker thread, and the new adapter is built around it
                // before being handed to the main thread.
                logs = CallLogHelper.getCallRecords(LogCallActivity.this, dateAgo, typeFilter);
                loaded = new CallLogAdapter(LogCallActivity.this, logs, handler);
            } catch (Exception ignored) {

            }
            return null;
        }

        protected void showLoaded(Void result) {
            super.onPostExecute(result);
            // Each finished task replaces the adapter, so when several loads overlap, the last one
            // to finish decides what is shown.
            if (loaded != null) {
                adapter = loaded;
                listView.setAdapter(adapter);
                totalLogText.setText("" + adapter.getCount());
                // After a load the button shows the total number of rows, not the checked count;
                // the count changes once a row is tapped.
                backupButton.setText(getString(R.string.backup) + " " + adapter.getCount());
            } else {
                Toast.makeText(LogCallActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadLogs(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showLoaded(result);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code used to start RestoreCallLogActivity; RestoreCallLogFragment
        // sets RESULT_OK after inserting records, so the list is reloaded to show them.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            new LoadLogsTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackup:
                // Refreshes selectedLogs now, so BackupTask works on exactly the entries ticked
                // when the dialog opened.
                collectSelected();
                AlertDialog.Builder builder = new AlertDialog.Builder(LogCallActivity.this);
                builder.setMessage(R.string.description_backup);
                builder.setTitle(R.string.backup);
                CheckBox deleteCb = new CheckBox(this);
                // The checkbox starts from the last choice made in this activity, because the
                // field keeps its value between dialogs.
                deleteCb.setChecked(deleteAfterBackup);
                deleteCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        deleteAfterBackup = isChecked;
                    }
                });
                deleteCb.setText(getString(R.string.delete_after_backup_success));
                builder.setView(deleteCb, 16, 10, 10, 0);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The backup starts only on OK; Cancel leaves every entry and the
                        // selection as they are.
                        new BackupTask().execute();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();


                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        setContentView(R.layout.layout_call_log);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        backupButton = (Button) findViewById(R.id.btnBackup);
        listView = (ListView) findViewById(R.id.lvLogCall);
        totalLogText = (TextViewSize) findViewById(R.id.tvTotalLog);
        callSpinner = (Spinner) findViewById(R.id.spinerCall);
        typeSpinner = (Spinner) findViewById(R.id.spinerType);

        // The label array and the value array are read by the same index, so label i in the
        // spinner selects value i.
        String[] dateAgoStrings = getResources().getStringArray(R.array.date_ago);
        final int[] dateAgoInt = getResources().getIntArray(R.array.date_ago_int);
        ArrayAdapter<String> spinnerCallAdapter = new ArrayAdapter<String>(this, R.layout.textview_spiner, dateAgoStrings);
        spinnerCallAdapter.setDropDownViewResource(R.layout.textview_spiner_drop_down);
        callSpinner.setAdapter(spinnerCallAdapter);
        callSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen value and reloads, so the list always reflects the current age
                // filter.
                dateAgo = dateAgoInt[position];
                new LoadLogsTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] typeStrings = getResources().getStringArray(R.array.type_call_log);
        ArrayAdapter<String> spinnerTypeAdapter = new ArrayAdapter<String>(this, R.layout.textview_spiner, typeStrings);
        spinnerTypeAdapter.setDropDownViewResource(R.layout.textview_spiner_drop_down);
        typeSpinner.setAdapter(spinnerTypeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is the type filter, so the order of
                // R.array.type_call_log must match what getCallRecords expects.
                typeFilter = position;
                new LoadLogsTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backupButton.setOnClickListener(this);
        // One progress dialog is created here and reused by every BackupTask.
        progressDialog = new ProgressDialog(this);
        new LoadLogsTask().execute();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_restore, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_restore:
                // Below Android 6.0 permissions are granted at install time, so the restore screen
                // is opened directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult with the same code 123.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALL_LOG}, 123);
                    } else {
                        Intent intent = new Intent(this, RestoreCallLogActivity.class);
                        startActivityForResult(intent, 123);
                    }
                } else {
                    Intent intent = new Intent(this, RestoreCallLogActivity.class);
                    startActivityForResult(intent, 123);
                }
                break;
        }

        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // An empty result array counts as a denial and shows the failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, RestoreCallLogActivity.class);
                startActivityForResult(intent, 123);
            } else {
                Toast.makeText(this,getString(R.string.requestpermisson_fail),Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * The XML file is written first. When deleteAfterBackup is set and every entry was saved, the
     * entries are then removed from the device one at a time. Progress counts deleted entries from
     * 1 to n. Without deletion, no progress is published.
     */
    public class BackupTask extends AsyncTask<Void, Integer, Integer> {


        @Override
        protected Integer doInBackground(Void... params) {
            // writeCallLog returns how many entries it saved, and that number is compared with the
            // selection size; for example, with 5 selected, a result of 5 deletes all 5 and
            // publishes 1 to 5, while a result of 4 deletes nothing.
            int result = XmlLogStore.writeCallLog(selectedLogs);
            if (deleteAfterBackup && result == selectedLogs.size()) {
                for (int i = 0; i < selectedLogs.size(); i++) {
                    // Each entry is removed by its id, one call at a time, and progress is
                    // published after each deletion.
                    CallLogHelper.deleteCallLog(LogCallActivity.this, selectedLogs.get(i).id);
                    publishProgress(i + 1);
                }
            }
            return result;
        }


        protected void onBackupDone(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The what 2 message is handled on the main thread after this method returns, before
            // the reload started below can finish, so it redraws the adapter still in place.
            Message message = new Message();
            message.what = 2;
            AlertDialog.Builder builder = new AlertDialog.Builder(LogCallActivity.this);
            // The finished dialog reports the number of entries written, not the number deleted.
            builder.setMessage(String.format(getString(R.string.backup_completed), result));
            builder.setPositiveButton("OK", null);
            builder.show();
            new LoadLogsTask().execute();
            handler.sendMessage(message);
        }


        protected void onBackupProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // The message shows the number of entries deleted so far, from progress[0].
            progressDialog.setMessage(getString(R.string.process_backup_dialog) + " " + progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onBackupDone(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the main thread before the background work starts.
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onBackupProgress(progress);
        }
    }
}
