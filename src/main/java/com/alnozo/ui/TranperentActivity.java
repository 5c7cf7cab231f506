/*
 * Plays a timed "cleaning" animation while a bound CleanRamService frees memory, then reports how
 * much it freed. onCreate first checks "time_last_clean" and finishes at once if it is at most
 * 180000 ms old. Otherwise it starts five icon animations and five timers that post codes 1 to 5
 * to mHandler every second, and it binds the service. Once connected, the activity registers
 * itself as the listener and starts the clean. After 4000 ms the icons stop, cleanedImage slides
 * off-screen and the activity finishes, and onDestroy shows the freed size and broadcasts it
 * unless the early-exit flag was set.
 */
package com.alnozo.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnozo.MyApplication;
import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.model.NamedItem;
import com.alnozo.service.CleanRamService;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoLight;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Animated ram clean activity
 * 
 */
public class TranperentActivity extends Activity implements Animation.AnimationListener,
		CleanRamService.RamCleanListener {
	private ImageView cleanImage;
	private ImageView icon1, icon2, icon3, icon4, icon5;
	private ImageView cleanedImage;

	/**
	 * Freed amount reported by the service through onScanFinished, read only by onDestroy for the
	 * toast text and the "cleaned" broadcast extra.
	 */
	private long cleanedSize;

	/**
	 * Shared with the process-wide MyApplication.icons cache; mHandler indexes it with
	 * nextInt(icons.length), so it needs at least one entry or nextInt throws
	 * IllegalArgumentException.
	 */
	Drawable[] icons;

	private Animation moveAnimation1, moveAnimation2, moveAnimation3, moveAnimation4,
			moveAnimation5;
	private CleanRamService cleanService;

	private RelativeLayout rootLayout;
	/**
	 * One Timer per icon, each with its own background thread, so the tasks only post message
	 * codes to mHandler rather than touching views.
	 */
	private Timer timer1, timer2, timer3, timer4, timer5;
	private TimerTask task1, task2, task3, task4, task5;
	private MediaPlayer soundPlayer;
	private AudioManager audioManager;

	/**
	 * Set when onCreate finishes early; onDestroy uses it to skip the result toast and broadcast,
	 * then resets it.
	 */
	private boolean alreadyCleaned = false;

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread even though the timer threads send the messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The message code (1 to 5) picks the icon view and shows a random cached icon.
				icon1.setImageDrawable(icons[new Random().nextInt(icons.length)]);
				icon1.startAnimation(moveAnimation1);
				break;
			case 2:
				icon2.setImageDrawable(icons[new Random().nextInt(icons.length)]);
				icon2.startAnimation(moveAnimation2);
				break;
			case 3:
				icon3.setImageDrawable(icons[new Random().nextInt(icons.length)]);
				icon3.startAnimation(moveAnimation3);
				break;
			case 4:
				icon4.setImageDrawable(icons[new Random().nextInt(icons.length)]);
				icon4.startAnimation(moveAnimation4);
				break;
			case 5:
				icon5.setImageDrawable(icons[new Random().nextInt(icons.length)]);
				icon5.startAnimation(moveAnimation5);
				break;
			}
		}
	};;

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();

		// The default of -1 means no recorded clean, so the elapsed difference is huge and the
		// animated branch is taken.
		long lastCleaned = preferences.getLong("time_last_clean", -1);
		// For example, a clean 100000 ms ago gives 100000 <= 180000, so the activity only toasts
		// and finishes; one 200000 ms ago runs the animation.
		if (System.currentTimeMillis() - lastCleaned <= 180000) {
			Toast.makeText(this, getString(R.string.your_device_has_been_cleaned), Toast.LENGTH_SHORT).show();
			alreadyCleaned = true;
			// onDestroy still runs after this finish, which is why alreadyCleaned is set first.
			finish();
		} else {
			setContentView(R.layout.activity_tranperent);

			cleanImage = (ImageView) findViewById(R.id.imgClean);
			cleanedImage = (ImageView) findViewById(R.id.imgCleaned);

			rootLayout = (RelativeLayout) findViewById(R.id.root);

			// Built once per process from random launcher apps and reused by later launches; an
			// empty app list leaves a zero-length array here.
			if (MyApplication.icons == null) {
				List<NamedItem> list = AppUtils.getRandomLauncherApps(this);
				MyApplication.icons = new Drawable[list.size()];
				for (int i = 0; i < list.size(); i++)
					MyApplication.icons[i] = list.get(i)
							.getIcon();
			}
			this.icons = MyApplication.icons;

			icon1 = (ImageView) findViewById(R.id.imgIcon1);
			icon2 = (ImageView) findViewById(R.id.imgIcon2);
			icon3 = (ImageView) findViewById(R.id.imgIcon3);
			icon4 = (ImageView) findViewById(R.id.imgIcon4);
			icon5 = (ImageView) findViewById(R.id.imgIcon5);

			moveAnimation1 = AnimationUtils.loadAnimation(this, R.anim.move1);
			moveAnimation2 = AnimationUtils.loadAnimation(this, R.anim.move2);
			moveAnimation3 = AnimationUtils.loadAnimation(this, R.anim.move3);
			moveAnimation4 = AnimationUtils.loadAnimation(this, R.anim.move4);
			moveAnimation5 = AnimationUtils.loadAnimation(this, R.anim.move5);

			moveAnimation1.setRepeatMode(Animation.RESTART);

			icon1.startAnimation(moveAnimation1);
			icon2.startAnimation(moveAnimation2);
			icon3.startAnimation(moveAnimation3);
			icon4.startAnimation(moveAnimation4);
			icon5.startAnimation(moveAnimation5);

			moveAnimation1.setAnimationListener(this);
			moveAnimation1.setAnimationListener(this);
			moveAnimation1.setAnimationListener(this);
			moveAnimation1.setAnimationListener(this);
			moveAnimation1.setAnimationListener(this);

			timer1 = new Timer();
			timer2 = new Timer();
			timer3 = new Timer();
			timer4 = new Timer();
			timer5 = new Timer();

			task1 = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			};

			task2 = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(2);
				}
			};

			task3 = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(3);
				}
			};

			task4 = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(4);
				}
			};

			task5 = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(5);
				}
			};

			// Delays of 100, 500, 300, 700 and 1200 ms with a shared 1000 ms period stagger the
			// icons. For example, icon5 refreshes at 1.2 s, 2.2 s and 3.2 s before the timers are
			// cancelled at 4000 ms.
			timer1.schedule(task1, 100, 1000);
			timer2.schedule(task2, 500, 1000);
			timer3.schedule(task3, 300, 1000);
			timer4.schedule(task4, 700, 1000);
			timer5.schedule(task5, 1200, 1000);

			// BIND_AUTO_CREATE creates the service if needed; the clean starts only later, when
			// serviceConnection.onServiceConnected is called.
			bindService(new Intent(this, CleanRamService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);

			final Handler handler = new Handler();

			// Runs on the main thread 4000 ms after onCreate and ends the cleaning phase whether
			// or not onScanFinished has arrived.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cancelling stops the timers from posting new icon messages, then the icon
					// views are cleared and the cleaned image takes their place.
					timer1.cancel();
					timer2.cancel();
					timer3.cancel();
					timer4.cancel();
					timer5.cancel();

					icon1.setImageResource(-1);
					icon2.setImageResource(-1);
					icon3.setImageResource(-1);
					icon4.setImageResource(-1);
					icon5.setImageResource(-1);
					cleanImage.setVisibility(View.GONE);

					rootLayout.setBackgroundColor(Color.TRANSPARENT);

					cleanedImage.setVisibility(View.VISIBLE);

					Display display = getWindowManager().getDefaultDisplay();

					int width = display.getWidth();
					int height = display.getHeight();

					// Moves from the view's own position by twice the screen size in absolute
					// pixels. For example, on a 1080×1920 display it shifts 2160 px right and 3840
					// px down over 1500 ms, ending well off-screen.
					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, width * 2,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height * 2);

					animation.setDuration(1500);
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						// Finishing here leads to onDestroy, which shows the result for the
						// current cleanedSize.
						public void onAnimationEnd(Animation animation) {
							cleanedImage.setVisibility(View.GONE);
							finish();
						}
					});
					cleanedImage.startAnimation(animation);
				}
			}, 4000);

			// Start sound playback if enabled
			if (preferences.getBoolean("enable_sound", true)) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	
				if (soundPlayer != null) {
					soundPlayer.start();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// When onCreate finished early, nothing was bound and unbindService throws
			// IllegalArgumentException, which this catch swallows.
			unbindService(serviceConnection);
		} catch (Exception ignored) {
		}

		if (alreadyCleaned) {
			alreadyCleaned = false;
		} else {
			Toast toast = new Toast(this);
			View view = View.inflate(this, R.layout.layout_toast, null);
			TextViewRobotoLight text = (TextViewRobotoLight) view.findViewById(R.id.tvFreeRam);
			// cleanedSize stays 0 if onScanFinished never ran before the activity was destroyed.
			text.setText(getString(R.string.toast_cleaned) + " " + StorageHelper.formatSize(cleanedSize));
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

			// Other components can read the freed amount from the long extra "cleaned" of the
			// "action_cleaned" broadcast.
			Intent intent = new Intent("action_cleaned");
			intent.putExtra("cleaned", cleanedSize);
			sendBroadcast(intent);
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service's process is lost; the listener is detached before the
			// reference is dropped.
			cleanService.setListener(null);

			cleanService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The LocalBinder cast requires the service to run in this process.
			cleanService = ((CleanRamService.LocalBinder) service).getService();
			// This activity must be the listener before startClean, so that onScanFinished can
			// record the result.
			cleanService.setListener(TranperentActivity.this);

			if (cleanService != null) {
				cleanService.setMode(0);
				cleanService.startClean();
			}
		}
	};

	@Override
	public void onScanStarted(Context context) {
	}

	@Override
	public void onScanFinished(Context context, long cleaned) {
		// Only stored; the delayed end of the screen is driven by the 4000 ms runnable in
		// onCreate.
		cleanedSize = cleaned;

		cleanImage.postDelayed(new Runnable() {
			public void run() {
			}
		}, 4000);
	}

	@Override
	public void onScanProgress(Context context, String key,
			String value) {
	}

	@Override
	public void onAppsFound(Context context, List<AppInfo> apps) {
	}

	@Override
	public void onScanCancelled(Context context) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Release media player after use
		try {
			// If soundPlayer is null the call throws NullPointerException, which the catch
			// ignores; otherwise the player is released and the field cleared.
			soundPlayer.pause();
			soundPlayer.release();
			soundPlayer = null;
		} catch (Exception ignored) {
		}
		super.onPause();
	}
}
