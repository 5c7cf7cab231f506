/*
 * Shows one RAM-cleaning group in an expandable list and fills it from CleanRamService. onCreate
 * builds the group and the adapter before it binds, so the adapter already exists when the service
 * reports found apps through onAppsFound. That callback adds each app's memory use into the
 * group's total, stores the apps and swaps the loading indicator for the checkbox.
 */
package com.alnozo.demo_expaneable_recyclerview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ExpandableListView;

import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.service.CleanRamService;

import java.util.ArrayList;
import java.util.List;

public class ExpenableListActivity extends Activity implements CleanRamService.RamCleanListener {
	ExpandableListView expandableList;
	AppGroupAdapter adapter;
	private AppGroup ramGroup;
	/**
	 * Once connected, this screen becomes the service's listener and starts the scan, whose
	 * results arrive in onAppsFound.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cleanService = ((CleanRamService.LocalBinder)service).getService();
			cleanService.setListener(ExpenableListActivity.this);
			cleanService.startScan();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cleanService.setListener(null);
			cleanService = null;
		}
	};
	private CleanRamService cleanService;

	@Override
	public void onScanStarted(Context context) {

	}

	@Override
	public void onScanFinished(Context context, long freed) {

	}

	@Override
	public void onScanProgress(Context context, String key, String value) {

	}

	@Override
	public void onAppsFound(Context context, List<AppInfo> apps) {
		// Example: two apps with memory use of 100 and 250 give a total of 350. It is shown as a
		// formatted size because the group sits at position 0.
		long totalSize = 0l;
		for (AppInfo app : apps) {
			totalSize += app.memoryUsage;
		}
		ramGroup.totalSize = totalSize;
		ramGroup.expanded = true;
		// The list must be an ArrayList, since it is cast to the field's type; any other List
		// implementation throws ClassCastException here.
		ramGroup.apps = (ArrayList<AppInfo>) apps;
		ramGroup.showCheckBox = true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScanCancelled(Context context) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenable_list);
		expandableList=(ExpandableListView)findViewById(R.id.lvExp);

		ramGroup = new AppGroup(getString(R.string.clean_ram));
		ArrayList<AppGroup> list=new ArrayList<>();
		list.add(ramGroup);
		// No Handler is passed, so checking the group's box only updates its state and sends no
		// message.
		adapter = new AppGroupAdapter(this, list, null);
		expandableList.setAdapter(adapter);

		AppGroup group=(AppGroup) adapter.getGroup(0);
		group.title="123156465";
		final Intent intent = new Intent(this, CleanRamService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// The service outlives this screen, so it must stop calling back into it.
		if (cleanService != null) {
			cleanService.setListener(null);
		}
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
