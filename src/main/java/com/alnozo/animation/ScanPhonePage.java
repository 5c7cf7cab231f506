/*
 * Shows a scanning overlay. initViews looks up the name text, the light image and the main layout,
 * so setName needs initViews to have run. startAnimation moves the light and the layout up and
 * back in step without end. fadeOut shrinks and fades the root over 500 ms, then removes the
 * window.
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

public class ScanPhonePage extends OverlayWindow {

    private RelativeLayout rootView;
    private ImageView lightImage;
    private TextViewRobotoRegular nameText;
    private LinearLayout mainLayout;

    public ScanPhonePage(Service service, int layoutId) {
        super(service, layoutId);
    }

    public void initViews() {
        rootView = (RelativeLayout) getOverlayView();
        nameText = (TextViewRobotoRegular) rootView.findViewById(R.id.name);
        lightImage = (ImageView) rootView.findViewById(R.id.light);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.layout_main);
    }

    public void setName (String name){
        nameText.setText(name);
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        // The bitmap is decoded only to read its height. The layout moves up by 1.1 × that height,
        // so a 200 px image gives 220 px of travel.
        Bitmap bmpScan = BitmapFactory.decodeResource(getService().getResources(), R.drawable.scan_phone);
        final TranslateAnimation animation = new TranslateAnimation(
                0, 0, 0, -bmpScan.getHeight() * 1.1f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(animationDuration);
        // One Animation instance drives both views, so they move in step.
        lightImage.startAnimation(animation);
        mainLayout.startAnimation(animation);
    }

    /**
     * True only when the window manager exists and the root view is shown.
     */
    public boolean isVisibleOnScreen() {
        return getWindowManager() != null && rootView.isShown();
    }

    public void fadeOut (){
        LinearLayout bgLayout = (LinearLayout) rootView.findViewById(R.id.root);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);
        ScaleAnimation zoomOut = new ScaleAnimation(
                1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        zoomOut.setDuration(500);
        animationSet.addAnimation(zoomOut);
        animationSet.addAnimation(fadeOut);
        bgLayout.startAnimation(animationSet);
        // dismiss is delayed by the same 500 ms as the zoom and fade, so the window is removed
        // once they end.
        bgLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }
}
