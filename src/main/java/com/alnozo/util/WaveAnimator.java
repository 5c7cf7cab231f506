/*
 * Animates a WaveView with three animators played together: a looping linear wave shift from 0 to
 * 1 every second, a ten-second decelerating water-level change from the given start to end ratio,
 * and an amplitude that swings between 0.0001 and 0.05 over six seconds and back forever. The
 * constructor builds the set, so startAnimation, which turns the wave on before starting it, can
 * follow at once. Update listeners go on the water-level animator only, the one animator here that
 * ends.
 */
package com.alnozo.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.alnozo.view.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {
	private WaveView waveView;
	private AnimatorSet animatorSet;
	private ObjectAnimator waterLevelAnim;
	private ValueAnimator.AnimatorUpdateListener updateListener;

	public WaveAnimator(final WaveView waveView,
			final float startLevel, final float endLevel) {
		this.waveView = waveView;
		createAnimators(startLevel, endLevel);
	}

	public void startAnimation() {
		this.waveView.setShowWave(true);
		if (this.animatorSet != null) {
			this.animatorSet.start();
		}
	}

	public void createAnimators(final float startLevel, final float endLevel) {
		final List<Animator> animators = new ArrayList<Animator>();

		// ObjectAnimator calls the view's setter by property name, so these strings must match
		// setters on WaveView.
		ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(this.waveView,
				"waveShiftRatio", 0f, 1f);
		waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
		waveShiftAnim.setDuration(1000);
		waveShiftAnim.setInterpolator(new LinearInterpolator());
		animators.add(waveShiftAnim);

		waterLevelAnim = ObjectAnimator.ofFloat(this.waveView,
				"waterLevelRatio", startLevel, endLevel);
		waterLevelAnim.setDuration(10000);
		waterLevelAnim.setInterpolator(new DecelerateInterpolator());
		animators.add(waterLevelAnim);

		// This is null on the constructor's call; on a later call it carries an earlier listener
		// over to the new water-level animator.
		if (this.updateListener != null) {
			waterLevelAnim.addUpdateListener(this.updateListener);
		}

		ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(this.waveView,
				"amplitudeRatio", 0.0001f, 0.05f);
		amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
		amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
		amplitudeAnim.setDuration(6000);
		amplitudeAnim.setInterpolator(new LinearInterpolator());
		animators.add(amplitudeAnim);

		this.animatorSet = new AnimatorSet();
		this.animatorSet.playTogether(animators);
	}

	public void setUpdateListener(
			final ValueAnimator.AnimatorUpdateListener updateListener) {
		this.updateListener = updateListener;
		// The animators already exist, so the listener goes onto the water level one now.
		this.waterLevelAnim.addUpdateListener(updateListener);
	}
}
