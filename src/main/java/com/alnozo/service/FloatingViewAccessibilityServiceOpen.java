/*
 * Shows a full-screen system-alert overlay built from layout_service_step_accessibility, and
 * removes it and stops the service when the user taps anywhere on it.
 */
package com.alnozo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.alnozo.cleanify.R;

public class FloatingViewAccessibilityServiceOpen extends Service {
    private WindowManager windowManager;
    private LinearLayout overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Inflate the floating view layout we created
        this.windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        overlayView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_service_step_accessibility, null);

        // A MATCH_PARENT window covers the whole screen, so every tap lands on the overlay and
        // reaches the click handler below; TYPE_SYSTEM_ALERT requires the draw-over-other-apps
        // permission.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;

        windowManager.addView(overlayView, layoutParams);

        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is removed here, before stopSelf, because the class has no onDestroy
                // that would remove it.
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }
                stopSelf();
            }
        });
    }
}
