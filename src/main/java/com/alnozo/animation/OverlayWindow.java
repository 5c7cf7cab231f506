/*
 * Shows a full-screen overlay from a Service: the constructor inflates the layout and adds it to
 * the window manager at once, so constructing the object is what displays it. Subclasses reach
 * their views through getOverlayView(), override startAnimation() and read animationDuration, and
 * dismiss() takes the view back out of the window.
 */
package com.alnozo.animation;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindow {

	/**
	 * Animation length in milliseconds that subclasses read; set it before startAnimation() is
	 * called.
	 */
	public long animationDuration = 500;
	private ViewGroup overlayView;
	private Service service;
	private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

	public OverlayWindow(Service service, int layoutId) {
		this.service = service;
		windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		overlayView = (ViewGroup) ((LayoutInflater)service.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		// system alert window (2003), not focusable and not touch modal (40)
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.CENTER;
		windowManager.addView(overlayView, layoutParams);

	}

	public void setService(Service service) {
		this.service = service;
	}

	public void startAnimation() {

	}

	public void dismiss() {
		// The isShown() check keeps dismiss() from removing a view that is not attached, so
		// calling it twice does no harm.
		if (windowManager != null && overlayView.isShown()) {
			windowManager.removeView(overlayView);
		}
	}

    public ViewGroup getOverlayView() {
        return overlayView;
    }

	public Service getService() {
		return service;
	}

    public WindowManager getWindowManager() {
        return windowManager;
    }
}
