/*
 * Runs an endless scanning effect in which the light image and the main layout slide up by the
 * height of the scan_phone drawable and back down, each leg lasting 1000 ms. The two animations
 * start each other from their end callbacks, so one full up-and-down cycle takes 2000 ms.
 */
package com.alnozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnozo.cleanify.R;

public class ScanAnimationActivity extends Activity {

	private ImageView lightImage;
	private LinearLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_scan_cpu_animation);

		lightImage = (ImageView) findViewById(R.id.light);
		mainLayout = (LinearLayout) findViewById(R.id.layout_main);

		// Decoded only for its pixel height, which sets how far the views travel; a 300-pixel-tall
		// bitmap moves them 300 pixels up and back.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.scan_phone);

		// The two animations restart each other to move the scan up and down
		final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -bitmap.getHeight());
		final TranslateAnimation reverseAnimation = new TranslateAnimation(0, 0, -bitmap.getHeight(), 0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				lightImage.startAnimation(reverseAnimation);
				mainLayout.startAnimation(reverseAnimation);
			}
		});
		reverseAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation anim) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation anim) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation anim) {
				lightImage.startAnimation(animation);
				mainLayout.startAnimation(animation);
			}
		});
		animation.setDuration(1000);
		reverseAnimation.setDuration(1000);
		// Starting the upward leg here begins the loop, and nothing in this class stops it.
		lightImage.startAnimation(animation);
		mainLayout.startAnimation(animation);

	}


}
