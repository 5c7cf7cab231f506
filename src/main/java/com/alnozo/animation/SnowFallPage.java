/*
 * Plays a snow-fall overlay. startAnimation fades one image out and drops another from above the
 * screen to its bottom over 6 s. When the drop ends, both images hide, a tick zooms in over 200
 * ms, and 1.5 s later the background fades over 500 ms before dismiss. Unless hot mode is set, the
 * background also shifts from the hot colour to the normal colour over the same 6 s. The flag is
 * read only in startAnimation, so setHotMode must come first.
 */
package com.alnozo.animation;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnozo.cleanify.R;
import com.alnozo.util.ViewFader;

public class SnowFallPage extends OverlayWindow {
    private RelativeLayout rootView;
    private ImageView snowImage1;
    private ImageView snowImage2;
    private RelativeLayout tickLayout;
    private RelativeLayout bgLayout;
    /**
     * False by default, which lets the hot-to-normal background transition run.
     */
    private boolean hotMode = false;

    public SnowFallPage(Service service, int layoutId) {
        super(service, layoutId);
    }

    public void initViews() {
        rootView = (RelativeLayout) getOverlayView();
        snowImage1 = (ImageView) rootView.findViewById(R.id.img1);
        snowImage2 = (ImageView) rootView.findViewById(R.id.img2);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.root);
        tickLayout = (RelativeLayout) rootView.findViewById(R.id.tick);
    }

    public void setHotMode (boolean isHotMode){
        hotMode = isHotMode;
    }

    @Override
    public void startAnimation() {
        super.startAnimation();

        final AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        Bitmap bmpFall = BitmapFactory.decodeResource(getService().getResources(), R.drawable.fall_snow2);
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Starts a full bitmap height above the view and ends at the screen height, so the image
        // crosses the whole screen.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -bmpFall.getHeight(), screenHeight);
        alphaAnim.setDuration(6000);
        translateAnim.setDuration(6000);
        snowImage1.startAnimation(alphaAnim);
        snowImage2.startAnimation(translateAnim);
        // Setting the listener right after startAnimation still works, because the animation only
        // advances during later draw passes, where onAnimationEnd is reported.
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                snowImage2.setVisibility(View.GONE);
                snowImage1.setVisibility(View.GONE);

                tickLayout.setVisibility(View.VISIBLE);

                // Grows from 20% to full size around the view's centre.
                ScaleAnimation tickAnim = new ScaleAnimation(
                        0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                tickAnim.setDuration(200);

                tickLayout.startAnimation(tickAnim);
                tickAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Keeps the tick on screen for 1500 ms before the background fades.
                        tickLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewFader.fadeOut(bgLayout, 500);
                                // dismiss waits the same 500 ms as the fade, so the window
                                // disappears only after it.
                                bgLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }, 500);
                            }
                        }, 1500);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Runs only in normal mode, fading the background from the hot colour to the normal colour
        // over the same 6000 ms as the snow.
        if (!hotMode) {
            ColorDrawable[] colors = {new ColorDrawable(getService().getResources().getColor(R.color.bg_temp_so_hot)), new ColorDrawable(getService().getResources().getColor(R.color.bg_temp_normal))};
            TransitionDrawable trans = new TransitionDrawable(colors);
            bgLayout.setBackgroundDrawable(trans);
            trans.startTransition(6000);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
