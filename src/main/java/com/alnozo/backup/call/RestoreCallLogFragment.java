/*
 * Loads the call records stored in one XML backup file and writes the ticked ones back into the
 * device call log. onCreateView reads the file named by the "name" argument from the Cleanify/Call
 * folder into a CallLogAdapter, and onActivityResult can replace it with a file picked under
 * request code 154. Row taps reach handler, which recounts the checked entries into selectedLogs
 * and relabels the restore button. The restore button starts RestoreTask, which inserts each
 * selected entry, then sets RESULT_OK on the host activity and finishes it.
 */
package com.alnozo.backup.call;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alnozo.cleanify.R;
import com.alnozo.model.FileEntry;
import com.alnozo.util.CallLogHelper;
import com.alnozo.util.StorageHelper;
import com.alnozo.util.XmlLogStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreCallLogFragment extends Fragment implements View.OnClickListener {

    private Button restoreButton;
    private ListView listView;
    private List<FileEntry> logs;
    private List<String> fileNames;
    private List<FileEntry> selectedLogs;
    private CallLogAdapter adapter;
    private int selectedCount;
    private ProgressDialog progressDialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            collectSelected();
            // Every message, whatever its what value, triggers a recount.
            restoreButton.setText(getString(R.string.restore) + " " + selectedCount);

        }
    };

    /**
     * Rebuilds selectedLogs and selectedCount from the adapter's checked flags, in row order.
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

    class RestoreTask extends AsyncTask<Void, Integer, Void> {

        protected Void restoreLogs(Void... values) {
            // Progress is the 0-based index of the entry just inserted, so restoring 3 entries
            // shows 0, 1 and 2.
            for (int i = 0; i < selectedLogs.size(); i++) {
                CallLogHelper.insertCall(getActivity(), selectedLogs.get(i));
                this.publishProgress(i);
            }
            return null;
        }

        protected void showRestoreDone(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // RESULT_OK lets the caller know records were inserted, so it can reload its list.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();

        }

        protected void showRestoreProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setMessage(getString(R.string.process_restore_dialog) + " " + progress[0]);
        }

        @Override
        protected Void doInBackground(Void... values) {
            return restoreLogs(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            showRestoreDone(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            showRestoreProgress(progress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 154 with RESULT_OK is handled; any other result is ignored.
        if (requestCode == 154 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), data.getDataString(), Toast.LENGTH_SHORT).show();
            String dataString = data.getDataString();
            // Keeps only the text after the last '/', so a URI ending in ".../Call/a.xml" gives
            // "a.xml", which is then looked up in the Cleanify/Call folder whatever folder the URI
            // named.
            String fileName = dataString.substring(dataString.lastIndexOf("/") + 1);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/Call/" + fileName;
            // A read or parse failure is swallowed, leaving the previous list and adapter in
            // place.
            try {
                logs = XmlLogStore.readCallLog(path);
                adapter = new CallLogAdapter(getActivity(), logs, handler);
                listView.setAdapter(adapter);
                Toast.makeText(getActivity(), XmlLogStore.readCallLog(path).size() + " size", Toast.LENGTH_SHORT).show();
                restoreButton.setText(getString(R.string.restore) + " " + logs.size());
            } catch (Exception ignored) {

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRestore:
                try {
                    // Does nothing until a file with at least one record is loaded.
                    if (null != adapter && adapter.getCount() > 0) {
                        collectSelected();
                        new RestoreTask().execute();
                    }
                } catch (Exception ignored) {

                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restore_call_log, container, false);
        listView = (ListView) view.findViewById(R.id.lvLogCall);
        restoreButton = (Button) view.findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(this);
        List<File> files = StorageHelper.listFilesIn(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/Call/");
        // With no backup files the fragment returns no view at all and shows only a toast.
        if (files.size() < 1) {
            Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return null;
        } else {
            fileNames = new ArrayList<>();
            for (File file : files) {
                fileNames.add(file.getName());
            }
            // The progress dialog exists only in this branch, where a list can be loaded.
            progressDialog = new ProgressDialog(getActivity());

            try {
                // The file to show is named by the "name" fragment argument and resolved inside
                // the Cleanify/Call folder; a failed read leaves the list empty and the button
                // label unchanged.
                logs = XmlLogStore.readCallLog(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/Call/" + getArguments().getString("name"));
                adapter = new CallLogAdapter(getActivity(), logs, handler);
                listView.setAdapter(adapter);

                restoreButton.setText(getString(R.string.restore) + " " + logs.size());
            } catch (Exception ignored) {

            }

            return view;
        }

    }
}
