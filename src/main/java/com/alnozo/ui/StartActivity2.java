package com.alnozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.alnozo.cleanify.R;

/**
 * Splash screen: the title fades in over 500 ms, then after a further 200 ms Main opens, or the
 * first-run screen while not_first is unset. The next screen appears about 700 ms after start.
 */
public class StartActivity2 extends Activity {
    private LinearLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start2);
        titleLayout = (LinearLayout) findViewById(com.wang.avi.R.id.title);
        // Fade in the title, then open the main or first-run screen
        AlphaAnimation alpha = new AlphaAnimation(0,1);
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean notFirst = PreferenceManager.getDefaultSharedPreferences(StartActivity2.this).getBoolean("not_first", false);
                        startActivity(new Intent(StartActivity2.this, notFirst ? Main.class : StartActivity.class));
                        // Finishing here keeps the back button from returning to the splash.
                        finish();
                    }
                },200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        titleLayout.startAnimation(alpha);

    }
}
