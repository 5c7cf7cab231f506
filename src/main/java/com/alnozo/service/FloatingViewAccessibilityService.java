/*
 * Shows a full-screen overlay while another component works through the apps in
 * BatterySaveActivity.selectedApps, displaying the current app's icon and an "n/total" counter.
 * onCreate registers a receiver for the "SAVE_COMPLETE" broadcast, installs this instance as
 * AccessibilityService's static click listener, adds the overlay window and schedules a stop after
 * 20 seconds. The timer, the exit button and the broadcast all end the service through stopSelf.
 * onDestroy clears AppState.enabled and the static hook, fades the overlay out and removes it 500
 * ms later.
 */
package com.alnozo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnozo.cleanify.R;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.util.AppState;
import com.alnozo.util.ViewFader;
import com.alnozo.widget.TextViewSize;

public class FloatingViewAccessibilityService extends Service implements AccessibilityService.ClickCountListener {
    private SaveCompleteReceiver receiver;
    private TextViewSize countView;
    private ImageView iconView;
    /**
     * Size of BatterySaveActivity.selectedApps, captured once in onCreate; later changes to that
     * list do not update it.
     */
    private int appCount;
    private Button exitButton;
    private WindowManager windowManager;
    private LinearLayout overlayView;
    private LinearLayout rootLayout;

    @Override
    public void onClicksChanged(int count) {
        // count is the number of clicks reported so far and doubles as the index into
        // selectedApps; the guard keeps get(count) in range. With 3 apps, count 0 shows the first
        // icon and "1/3", count 2 shows "3/3", and count 3 changes nothing.
        if (count < appCount) {
            iconView.setImageDrawable(BatterySaveActivity.selectedApps.get(count).icon);
            countView.setText((count + 1) + "/" + appCount);
        }
        Log.e("FORCESTOP LISTENER", count + " count");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appCount = BatterySaveActivity.selectedApps.size();

        receiver = new SaveCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter("SAVE_COMPLETE");
        registerReceiver(receiver, intentFilter);

        // Static hook; AccessibilityService reports progress to this instance through it, counting
        // this run's clicks from 0.
        AccessibilityService.clickListener = this;
        AccessibilityService.clickTotal = 0;

        //Inflate the floating view layout we created
        this.windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        overlayView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_force_stop_apps, null);

        ImageView img = (ImageView) overlayView.findViewById(R.id.img);

        rootLayout = (LinearLayout) overlayView.findViewById(R.id.root);

        ViewFader.animate(img);

        // Close the overlay automatically after 20 seconds
        img.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 20000);

        exitButton = (Button) overlayView.findViewById(R.id.btnExit);
        iconView = (ImageView) overlayView.findViewById(com.wang.avi.R.id.icon);
        countView = (TextViewSize) overlayView.findViewById(R.id.count);

        // Full-screen window above other apps; TYPE_SYSTEM_ERROR needs the draw-over-other-apps
        // permission or addView throws. FLAG_NOT_FOCUSABLE keeps key input with the window
        // underneath, and TRANSLUCENT lets the layout's transparency show through.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;

        windowManager.addView(overlayView, layoutParams);

        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception here is swallowed, so a failure at one step skips the steps after it
        // without notice.
        try {
            AppState.enabled = false;
            // Detached so AccessibilityService stops calling onClicksChanged on this destroyed
            // instance.
            AccessibilityService.clickListener = null;
            if (overlayView != null) {

                ViewFader.fadeOut(rootLayout,500);
                // Removal waits the same 500 ms as the fade and runs after onDestroy has returned,
                // using the windowManager field still reachable from the runnable.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(overlayView);
                    }
                },500);

                // Reached only when onCreate got as far as inflating the overlay, which happens
                // after the receiver was registered.
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    class SaveCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    }
}
