/*
 * Hosts a three-page swiper of the main, toolbox and settings fragments with a circle indicator
 * and a banner ad, and counts back presses in default shared preferences to offer a rating dialog.
 * onBackPressed builds that dialog and its five star views, and clicks on the stars reach onClick,
 * which calls applyRating. applyRating therefore relies on onBackPressed having set the star
 * fields and starDrawables first. The back-press counter and the dialog's cancel button both write
 * through the one prefs editor made in onCreate.
 */
package com.alnozo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.alnozo.ads.AdManager;
import com.alnozo.cleanify.R;
import com.alnozo.fragment.MainFragment;
import com.alnozo.fragment.SettingFragment;
import com.alnozo.fragment.ToolBoxFragment;
import com.alnozo.util.AppUtils;

import me.relex.circleindicator.CircleIndicator;

public class Main extends AppCompatActivity implements
		View.OnClickListener {

	private ViewPager viewPager;

	private MainFragment mainFragment;
	private ToolBoxFragment toolBoxFragment;


	private SettingFragment settingFragment;
	private CircleIndicator indicator;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Built anew each time the rating prompt is due and null until then, so the five-star dismiss
	 * in applyRating needs the prompt to have been shown.
	 */
	Dialog rateDialog;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	/**
	 * Holds the icon for each star slot, indexed 0 to 4, and is reset to all unchecked on every
	 * back press.
	 */
	private int[] starDrawables;

	/**
	 * Positions 0 to 2 match the pages handed out by MainPagerAdapter.
	 */
	public void showPage(int position) {
		viewPager.setCurrentItem(position, true);
	}

	/**
	 * Gives the first star slots the checked icon and the rest the plain one, so star 3 checks
	 * slots 0 to 2 and leaves 3 and 4 plain. It expects star from 1 to 5, which is what onClick
	 * passes.
	 */
	public void applyRating(int star) {
		for (int i = 0; i < star; i++) {
			starDrawables[i] = R.drawable.ic_star_check;
		}
		for (int i = star; i < 5; i++) {
			starDrawables[i] = R.drawable.ic_star;
		}
		star1.setImageResource(starDrawables[0]);
		star2.setImageResource(starDrawables[1]);
		star3.setImageResource(starDrawables[2]);
		star4.setImageResource(starDrawables[3]);
		star5.setImageResource(starDrawables[4]);

		// Low ratings ask for feedback, full rating opens the store page
		if (star <= 4) {
			// The feedback dialog opens on top of the rating dialog, which stays open behind it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.feedback));
			builder.setMessage(getString(R.string.description_feedback));
			builder.setPositiveButton("SEND",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.sendFeedbackEmail(Main.this);
						}
					});

			builder.setNeutralButton("CANCLE", null);
			builder.show();
		} else {
			rateDialog.dismiss();
			AppUtils.openUrl(
					this,
					"http://play.google.com/store/apps/details?id="
							+ getPackageName());
		}
	}

	@Override
	public void onBackPressed() {
		starDrawables = new int[] { R.drawable.ic_star, R.drawable.ic_star,
				R.drawable.ic_star, R.drawable.ic_star, R.drawable.ic_star };
		// The counter reads as 1 when unset, so the stored value reaches 10 after nine ordinary
		// exits, and the press that finds 10 shows the dialog instead of leaving.
		int countExitApp = prefs.getInt("count_exit_app", 1);
		boolean showDialog = prefs.getBoolean("show_dialog_rate", true);

		// Every tenth exit shows the rating dialog unless it was turned off
		if (countExitApp % 10 == 0 && showDialog) {

			rateDialog = new Dialog(this);
			rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			rateDialog.setContentView(R.layout.dialog_rate);
			star1 = (ImageView) rateDialog.findViewById(R.id.start1);
			star2 = (ImageView) rateDialog.findViewById(R.id.start2);
			star3 = (ImageView) rateDialog.findViewById(R.id.start3);
			star4 = (ImageView) rateDialog.findViewById(R.id.start4);
			star5 = (ImageView) rateDialog.findViewById(R.id.start5);
			star1.setOnClickListener(this);
			star2.setOnClickListener(this);
			star3.setOnClickListener(this);
			star4.setOnClickListener(this);
			star5.setOnClickListener(this);
			Button btnCancel = (Button) rateDialog.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cbNotShowAgain = (CheckBox) rateDialog
							.findViewById(R.id.cbNotShowAgain);
					boolean ischeck = cbNotShowAgain.isChecked();
					// A ticked box stores false, which keeps the prompt from appearing on later
					// back presses.
					prefsEditor.putBoolean("show_dialog_rate", !ischeck);
					prefsEditor.commit();
					rateDialog.dismiss();
					finish();
				}
			});
			rateDialog.show();
			// This branch never calls super.onBackPressed, so the activity stays open until the
			// cancel button finishes it. The counter restarts at 1 for the next round.
			prefsEditor.putInt("count_exit_app", 1);
			prefsEditor.commit();
		} else {
			// For example, a stored 4 becomes 5 and the activity closes as usual.
			countExitApp++;
			prefsEditor.putInt("count_exit_app", countExitApp);
			prefsEditor.commit();
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Maps the five star ids to ratings 1 to 5 and ignores any other view.
		switch (v.getId()) {
		case R.id.start1:
			applyRating(1);
			break;
		case R.id.start2:
			applyRating(2);
			break;
		case R.id.start3:
			applyRating(3);
			break;
		case R.id.start4:
			applyRating(4);
			break;
		case R.id.start5:
			applyRating(5);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		viewPager = (ViewPager) findViewById(R.id.pagerMain);

		mainFragment = new MainFragment();
		toolBoxFragment = new ToolBoxFragment();

		settingFragment = new SettingFragment();

		// With three pages, a limit of 3 keeps every page's fragment alive while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

		indicator = (CircleIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		AdManager adManager = new AdManager(this);
		adManager.loadBanner((RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl));

		// The page extra picks a starting page without animation. A true language extra is checked
		// afterwards and so wins, landing on the settings page at 2.
		if (getIntent().hasExtra("page")) {
			int page = getIntent().getIntExtra("page", 0);
			viewPager.setCurrentItem(page, false);
		}

		if (getIntent().hasExtra("language")) {
			if (getIntent().getBooleanExtra("language", false))
				viewPager.setCurrentItem(2, false);
		}

	}

	/**
	 * Hands out the fragments built in onCreate, so each page reuses one instance. Positions
	 * outside 0 to 2 would give null, but a count of 3 keeps them from being asked for.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = mainFragment;
				break;
			case 1:
				fragment = toolBoxFragment;
				break;
			case 2:
				fragment = settingFragment;
				break;
			default:
				break;
			}

			return fragment;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with activateApp in onResume, so app event logging follows when this screen is in
		// front.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(this);
	}
}
