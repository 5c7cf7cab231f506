/*
 * Drives the home screen: two arc gauges animate to the current share of used RAM and used
 * storage, four cards fade in one after another and open CleanTrashFileActivity, CleanRamActivity,
 * BatterySaveActivity and AppManagementActivity, and two labels show bytes cleaned today and in
 * total. onCreate sets up the ad manager, the analytics tracker, preferences and the optional
 * quick-action notification. onCreateView binds the views and starts the gauge timers, which
 * onDestroyView cancels. onResume refreshes the cleaned figures and records a screen view. Every
 * analytics send sits in a try block whose failure is ignored.
 */
package com.alnozo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.ads.AdManager;
import com.alnozo.cleanify.R;
import com.alnozo.model.Range;
import com.alnozo.systeminfo.SystemInfoActivity;
import com.alnozo.ui.AboutActivity;
import com.alnozo.ui.AppManagementActivity;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.ui.CleanRamActivity;
import com.alnozo.ui.CleanTrashFileActivity;
import com.alnozo.ui.Main;
import com.alnozo.util.AppUtils;
import com.alnozo.util.AppState;
import com.alnozo.util.CleanStats;
import com.alnozo.util.NotificationHelper;
import com.alnozo.util.StorageHelper;
import com.alnozo.util.ViewFader;
import com.alnozo.widget.TextViewRobotoLight;
import com.alnozo.widget.circleprogress.ArcProgress;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout trashCard;
	private RelativeLayout ramCard;
	private RelativeLayout batteryCard;
	private RelativeLayout appsCard;
	private ArcProgress storeArc;
	private ArcProgress processArc;

	private TextViewRobotoLight cleanedTodayText;
	private TextViewRobotoLight cleanedTotalText;

	AdManager adManager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Toolbar toolbar;
	private Tracker tracker;

	/**
	 * The host is captured in onCreate; the timers, the intents and runOnUiThread all use it.
	 */
	private Activity activity;

	private Timer processTimer;
	private Timer storeTimer;
	/**
	 * Set once a gauge has reached its overshoot point, so later ticks step it down; it is read
	 * and written only on the UI thread through runOnUiThread.
	 */
	boolean processReversing = false;
	boolean storeReversing = false;

	/**
	 * Each gauge climbs 1 per 20 ms tick after a 50 ms delay. It overshoots its target by about 5
	 * points, then steps back down and cancels its timer on reaching the target. The timers are
	 * recreated on every call and cancelled in onDestroyView.
	 */
	private void startAnimations() {
		processTimer = null;
		storeTimer = null;
		processReversing = false;
		storeReversing = false;
		processTimer = new Timer();
		storeTimer = new Timer();

		long currentAvailableRam = AppUtils.getAvailableMemory(activity);
		long currentTotalRam = AppUtils.getTotalMemory(activity);
		// Percent of RAM in use, e.g. 4 GB total with 1 GB available gives 75.0.
		final double processTarget = ((double)(currentTotalRam - currentAvailableRam) / currentTotalRam) * 100;
		processArc.setProgress(0);
		processTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer ticks run on the timer's own thread, so each tick hands its work to the UI
				// thread before it touches the arc.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The arc turns red at 85 and stays red, since nothing here sets another
						// color.
						if (processArc.getProgress() >= 85) processArc.setFinishedStrokeColor(Color.RED);
						// With a target of 75.0 the overshoot point is 80: the gauge climbs 1 per
						// tick to 80, drops 2 to 78 while reversing is set, then 1 per tick to 75,
						// where the timer is cancelled.
						if (processArc.getProgress() >= (int) processTarget + 5) {
							processReversing = true;
							processArc.setProgress(processArc.getProgress() - 2);
						}
						else if(processReversing){
							if(processArc.getProgress() <= processTarget) {
								processTimer.cancel();
								processReversing = false;
							}
							else processArc.setProgress(processArc.getProgress() - 1);
						}
						else processArc.setProgress(processArc.getProgress() + 1);
					}
				});
			}
		}, 50, 20);



		Range external = StorageHelper.getExternalStorageInfo();
		Range internal = StorageHelper.getInternalStorageInfo(activity);
		// As used here, a Range's start is total bytes and its end is available bytes; external
		// storage is added only when getExternalStorageInfo returns one.
		long totalByte = internal.start;
		long availableByte = internal.end;
		if(external != null){
			totalByte += external.start;
			availableByte += external.end;
		}
		// Percent used over both volumes, e.g. 32 GB total with 8 GB available gives 75.0.
		final double storeTarget = ((double)(totalByte - availableByte) / totalByte) * 100;
		storeArc.setHasExtra(true);
		// The text under the gauge is used size over total size.
		storeArc.setTextExtra(StorageHelper.formatSize(totalByte - availableByte) + "/" + StorageHelper.formatSize(totalByte));
		storeArc.setProgress(0);
		storeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The climb stops at the target plus 5 or at one below the maximum,
						// whichever comes first. With a target of 97.3 and a maximum of 100 it
						// stops at 99, steps back to 98 and 97, and is cancelled at 97. Unlike the
						// process gauge, it steps back by 1.
						if(storeArc.getProgress() < (int)storeTarget + 5 && storeArc.getProgress() < storeArc.getMax() - 1) {
							if(storeReversing){
								if(storeArc.getProgress() <= storeTarget) {
									storeTimer.cancel();
									storeReversing = false;
								}
								else storeArc.setProgress(storeArc.getProgress() - 1);
							}
							else storeArc.setProgress(storeArc.getProgress() + 1);
						}
						else {
							storeReversing = true;
							storeArc.setProgress(storeArc.getProgress() - 1);
						}
					}
				});
			}
		}, 50, 20);
	}

	/**
	 * Reads today's and the total cleaned bytes through CleanStats from preferences; onResume
	 * calls it so the figures update after the user returns from another screen.
	 */
	public void refreshCleanedStats(){
		long today = CleanStats.getCleanedToday(preferences);
		long total = CleanStats.getCleanedTotal(preferences);

		cleanedTodayText.setText(StorageHelper.formatSize(today));
		cleanedTotalText.setText(StorageHelper.formatSize(total));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.card1:
				// From Android M on, reading storage needs a runtime grant; without it the request
				// goes out under 123 and onRequestPermissionsResult opens the screen instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						String[] permissionsArray = new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE};
						requestPermissions(permissionsArray, 123);
						break;
					}
				}
				try {
					// An analytics failure is caught and ignored, so the card still opens.
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Trash Files")
							.build());
				} catch (Exception e) {
				}
				Intent intent = new Intent(activity, CleanTrashFileActivity.class);
				startActivity(intent);
				break;
			case R.id.card2:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Ram")
							.build());
				} catch (Exception e) {}
				// When canCleanNow returns false, a toast is shown instead of opening the RAM
				// screen; the process gauge follows the same rule.
				if (!AppUtils.canCleanNow(getActivity())) {
					Toast.makeText(getActivity(), getString(R.string.your_device_has_been_stable), Toast.LENGTH_SHORT).show();
				} else {
					Intent intentRam = new Intent(activity, CleanRamActivity.class);
					startActivity(intentRam);
				}
				break;
			case R.id.card3:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Battery Saver")
							.build());
				} catch (Exception e) {}
				Intent batteryIntent = new Intent(activity, BatterySaveActivity.class);
				startActivity(batteryIntent);
				break;
			case R.id.card4:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Application Manager")
							.build());
				} catch (Exception e) {}
				Intent appIntent = new Intent(activity, AppManagementActivity.class);
				startActivity(appIntent);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
		adManager = new AdManager(getActivity());
		adManager.initInterstitial();
		AppUtils.logAccessibilityServices(activity);

		// The host's application must be a MyApplication, or this cast throws.
		tracker = ((MyApplication) activity.getApplication()).getTracker();

		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();

		// The quick-action notification is shown unless "enable_quick_action" is set to false; a
		// missing key counts as true.
		if (preferences.getBoolean("enable_quick_action", true)) {
			NotificationHelper.showNotification(getActivity());
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_main, container, false);
		storeArc = (ArcProgress) root.findViewById(R.id.arc_store);
		processArc = (ArcProgress) root.findViewById(R.id.arc_process);
		// The toolbar becomes the host's action bar, so the host must be an AppCompatActivity.
		toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		// The storage gauge only shows a coming-soon toast when tapped.
		storeArc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();
			}
		});
		processArc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.canCleanNow(getActivity())) {
					Toast.makeText(getActivity(), getString(R.string.your_device_has_been_stable), Toast.LENGTH_SHORT).show();
				} else {
					Intent intentRam = new Intent(activity, CleanRamActivity.class);
					startActivity(intentRam);
					try {
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action")
								.setAction("Arc Process")
								.build());
					} catch (Exception e) {
					}
				}
			}
		});

		cleanedTodayText = (TextViewRobotoLight) root.findViewById(R.id.tvCleanedToday);
		cleanedTotalText = (TextViewRobotoLight) root.findViewById(R.id.tvCleanedTotal);

		trashCard = (RelativeLayout) root.findViewById(R.id.card1);
		trashCard.setOnClickListener(this);

		ramCard = (RelativeLayout) root.findViewById(R.id.card2);
		ramCard.setOnClickListener(this);

		batteryCard = (RelativeLayout) root.findViewById(R.id.card3);
		batteryCard.setOnClickListener(this);

		appsCard = (RelativeLayout) root.findViewById(R.id.card4);
		appsCard.setOnClickListener(this);

		// The cards appear one after another at 10, 200, 400 and 600 ms, and each fades in over
		// 500 ms.
		trashCard.postDelayed(new Runnable() {
			@Override
			public void run() {
				trashCard.setVisibility(View.VISIBLE);
				ViewFader.fadeIn(trashCard, 500);
			}
		}, 10);

		ramCard.postDelayed(new Runnable() {
			@Override
			public void run() {
				ramCard.setVisibility(View.VISIBLE);
				ViewFader.fadeIn(ramCard, 500);
			}
		}, 200);

		batteryCard.postDelayed(new Runnable() {
			@Override
			public void run() {
				batteryCard.setVisibility(View.VISIBLE);
				ViewFader.fadeIn(batteryCard, 500);

			}
		}, 400);

		appsCard.postDelayed(new Runnable() {
			@Override
			public void run() {
				appsCard.setVisibility(View.VISIBLE);
				ViewFader.fadeIn(appsCard, 500);
			}
		}, 600);
		// The gauges restart from zero each time the view is created; onDestroyView stops their
		// timers.
		startAnimations();
		return root;
	}

	@Override
	public void onDestroyView() {
		// onCreateView starts the gauge timers, so they stop with the view.
		processTimer.cancel();
		storeTimer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Menu: Setting")
							.build());
				} catch (Exception e) {
				}
				// Settings opens page 2 of the host only when the host is a Main; on any other
				// host the cast fails and the exception is ignored.
				try {
					((Main) getActivity()).showPage(2);
				} catch (Exception e) {

				}
				break;
			case R.id.action_systeminfo:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Menu: System Info")
							.build());
					Intent systemInfoIntent = new Intent(getActivity(), SystemInfoActivity.class);
					startActivity(systemInfoIntent);
				} catch (Exception e) {
				}
				break;
			case R.id.action_about:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Menu: About")
							.build());
				} catch (Exception e) {
				}
				Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
				startActivity(intentAbout);
				break;
			case R.id.action_ads:
				try {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Main Menu: Ads")
							.build());
					adManager.showInterstitial();
				} catch (Exception e) {
				}

				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 123) {
			// An empty result, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(activity, CleanTrashFileActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), getString(R.string.requestpermisson_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		this.refreshCleanedStats();

		try {
			// The screen name sent is this class's fully qualified name.
			String name = this.getClass().getName();
			tracker.setScreenName(name);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
		}

		// Clears the shared AppState.enabled flag each time this screen resumes.
		AppState.enabled = false;
	}
}
