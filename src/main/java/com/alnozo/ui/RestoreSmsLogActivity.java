/*
 * Lets the user pick an SMS backup file from the Cleanify/Sms folder on external storage, shows
 * its messages in a checkable list and writes the checked ones back as messages. onCreate lists
 * the folder and opens a file chooser. Choosing a file parses it with XmlLogStore into smsLogs and
 * builds the adapter, which shares the handler. The restore button gathers the checked rows
 * through collectSelectedLogs and runs RestoreTask, which inserts them off the main thread and
 * finishes the activity with RESULT_OK.
 */
package com.alnozo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alnozo.adapter.SmsLogAdapter;
import com.alnozo.cleanify.R;
import com.alnozo.model.FileRecord;
import com.alnozo.util.DateFormatter;
import com.alnozo.util.SmsHelper;
import com.alnozo.util.StorageHelper;
import com.alnozo.util.XmlLogStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreSmsLogActivity extends AppCompatActivity implements View.OnClickListener {

	private ListView logListView;
	private Button restoreButton;

	private SmsLogAdapter adapter;

	/**
	 * Number of checked rows, kept equal to the size of selectedLogs by collectSelectedLogs.
	 */
	private int selectedCount;
	private List<FileRecord> smsLogs;
	private List<FileRecord> selectedLogs;
	private List<String> fileNames;

	private ProgressDialog progressDialog;

	/**
	 * Runs on the main thread. Message 1 recounts the checked rows and shows the count on the
	 * restore button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				collectSelectedLogs();

				restoreButton.setText("Khôi phục " + selectedCount);
			} else if (msg.what == 2) {

			}
		};
	};

	/**
	 * Rebuilds selectedLogs and selectedCount from scratch on every call, so repeated calls never
	 * add up. It needs adapter to be set, which happens once a file has been picked.
	 */
	public void collectSelectedLogs() {
		selectedLogs = new ArrayList<FileRecord>();
		selectedCount = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); ++i) {
			if (adapter.getItem(i).checked) {
				sb.append(adapter.getItem(i).id + " ");
				selectedLogs.add(adapter.getItem(i));
				selectedCount++;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnRestore:
			// Until a file has been picked there is no list, so there is nothing to restore.
			if (adapter == null) {
				break;
			}
			// Recounting just before the task starts makes the restore use the rows that are
			// checked at this moment.
			collectSelectedLogs();

			new RestoreTask().execute(new Void[0]);

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_call_log);
		logListView = (ListView) findViewById(R.id.lvLogCall);
		restoreButton = (Button) findViewById(R.id.btnRestore);
		restoreButton.setOnClickListener(this);

		String smsDirectory;

		// Duong dan goc
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Cleanify/";

		smsDirectory = rootPath + "Sms/";

		List<File> backupFiles = StorageHelper
				.listFilesIn(smsDirectory);


			// With no backup files only a toast appears, and no chooser, list or progress dialog
			// is made. The restore button then does nothing, because adapter stays null.
			if (backupFiles.size() < 1) {
				Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Keeps the names in listing order so that the chooser's which index maps back to
				// the right file.
				fileNames = new ArrayList<String>();
				for (File file : backupFiles) {
					fileNames.add(file.getName());
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setAdapter(
						new ArrayAdapter<String>(this,
								android.R.layout.simple_list_item_1, fileNames),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// This path must match smsDirectory above, because which
								// indexes fileNames in the listing order.
								String smsDirectory = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/Cleanify/Sms/";
								String fileName = smsDirectory
										+ fileNames.get(which);

								// Replaces any list from an earlier pick. The button label shows
								// the number of messages in the file until the handler updates it.
								smsLogs = XmlLogStore.readSmsLog(fileName);

								adapter = new SmsLogAdapter(
										RestoreSmsLogActivity.this, smsLogs,
										handler);
								logListView.setAdapter(adapter);

								restoreButton.setText("Khôi phục "
										+ smsLogs.size());
							}
						});

				builder.show();

				// Created here, before any restore can start, since a restore needs an adapter and
				// therefore a picked file.
				progressDialog = new ProgressDialog(this);

				// Tapping a row shows its sender address as a toast and opens a dialog with the
				// message body and its formatted date.
				logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Toast.makeText(RestoreSmsLogActivity.this,
								adapter.getItem(position).address,
								Toast.LENGTH_SHORT).show();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								RestoreSmsLogActivity.this);
						builder.setTitle(adapter.getItem(position).address);
						builder.setMessage(adapter.getItem(position).body
								+ "\n\n"
								+ DateFormatter.formatDate(adapter.getItem(position).date));
						builder.setPositiveButton("OK", null);
						builder.show();

					}

				});

			}

	}

	class RestoreTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Inserts each selected message in order and reports its zero-based index, so with three
		 * selected the progress shows 0, 1 and 2. An empty selection inserts nothing and goes
		 * straight to finishing.
		 */
		protected Void restoreInBackground(Void... params) {
			for (int i = 0; i < selectedLogs.size(); i++) {

				SmsHelper.insertSms(RestoreSmsLogActivity.this,
						selectedLogs.get(i));

				publishProgress(i);
			}

			return null;
		}

		protected void onRestoreFinished(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// Returns RESULT_OK to the caller whether or not any message was selected.
			setResult(RESULT_OK);
			finish();
		}

		protected void onRestoreProgress(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog
					.setMessage(getString(R.string.process_restore_dialog)
							+ " " + values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return restoreInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onRestoreFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onRestoreProgress(values);
		}

	}

}
