/*
 * Scan overlay built on OverlayWindow. After construction, initViews() must run before any other
 * method, because it looks up the name text, light image and main layout that those methods use.
 * startAnimation() slides the light and the main layout up and back without end, and
 * fadeOutAndDismiss() shrinks and fades the content before it removes the window.
 */
package com.alnozo.animation;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnozo.cleanify.R;
import com.alnozo.widget.TextViewRobotoRegular;

public class ScanOverlay extends OverlayWindow {

	private RelativeLayout rootLayout;
	private TextViewRobotoRegular nameView;
	private ImageView lightView;
	private LinearLayout mainLayout;

	private long timestamp = 0;

	public ScanOverlay(Service service, int layoutId) {
		super(service, layoutId);
	}

	public void initViews() {
		rootLayout = (RelativeLayout) getOverlayView();
		nameView = (TextViewRobotoRegular) rootLayout.findViewById(R.id.name);
		lightView = (ImageView) rootLayout.findViewById(R.id.light);
		mainLayout = (LinearLayout) rootLayout.findViewById(R.id.layout_main);
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	@Override
	public void startAnimation() {
		super.startAnimation();
		Bitmap bmpScan = BitmapFactory.decodeResource(getService().getResources(), R.drawable.scan_phone_temp);
		// The bitmap is decoded only for its height, which sets how far the views travel. For a
		// 200-pixel image they move from 0 to -200, and REVERSE with INFINITE brings them back
		// each animationDuration.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -bmpScan.getHeight());

		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation.setDuration(animationDuration);

		lightView.startAnimation(translateAnimation);
		// Both views share one animation object, so they move in step.
		mainLayout.startAnimation(translateAnimation);
	}

	public boolean isShowing() {
		return !(getWindowManager() == null || !rootLayout.isShown());
	}

	public void fadeOutAndDismiss() {
		LinearLayout layout = (LinearLayout) rootLayout.findViewById(R.id.root);
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(500);
		ScaleAnimation scale = new ScaleAnimation(
				1f,
				0f,
				1f,
				0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		scale.setDuration(500);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		layout.startAnimation(set);
		// The 500 ms delay matches the set's duration, so the window is removed just as the shrink
		// and fade end. Change both values together.
		layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 500);
	}
}
