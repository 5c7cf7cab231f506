/*
 * Lists the device's system apps with their storage sizes and lets the user select some and export
 * their APKs. onCreateView wires the views and starts LoadAppsTask, which gathers the apps and
 * their sizes off the main thread and then builds a SystemAppAdapter. The adapter is given
 * updateHandler, and each message that handler receives recomputes the shared checkedApps list,
 * the counters and the bottom bar. The backup button opens a dialog built from checkedApps;
 * confirming it clears the selection flags and exports each checked app in a background task.
 * checkedApps stays null until updateHandler has run once, so the dialog and the export rely on
 * that having happened first.
 */
package com.alnozo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alnozo.adapter.SystemAppAdapter;
import com.alnozo.cleanify.R;
import com.alnozo.model.AppInfo;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;
import com.alnozo.widget.TextViewSize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class PageSystemApplication extends Fragment {

	private LinearLayout bottomBar;
	private Button backupButton;
	private RecyclerView appList;
	private SystemAppAdapter appAdapter;
	private TextViewSize countApp;
	private TextViewSize countAppChecked;
	private TextViewSize totalSize;
	private TextViewSize sizeSelected;
	private ArrayList<AppInfo> checkedApps;
	private ArrayList<AppInfo> allApps = new ArrayList<>();
	private int selectedCount = 0;
	private Dialog backupDialog;

	/**
	 * Any message triggers a full refresh: the checked list is re-read from the adapter and its
	 * byte sizes are summed. The bar only slides when its visibility actually changes, so repeated
	 * messages with the same selection don't replay the animation. Hiding moves it from 0 down by
	 * the backup button's height; showing moves it from that offset back up to 0.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkedApps = appAdapter.getCheckedApps();
			selectedCount = checkedApps.size();
			countAppChecked.setText("" + selectedCount);
			long selectedSize = 0;
			for (AppInfo app : checkedApps) {
				selectedSize += app.getSizeInBytes();
			}
			sizeSelected.setText(StorageHelper.formatSize(selectedSize));
			if (selectedCount <= 0) {
				if (bottomBar.getVisibility() != View.GONE) {
					TranslateAnimation tanim = new TranslateAnimation(0, 0, 0, backupButton.getHeight());
					tanim.setDuration(200);
					bottomBar.startAnimation(tanim);
					bottomBar.setVisibility(View.GONE);
				}
			} else {
				if (bottomBar.getVisibility() != View.VISIBLE) {
					TranslateAnimation tanim = new TranslateAnimation(0, 0, backupButton.getHeight(), 0);
					tanim.setDuration(200);
					bottomBar.startAnimation(tanim);
					bottomBar.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * A new dialog is built on each call and kept in backupDialog so both the cancel listener and
	 * the caller's OK listener can dismiss it. The size shown is the sum of getSize over the
	 * checked apps, and the title is the backup_apps string formatted with their count.
	 */
	public void showBackupDialog(View.OnClickListener onClickListener) {
		backupDialog = new Dialog(getActivity());
		backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		backupDialog.setContentView(R.layout.dialog_uninstall_application);
		ListView dialogList = (ListView) backupDialog.findViewById(R.id.listApp);
		long totalSize = 0;
		for (AppInfo app : checkedApps) {
			totalSize += app.getSize();
		}
		((TextViewSize) backupDialog.findViewById(R.id.size)).setText(StorageHelper.formatSize(totalSize));
		TextViewRobotoRegular title = ((TextViewRobotoRegular) backupDialog.findViewById(com.wang.avi.R.id.title));
		title.setText(String.format(getString(R.string.backup_apps), checkedApps.size()));
		((Button) backupDialog.findViewById(R.id.btnOk)).setOnClickListener(onClickListener);
		((Button) backupDialog.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backupDialog.dismiss();
			}
		});
		dialogList.setAdapter(new DialogAppAdapter(this.getActivity()));
		backupDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.application_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.layout_application_manager, container, false);
		appList = (RecyclerView) view.findViewById(R.id.listView);
		countAppChecked = (TextViewSize) view.findViewById(R.id.countAppChecked);
		backupButton = ((Button) view.findViewById(R.id.btnBackup));
		Button btnUninstall = ((Button) view.findViewById(R.id.btnUninstall));
		// The layout also holds an uninstall button; it is hidden so this screen offers only
		// backup.
		btnUninstall.setVisibility(View.GONE);
		bottomBar = ((LinearLayout) view.findViewById(R.id.btn));
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackupDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the selected flags are cleared; checkedApps itself keeps its
						// entries, which is what the background loop below exports.
						for(AppInfo app: checkedApps) {
							app.selected = false;
							appAdapter.notifyDataSetChanged();
						}
						backupDialog.dismiss();
						// Kept here, so the backup and its toasts go on if the user leaves the screen.
						final Activity activity = getActivity();
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... params) {
								// Runs off the main thread and exports the checked apps one after
								// another, in list order.
								for (AppInfo app : checkedApps) {
									AppUtils.exportApk(app.getPackageName(), activity);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// The finish toast is formatted with the number of exported apps
								// and the folder string passed alongside it.
								Toast.makeText(
										activity,
										String.format(activity.getString(R.string.end_backup), checkedApps.size(), "/Cleanify/APK/"),
										Toast.LENGTH_LONG).show();
							}

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								Toast.makeText(activity,
										activity.getString(R.string.start_backup),
										Toast.LENGTH_SHORT).show();
							}
						}.execute();
					}
				});
			}
		});
		countApp = (TextViewSize) view.findViewById(R.id.countApp);
		totalSize = (TextViewSize) view.findViewById(R.id.totalSize);
		sizeSelected = (TextViewSize) view.findViewById(R.id.sizeSelected);
		// A new load starts each time the view is created, and it replaces allApps when it runs.
		new LoadAppsTask().execute();
		return view;
	}
	
	/**
	 * Backs the dialog list from checkedApps directly: the superclass is created with no items, so
	 * getCount and getView both read the shared checked list.
	 */
	class DialogAppAdapter extends ArrayAdapter<AppInfo>{

		public DialogAppAdapter(Context ctx) {
			super(getActivity(), R.layout.item_app_uninstall_dialog);
		}
		
		@Override
		public int getCount() {
			return checkedApps.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and filled with the label and formatted size of
			// the app at that position.
			View view = View.inflate(getActivity(), R.layout.item_app_uninstall_dialog, null);
			TextViewRobotoRegular name = ((TextViewRobotoRegular) view.findViewById(R.id.name));
			name.setText(checkedApps.get(position).getLabel());
			TextViewSize size = ((TextViewSize) view.findViewById(R.id.size));
			size.setText(StorageHelper.formatSize(checkedApps.get(position).getSize()));
			return view;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sort choices made before loading finishes are ignored because the adapter doesn't exist
		// yet; true is returned for every item, matched or not.
		switch (item.getItemId()) {
			case R.id.action_sort_name:
				if(appAdapter != null)
					appAdapter.sortBy(SystemAppAdapter.SortOrder.APP_NAME);
				break;
			case R.id.action_sort_size:
				if(appAdapter != null)
					appAdapter.sortBy(SystemAppAdapter.SortOrder.APP_SIZE);
				break;
			case R.id.action_sort_date:
				if(appAdapter != null)
					appAdapter.sortBy(SystemAppAdapter.SortOrder.APP_DATE);
				break;
		}
		return true;
	}

	class LoadAppsTask extends AsyncTask<Void, Void, Void> {
	
		/**
		 * The latch starts at the app count and each size callback counts it down once, so await
		 * blocks until every package has reported; with three apps it starts at 3 and opens after
		 * the third callback, and with none it opens at once. Any exception, including a missing
		 * reflected method, is swallowed, leaving sizes unset.
		 */
		protected Void doInBackground(Void... params) {	
			try {
				allApps = AppUtils.getSystemApps(getActivity());
				final CountDownLatch latch = new CountDownLatch(allApps.size());
				PackageManager pm = getActivity().getPackageManager();
				// getPackageSizeInfo is hidden API, so it is reached through reflection
				Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				for (int i = 0; i < allApps.size(); i++) {
					final int index = i;
					getPackageSizeInfo.invoke(pm, allApps.get(i).getPackageName(), new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
							// The stored size is the sum of the code, data and cache sizes plus
							// every external component that PackageStats reports.
							long size = pStats.codeSize + pStats.dataSize + pStats.cacheSize + pStats.externalObbSize
									+ pStats.externalMediaSize + pStats.externalCodeSize + pStats.externalCacheSize + pStats.externalDataSize;
							// index is captured per iteration so each callback writes the size to
							// its own app, whatever order the callbacks arrive in.
							allApps.get(index).setSize(size);
							synchronized (latch) {
								latch.countDown();
							}
						}
					});
				}
				latch.await();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showAppList(result);
		}

		protected void showAppList(Void result) {
			// Stops if the list is missing or the fragment has left its activity while the task
			// ran, since the views and context below need both.
			if (allApps == null || getActivity() == null) {
				return;
			}
			try {
				appAdapter = new SystemAppAdapter(updateHandler, getActivity());
				// The list starts out sorted by app name, matching one of the three menu sort
				// choices.
				appAdapter.setApps(getActivity(), allApps, SystemAppAdapter.SortOrder.APP_NAME, "");
				LinearLayoutManager llm = new LinearLayoutManager(getActivity());
				appList.setLayoutManager(llm);
				appList.setAdapter(appAdapter);
				if (appAdapter != null) {
					appList.setAdapter(appAdapter);
					countApp.setText("" + allApps.size());
					totalSize.setVisibility(View.VISIBLE);
					sizeSelected.setVisibility(View.VISIBLE);
					// The header total is the byte size summed over all loaded apps, not just the
					// selected ones.
					long sizeApps = 0;
					for (AppInfo app : allApps) {
						sizeApps += app.getSizeInBytes();
					}
					totalSize.setText(StorageHelper.formatSize(sizeApps));
					super.onPostExecute(result);
				}
			} catch (Exception e) {}
		}
	}
}
