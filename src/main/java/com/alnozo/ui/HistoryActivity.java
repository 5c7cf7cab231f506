/*
 * Shows a screen where the user picks kinds of stored history and deletes the checked ones: call
 * log entries and SMS older than a chosen age, the clipboard, and several folders on external
 * storage. onCreate finds which folders exist and hold files, shows their rows with file counts,
 * and attaches checkbox listeners that recount and rebuild the Clean button's label. It also sets
 * up two age spinners, whose choices are saved to default preferences and trigger a background
 * recount of calls and SMS. Pressing Clean loads the old call and SMS records, asks for
 * confirmation, then starts one background task per checked category. The single cancelled flag,
 * set from the progress dialog, is read before and inside those tasks.
 */
package com.alnozo.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.cleanify.R;
import com.alnozo.backup.call.LogCallActivity;
import com.alnozo.util.CallLogHelper;
import com.alnozo.util.FileUtil;
import com.alnozo.util.SmsHelper;
import com.alnozo.model.FileEntry;
import com.alnozo.model.FileRecord;
import com.alnozo.widget.TextViewRobotoMedium;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity implements OnClickListener {
	private CheckBox smsCheck;
	private CheckBox webCheck;
	private CheckBox clipboardCheck;
	private CheckBox callCheck;
	private CheckBox downloadCheck;
	private CheckBox viberCheck;
	private CheckBox zaloCheck;
	private CheckBox zingMp3Check;
	private CheckBox whatsAppCheck;
	private TextViewRobotoMedium callCountText;
	private TextViewRobotoMedium smsCountText;
	private Spinner callRangeSpinner;
	private Spinner smsRangeSpinner;
	/**
	 * Age thresholds taken from the date_ago_int resource array. Both start at its first entry and
	 * change when a spinner item is picked. They are passed to the call and SMS helpers, both for
	 * counting and for loading the records to delete.
	 */
	private int callLogRange;
	private int smsLogRange;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Button cleanButton;
	private RelativeLayout allCallRow;
	private RelativeLayout allSmsRow;
	/**
	 * Counts that feed the Clean button total. CountRefreshTask, the call and SMS checkbox
	 * listeners and the delete tasks all write them.
	 */
	private int smsCount;
	private int callCount;
	private RelativeLayout downloadRow;
	private RelativeLayout zaloRow;
	private RelativeLayout zingMp3Row;
	private RelativeLayout whatsAppRow;
	private RelativeLayout viberRow;
	/**
	 * Shared by the progress dialog's cancel listener and every clean step. This class only ever
	 * sets it to true, so after one cancel each later clean in the same activity instance skips
	 * the steps that test it.
	 */
	private boolean cancelled = false;
	private Tracker tracker;
	private TextViewRobotoMedium downloadCountText;
	private TextViewRobotoMedium zaloCountText;
	private TextViewRobotoMedium zingMp3CountText;
	private TextViewRobotoMedium whatsAppCountText;
	private TextViewRobotoMedium viberCountText;
	/**
	 * File counts from FileUtil.countFiles for each folder row. Each is 0 while its folder is
	 * absent, empty or unchecked, and is recounted from disk when its box is checked again.
	 */
	private int downloadCount;
	private int zaloCount;
	private int zingMp3Count;
	private int whatsAppCount;
	private int viberCount;
	/**
	 * Filled with the folder's entry names by File.list during the initial scan, and only when the
	 * folder has files and is a directory.
	 */
	private String[] downloadFiles;
	private String[] zaloFiles;
	private String[] zingMp3Files;
	private String[] whatsAppFiles;
	private String[] viberFiles;
	/**
	 * Each is built in onCreate by appending a fixed folder name to the external storage root.
	 */
	private String downloadPath;
	private String zaloPath;
	private String zingMp3Path;
	private String whatsAppPath;
	private String viberPath;
	/**
	 * allFolders holds the labels returned by FileUtil.getUserAppLabels. foundFolders receives
	 * "Download" first if that folder exists, then each label that FileUtil.isMessagingApp
	 * accepts. The scan in onCreate walks foundFolders to decide which rows to fill.
	 */
	private ArrayList<String> allFolders;
	private ArrayList<String> foundFolders = new ArrayList<String>();
	private LinearLayout smsSection;

	/**
	 * Recounts calls and SMS older than the current ranges off the UI thread, then refreshes both
	 * count labels and the Clean total. It counts whether or not the call and SMS boxes are
	 * checked. onCreate, each spinner selection and onActivityResult start a fresh instance.
	 */
	private class CountRefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... unused) {

			// The SMS query still runs on API 19 and later. Its result is replaced by 0 there,
			// matching onCreate hiding the SMS section on those versions, so SMS never adds to the
			// total.
			smsCount = SmsHelper.countSmsBefore(HistoryActivity.this, smsLogRange);
			callCount = CallLogHelper.countCallsBefore(HistoryActivity.this, callLogRange);
			if (Build.VERSION.SDK_INT >= 19) {
				smsCount = 0;
			}
			return null;
		}

		/**
		 * Runs on the UI thread. The label is the clean string, a space, the sum of the seven
		 * counts, then " item". For example, callCount 12, downloadCount 5 and every other count 0
		 * give "<clean> 17 item".
		 */
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			callCountText.setText(callCount + "");
			smsCountText.setText(smsCount + "");
			cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
					+ " item");
		}

	};

	/**
	 * Routes clicks by view id. The folder rows open a file browser on their folder, the call and
	 * SMS rows open list screens, and btnClean runs the confirmation and cleaning flow.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnAllCall:
			// Calls open the call log screen, as the toolbox's call-log tile does; SMS opens the
			// SMS list with index 1.
			Intent intent = new Intent(this, LogCallActivity.class);
			startActivity(intent);
			
			break;
		case R.id.btnAllSms:
			Intent intent1 = new Intent(this, LogCall_SmsActivity.class);
			intent1.putExtra("index", 1);
			startActivity(intent1);
			break;
		
		case R.id.btnDownload:
			// The folder name passed here is the same name used to build the matching path in
			// onCreate.
			FileUtil.openFileBrowser(this,"Download");
			break;
		case R.id.btnZaloTrash:
			FileUtil.openFileBrowser(this,"zalo");
			break;
		case R.id.btnZingMp3Trash:
			FileUtil.openFileBrowser(this,"ZingMp3");
			break;
		case R.id.btnWhatsApp:
			FileUtil.openFileBrowser(this,"WhatsApp");
			break;
		case R.id.btnViber:
			FileUtil.openFileBrowser(this,"viber");
			break;
		case R.id.btnClean:
			// Both operands of & are evaluated. On API 19 and later a checked SMS box is hidden
			// and unchecked; unchecking fires its listener, which zeroes smsCount and rebuilds the
			// label.
			if(smsCheck.isChecked() == true & Build.VERSION.SDK_INT >= 19)
			{
				smsSection.setVisibility(View.GONE);
				smsCheck.setChecked(false);
			}
			
			// Both record lists are loaded on the UI thread before the dialog appears. The
			// background tasks later delete exactly these captured entries, even if the ranges
			// change while the dialog is open.
			final List<FileEntry> callRecords = CallLogHelper.getCallRecords(this, callLogRange, 0);
			final List<FileRecord> smsRecords = SmsHelper.getSmsOlderThan(this, smsLogRange);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.do_you_want_to_delete_these_file));
			// After the user confirms, a task is started for each checked category in a fixed
			// order. AsyncTask.execute queues them on one serial background executor, so their
			// deletions run one after another in the order they were started.
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final ProgressDialog progressDialog = new ProgressDialog(HistoryActivity.this);
					progressDialog.setMessage(getString(R.string.cleaning));
					// Cancelling the progress dialog only raises the shared flag. Tasks already
					// started keep running unless their loop tests the flag.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancelled = true;

						}
					});
					progressDialog.show();
					// The return leaves the whole click handler. So when the flag is already set,
					// no later category is started and the dismiss call at the end is not reached.
					if (zaloCheck.isChecked()) {
						if (cancelled) {
							return;
						}
						new AsyncTask<Void, Object, Void>() {
						

							@Override
							protected Void doInBackground(Void... unused) {
								// Removes the whole folder tree through FileUtil, off the UI
								// thread.
								FileUtil.deleteRecursive(HistoryActivity.this, zaloPath);
								return null;
							}

							@Override
							protected void onPostExecute(Void unused) {

								super.onPostExecute(unused);
								
								// Unchecking the box fires its listener, which sets the folder
								// count to 0 and rebuilds the Clean label; then the row is hidden.
								// The Runnable is posted to the row's message queue, so it runs
								// after this callback returns.
								zaloRow.post(new Runnable() {

									@Override
									public void run() {
										zaloCheck.setChecked(false);
										zaloRow.setVisibility(View.GONE);
									}
								});
							}

						}.execute();
					}

					if (downloadCheck.isChecked()) {
						if (cancelled) {
							return;
						}
						new AsyncTask<Void, Object, Void>() {
						
							@Override
							protected Void doInBackground(Void... unused) {
								FileUtil.deleteRecursive(HistoryActivity.this, downloadPath);
								return null;
								
							}

							@Override
							protected void onPostExecute(Void unused) {

								super.onPostExecute(unused);
								
								downloadRow.post(new Runnable() {

									@Override
									public void run() {
										downloadCheck.setChecked(false);
										downloadRow.setVisibility(View.GONE);
									}
								});
							}

						}.execute();
					}
					// This category asks for a second confirmation. AlertDialog.show does not
					// block, so the categories below are started before the user answers, and the
					// flag is only tested when OK is pressed.
					if (zingMp3Check.isChecked()) {
						AlertDialog.Builder zingMp3 = new AlertDialog.Builder(HistoryActivity.this);
						zingMp3.setMessage(getString(R.string.deletemp3));
						zingMp3.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With the flag set, OK just closes the dialog; otherwise it
								// starts the folder deletion.
								if (cancelled) {}
								else
								new AsyncTask<Void, Object, Void>() {
								

									@Override
									protected Void doInBackground(Void... unused) {
										FileUtil.deleteRecursive(HistoryActivity.this, zingMp3Path);
										return null;
									}

									@Override
									protected void onPostExecute(Void unused) {

										super.onPostExecute(unused);
										
										zingMp3Row.post(new Runnable() {
											public void run() {
												zingMp3Check.setChecked(false);
												zingMp3Row.setVisibility(View.GONE);
											}
										});
									}

								}.execute();
								
							}
						});
						// A null listener makes Cancel simply close this dialog, leaving the
						// folder untouched.
						zingMp3.setNegativeButton("Cancel", null);
						zingMp3.show();
						
					}
					
					if (whatsAppCheck.isChecked()) {
						if (cancelled) {
							return;
						}
						new AsyncTask<Void, Object, Void>() {
							
							@Override
							protected Void doInBackground(Void... unused) {
								FileUtil.deleteRecursive(HistoryActivity.this, whatsAppPath);
								return null;
							}

							@Override
							protected void onPostExecute(Void unused) {
								super.onPostExecute(unused);
								
								whatsAppRow.post(new Runnable() {

									@Override
									public void run() {
										whatsAppCheck.setChecked(false);
										whatsAppRow.setVisibility(View.GONE);
									}
								});
							}

						}.execute();
					}
					if (viberCheck.isChecked()) {
						if (cancelled) {
							return;
						}
						new AsyncTask<Void, Object, Void>() {
						

							@Override
							protected Void doInBackground(Void... unused) {
								FileUtil.deleteRecursive(HistoryActivity.this, viberPath);
								return null;
							}

							@Override
							protected void onPostExecute(Void unused) {
								super.onPostExecute(unused);
								viberRow.post(new Runnable() {
									@Override
									public void run() {
										viberCheck.setChecked(false);
										viberRow.setVisibility(View.GONE);
									}
								});
							}

						}.execute();
					}
					// Clear the clipboard by replacing its content with empty text
					if (clipboardCheck.isChecked()) {
						if (cancelled) {
							return;
						}
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("", "");
						clipboard.setPrimaryClip(clip);
					}
					// Web history: no action is taken
					if (webCheck.isChecked()) {
						
					}
					
					// Unlike the folder steps, nothing tests the flag before this task starts. The
					// loop tests it before each record, so a cancel part-way keeps every deletion
					// already made.
					if (smsCheck.isChecked()) {
						
						new AsyncTask<Void, Object, Void>() {
							@Override
							protected Void doInBackground(Void... unused) {
								for (int i = 0; i < smsRecords.size(); i++) {
									if (cancelled) {
										return null;
									}

									// Deletes one message per call, using the id captured when
									// Clean was pressed.
									SmsHelper.deleteSms(HistoryActivity.this, smsRecords.get(i).id);

								}
								return null;
							}

							@Override
							protected void onPostExecute(Void unused) {

								super.onPostExecute(unused);
								
								// Runs even when the loop stopped early on cancel. The count and
								// its label drop to 0, but the Clean button label is not rebuilt
								// here.
								smsCount = 0;
								smsCountText.setText(smsCount + "");
							}

						}.execute();

					}

					if (callCheck.isChecked()) {
						new AsyncTask<Void, Object, Void>() {
						
							@Override
							protected Void doInBackground(Void... unused) {
								// Same per-record pattern as the SMS loop, checking the flag
								// before each call log id is deleted.
								for (int i = 0; i < callRecords.size(); i++) {
									if (cancelled) {
										return null;
									}
									CallLogHelper.deleteCallLog(HistoryActivity.this, callRecords.get(i).id);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void unused) {

								super.onPostExecute(unused);
								
								// Zeroes the call count and its label once the loop ends, whether
								// it finished or stopped on cancel.
								callCount = 0;
								callCountText.setText(callCount + "");
							}

						}.execute();
					}

					// execute returns at once, so this dismiss runs right after the tasks are
					// queued, not when they finish.
					progressDialog.dismiss();
				}
			});
			builder.setNegativeButton("NO", null);
			builder.show();
			break;
		}
	}

	/**
	 * Its onReceive does nothing. onDestroy unregisters it from LocalBroadcastManager.
	 */
	BroadcastReceiver cleanupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Kept for the screen-view hit sent in onResume.
		tracker = ((MyApplication) getApplication()).getTracker();
		// The two arrays are read in parallel: spinner position i shows dateAgoLabels[i] and
		// selects dateAgoValues[i], so they must have the same length.
		final String[] dateAgoLabels = getResources().getStringArray(R.array.date_ago);
		final int[] dateAgoValues = getResources().getIntArray(R.array.date_ago_int);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.title_clean_history));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		setContentView(R.layout.clean_history_activity);
		cleanButton = (Button) findViewById(R.id.btnClean);
		cleanButton.setOnClickListener(this);
		downloadRow = (RelativeLayout) findViewById(R.id.btnDownload);
		
		zaloRow = (RelativeLayout) findViewById(R.id.btnZaloTrash);
		zingMp3Row = (RelativeLayout) findViewById(R.id.btnZingMp3Trash);
		whatsAppRow = (RelativeLayout) findViewById(R.id.btnWhatsApp);
		viberRow = (RelativeLayout) findViewById(R.id.btnViber);
		downloadCountText = (TextViewRobotoMedium) findViewById(R.id.numFileDownload);
		zaloCountText = (TextViewRobotoMedium) findViewById(R.id.numFileZalo);
		zingMp3CountText = (TextViewRobotoMedium) findViewById(R.id.numFileZingMp3);
		whatsAppCountText = (TextViewRobotoMedium) findViewById(R.id.numFileWhatsApp);
		viberCountText = (TextViewRobotoMedium) findViewById(R.id.numFileViber);
		downloadCheck = (CheckBox) findViewById(R.id.cbDownload);
		
		zaloCheck = (CheckBox) findViewById(R.id.cbZalo);
		zingMp3Check = (CheckBox) findViewById(R.id.cbZingMp3);
		whatsAppCheck = (CheckBox) findViewById(R.id.cbWhatsApp);
		viberCheck = (CheckBox) findViewById(R.id.cbViber);
		allFolders = FileUtil.getUserAppLabels(this);
		downloadPath = Environment.getExternalStorageDirectory() + "/Download";
		zaloPath = Environment.getExternalStorageDirectory() + "/zalo";
		zingMp3Path = Environment.getExternalStorageDirectory() + "/ZingMp3";
		whatsAppPath = Environment.getExternalStorageDirectory() + "/WhatsApp";
		viberPath = Environment.getExternalStorageDirectory() + "/viber";

		// "Download" is added only when its path exists. Any other folder row needs its label
		// returned by getUserAppLabels and accepted by isMessagingApp.
		if(FileUtil.fileExists(downloadPath))
		{
			foundFolders.add("Download");
		}
		for (int i = 0; i < allFolders.size(); i++) {
			if(FileUtil.isMessagingApp(allFolders.get(i)))
			{
				foundFolders.add(allFolders.get(i));
			}
		}
		// Each label must equal one of five exact strings, compared case-sensitively with
		// compareTo == 0. A label that differs, even only in letter case, matches no branch, and
		// that row stays as the layout left it.
		for (int i = 0; i < foundFolders.size(); i++) {
			if(foundFolders.get(i).compareTo("Download") == 0)
			{
				File dir = new File(downloadPath);
				if (dir.exists()) {	
					// An existing folder with no files is removed and its box unchecked. Otherwise
					// the row is shown with the count in brackets; for example, 7 files show
					// "(7)". No listeners are attached yet, so these setChecked calls do not
					// trigger recounts.
					downloadCount = FileUtil.countFiles(downloadPath);
					if (downloadCount == 0) {
						FileUtil.deleteFile(this, downloadPath);
						downloadCheck.setChecked(false);
					} else {
						if (dir.isDirectory()) {
							downloadFiles = dir.list();
						}
						downloadCountText.setText("(" + downloadCount + ")");
						downloadRow.setVisibility(View.VISIBLE);
					}
				} else {
					downloadCheck.setChecked(false);
				}
			}
			
			if(foundFolders.get(i).compareTo("Zalo") == 0)
			{
				File dir = new File(zaloPath);
				if (dir.exists()) {

					zaloCount = FileUtil.countFiles(zaloPath);
					if (zaloCount == 0) {
						FileUtil.deleteFile(this, zaloPath);
						zaloCheck.setChecked(false);
					} else {
						if (dir.isDirectory()) {
							zaloFiles = dir.list();
						}
						zaloCountText.setText("(" + zaloCount + ")");
						zaloRow.setVisibility(View.VISIBLE);
					}
				} else {
					zaloCheck.setChecked(false);
				}
			}
			
			if(foundFolders.get(i).compareTo("Zing MP3") == 0)
			{
				File dir = new File(zingMp3Path);
				if (dir.exists()) {

					zingMp3Count = FileUtil.countFiles(zingMp3Path);
					if (zingMp3Count == 0) {
						FileUtil.deleteFile(this, zingMp3Path);
						zingMp3Check.setChecked(false);
					} else {
						if (dir.isDirectory()) {
							zingMp3Files = dir.list();
						}
						zingMp3CountText.setText("(" + zingMp3Count + ")");
						zingMp3Row.setVisibility(View.VISIBLE);
					}
				} else {
					zingMp3Check.setChecked(false);
				}
			}
			
			if(foundFolders.get(i).compareTo("WhatsApp") == 0)
			{
				File dir = new File(whatsAppPath);
				if (dir.exists()) {

					whatsAppCount = FileUtil.countFiles(whatsAppPath);
					if (whatsAppCount == 0) {
						FileUtil.deleteFile(this, whatsAppPath);
						whatsAppCheck.setChecked(false);
					} else {
						if (dir.isDirectory()) {
							whatsAppFiles = dir.list();
						}
						whatsAppCountText.setText("(" + whatsAppCount + ")");
						whatsAppRow.setVisibility(View.VISIBLE);
					}
				} else {
					whatsAppCheck.setChecked(false);
				}
			}
			if(foundFolders.get(i).compareTo("Viber") == 0)
			{
				File dir = new File(viberPath);
				if (dir.exists()) {

					viberCount = FileUtil.countFiles(viberPath);
					if (viberCount == 0) {
						FileUtil.deleteFile(this, viberPath);
						viberCheck.setChecked(false);
					} else {
						if (dir.isDirectory()) {
							viberFiles = dir.list();
						}
						viberCountText.setText("(" + viberCount + ")");
						viberRow.setVisibility(View.VISIBLE);
					}
				} else {
					viberCheck.setChecked(false);
				}
			}
		}

		// The same pattern repeats for every checkbox. Checking recounts from disk, and unchecking
		// drops the count to 0 so it leaves the total. The Clean button is enabled exactly when
		// some box is checked.
		downloadCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking drops the count to 0, and checking recounts from disk, so files added
				// or removed since the scan are reflected. Example: downloadCount 5 and every
				// other count 0 gives "<clean> 5 item"; unchecking gives "<clean> 0 item" and
				// disables the button if nothing else is checked.
				if (!isChecked) {
					downloadCount = 0;
				} else {
					downloadCount = FileUtil.countFiles(downloadPath);
				}
				// allUnchecked is given all nine boxes, including web and clipboard, which add no
				// count but still keep the button enabled.
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});
		zaloCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					zaloCount = 0;
				} else {
					zaloCount = FileUtil.countFiles(zaloPath);
				}
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});
		zingMp3Check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					zingMp3Count = 0;
				} else {
					zingMp3Count = FileUtil.countFiles(zingMp3Path);
				}
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});
		whatsAppCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					whatsAppCount = 0;
				} else {
					whatsAppCount = FileUtil.countFiles(whatsAppPath);
				}
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});
		viberCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					viberCount = 0;
				} else {
					viberCount = FileUtil.countFiles(viberPath);
				}
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});
		
		downloadRow.setOnClickListener(this);
		zaloRow.setOnClickListener(this);
		zingMp3Row.setOnClickListener(this);
		whatsAppRow.setOnClickListener(this);
		viberRow.setOnClickListener(this);
		callRangeSpinner = (Spinner) findViewById(R.id.spinerCall);
		smsRangeSpinner = (Spinner) findViewById(R.id.spinerSms);
		callCountText = (TextViewRobotoMedium) findViewById(R.id.tvAllCall);
		smsCountText = (TextViewRobotoMedium) findViewById(R.id.tvAllSms);
		allCallRow = (RelativeLayout) findViewById(R.id.btnAllCall);
		allSmsRow = (RelativeLayout) findViewById(R.id.btnAllSms);
		webCheck = (CheckBox) findViewById(R.id.cbWeb);
		clipboardCheck = (CheckBox) findViewById(R.id.cbClipboard);
		callCheck = (CheckBox) findViewById(R.id.cbCall);
		smsCheck = (CheckBox) findViewById(R.id.cbSms);
		// The SMS and call listeners read the threshold from preferences, with -1 when none is
		// saved, rather than from smsLogRange or callLogRange. Only the spinner listeners write
		// those keys, at the same time as the fields, so both agree after any selection.
		smsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					smsCount = 0;
				} else {
					smsCount = SmsHelper.countSmsBefore(HistoryActivity.this, prefs.getInt("sms_log_over", -1));
				}
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});

		callCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					callCount = 0;
				} else {
					callCount = CallLogHelper.countCallsBefore(HistoryActivity.this, prefs.getInt("call_log_over", -1));
				}
				cleanButton.setEnabled(!FileUtil.allUnchecked(callCheck, smsCheck,viberCheck,whatsAppCheck,clipboardCheck,downloadCheck,webCheck,zaloCheck,zingMp3Check));
				cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount +viberCount+zaloCount+whatsAppCount +zingMp3Count)
						+ " item");
			}
		});
		smsSection = (LinearLayout) findViewById(R.id.sms);
		// On API 19 and later the SMS section is hidden and its box unchecked. The listener is
		// attached by now, so this zeroes smsCount and rebuilds the label.
		if(Build.VERSION.SDK_INT >= 19)
		{
			smsSection.setVisibility(View.GONE);
			smsCheck.setChecked(false);
		}
		else
		{
			smsSection.setVisibility(View.VISIBLE);
		}
		// Both ranges start at the first value, matching the spinners' default position 0.
		callLogRange = dateAgoValues[0];
		smsLogRange = dateAgoValues[0];
		ArrayAdapter<String> callLogRangeAdapter = new ArrayAdapter<String>(this, R.layout.textview_spiner, dateAgoLabels);
		callLogRangeAdapter.setDropDownViewResource(R.layout.textview_spiner_drop_down);
		callRangeSpinner.setAdapter(callLogRangeAdapter);
		allCallRow.setOnClickListener(this);
		allSmsRow.setOnClickListener(this);
		// The first recount runs in the background, so callCount and smsCount stay at their
		// defaults until its onPostExecute arrives.
		new CountRefreshTask().execute();
		callRangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> av, View view, int position, long id) {
				callLogRange = dateAgoValues[position];
				// commit writes the value synchronously, so a checkbox listener firing right after
				// reads the new threshold.
				prefsEditor.putInt("call_log_over", callLogRange);
				prefsEditor.commit();
				new CountRefreshTask().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});
		ArrayAdapter<String> smsLogRangeAdapter = new ArrayAdapter<String>(this, R.layout.textview_spiner, dateAgoLabels);
		smsLogRangeAdapter.setDropDownViewResource(R.layout.textview_spiner_drop_down);
		smsRangeSpinner.setAdapter(smsLogRangeAdapter);
		smsRangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> av, View view, int position, long id) {
				smsLogRange = dateAgoValues[position];
				prefsEditor.putInt("sms_log_over", smsLogRange);
				prefsEditor.commit();
				new CountRefreshTask().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});
		// This label is built before the recount finishes, so it reflects only the folder counts.
		// For example, 5 and 3 files show "<clean> 8 item" until CountRefreshTask replaces it with
		// a total that includes calls.
		cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount+zaloCount+whatsAppCount +zingMp3Count) + " item");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the counts are refreshed and both boxes cleared; clearing fires their
		// listeners, which zero the two counts immediately.
		if (requestCode == 342 && resultCode == RESULT_OK) {
			new CountRefreshTask().execute();
			callCheck.setChecked(false);
			smsCheck.setChecked(false);
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, while the activity context is still
		// valid.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanupReceiver);
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen. Every menu item reports handled by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Sends an analytics screen view named after this class. Any exception from the tracker is
		// swallowed, so a tracking failure cannot affect the screen.
		try {
			String screenName = this.getClass().getName();
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex) {
		}
	}
}
