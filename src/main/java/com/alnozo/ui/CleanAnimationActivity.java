/*
 * Plays a six-second cleaning animation, then shows a success message and an OK button that closes
 * the screen. Each of the three ring images alternates between two rotation animations. When one
 * ends, onAnimationEnd starts its partner on the same image, so each ring keeps spinning with no
 * repeat setting. Meanwhile a CountDownTimer updates a number on screen about every 41 ms. When it
 * finishes, the rings' layout is hidden, the icon and title zoom in, and the tick and OK button
 * appear.
 */
package com.alnozo.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnozo.cleanify.R;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewAppName;
import com.alnozo.widget.TextViewRobotoRegular;

public class CleanAnimationActivity extends AppCompatActivity implements Animation.AnimationListener{
    private Animation rotateA,rotateB,rotateC,rotateD,rotateE,rotateF;
    private ImageView imageOne,imageTwo,imageThree;
    private TextViewAppName sizeText;
    private RelativeLayout rootLayout;
    private TextViewRobotoRegular titleText;
    private ImageView iconView;
    private Button okButton;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clean_animation);
        // The status bar colour is set only on Lollipop and later.
        if(AppUtils.isLollipop())
        {
            // set the color
            AppUtils.setStatusBarColor(this, AppUtils.getColor(this, R.color.toolbar));
        }
        sizeText = (TextViewAppName) findViewById(R.id.size);
        imageOne = (ImageView)findViewById(R.id.outer) ;
        imageTwo = (ImageView)findViewById(R.id.middle) ;
        imageThree = (ImageView)findViewById(R.id.inner) ;
        rootLayout = (RelativeLayout)findViewById(R.id.rootLayout) ;
        iconView=(ImageView)findViewById(R.id.icon);
        titleText =(TextViewRobotoRegular) findViewById(R.id.title) ;
        okButton=(Button)findViewById(R.id.btnOk) ;
        // Six separate Animation objects come from two resources. Each ring therefore has its own
        // pair, and onAnimationEnd can tell by object identity which ring an ended animation
        // belongs to.
        rotateA = AnimationUtils.loadAnimation(this,R.anim.rotate3);
        rotateB = AnimationUtils.loadAnimation(this,R.anim.rotate4);
        rotateC = AnimationUtils.loadAnimation(this,R.anim.rotate4);
        rotateD = AnimationUtils.loadAnimation(this,R.anim.rotate3);
        rotateE = AnimationUtils.loadAnimation(this,R.anim.rotate3);
        rotateF = AnimationUtils.loadAnimation(this,R.anim.rotate4);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageOne.startAnimation(rotateA);
        imageTwo.startAnimation(rotateC);
        imageThree.startAnimation(rotateE);

        // Every animation reports to this activity, which drives the alternation in
        // onAnimationEnd.
        rotateA.setAnimationListener(this);
        rotateB.setAnimationListener(this);
        rotateC.setAnimationListener(this);
        rotateD.setAnimationListener(this);
        rotateE.setAnimationListener(this);
        rotateF.setAnimationListener(this);

        // The timer runs 6000 ms in total and ticks about every 41 ms.
        new CountDownTimer(6000, 41) {

            public void onTick(long millisUntilFinished) {
                // Scales the remaining time onto 0 to 146: 6000 ms left shows 146 and 3000 ms
                // shows 73. The cast truncates, so the number counts down toward 0.
                long counterValue = (long) (millisUntilFinished / 6000.0f * 146);
                sizeText.setText(""+counterValue);
                Log.e("....",""+counterValue);
            }

            public void onFinish() {
                rootLayout.setVisibility(View.GONE);
                // One zoom Animation instance is started on both views so they scale in together.
                Animation zoom = AnimationUtils.loadAnimation(CleanAnimationActivity.this, R.anim.zoom_in_to_1);
                iconView.startAnimation(zoom);
                titleText.startAnimation(zoom);
                // The size in the message is a constant passed to formatSize.
                titleText.setText(getString(R.string.cleaned_success)+" "+ StorageHelper.formatSize(1456456L));
                iconView.setImageResource(R.drawable.tick);
                okButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Identity picks the ring: A and B alternate on the outer image, C and D on the middle,
        // and E and F on the inner.
        if(animation == rotateA){
            imageOne.startAnimation(rotateB);
        }else if(animation == rotateB){
            imageOne.startAnimation(rotateA);
        }else if(animation == rotateC){
            imageTwo.startAnimation(rotateD);
        }else if(animation == rotateD){
            imageTwo.startAnimation(rotateC);
        }else if(animation == rotateE){
            imageThree.startAnimation(rotateF);
        }else if(animation == rotateF){
            imageThree.startAnimation(rotateE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
