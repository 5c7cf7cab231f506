/*
 * Shows the RAM-clean result overlay. initViews looks up the views and wires the OK, rate and home
 * actions, and the caller sets ramAmount before startAnimation. startAnimation picks a colour tier
 * from ramAmount and starts a circular wave whose level is the share of memory in use, copying
 * that level into the trash-water view. It also counts the formatted amount down over six seconds,
 * then swaps the counter for the tick, the message and the action buttons. startAnimation and
 * dismissPage use the views assigned in initViews, so initViews has to run first.
 */
package com.alnozo.animation;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnozo.cleanify.R;
import com.alnozo.model.LabeledValue;
import com.alnozo.ui.Main;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.util.ViewFader;
import com.alnozo.util.WaveAnimator;
import com.alnozo.view.RecycleWaterLayout;
import com.alnozo.view.WaveView;
import com.alnozo.widget.TextViewRobotoLight;
import com.alnozo.widget.TextViewRobotoRegular;
import com.alnozo.widget.circleprogress.DimenUtils;

import java.text.DecimalFormat;
import java.util.TimerTask;

public class RamCleanPage extends OverlayWindow {
    /**
     * Set inside the posted task from ramAmount; its weight drives the countdown tick rate and
     * value, and its label is the unit text shown next to the counter.
     */
    LabeledValue result;
    private int borderWidth = 2;
    private WaveView waveView;
    private float waveStart = 0f;
    private float waveStep = 0.01f;
    private WaveAnimator waveAnimator;
    /**
     * Picks the colour tier at the 100 and 300 thresholds, sets the countdown value and is the
     * amount shown in the final message.
     */
    private long ramAmount;
    private PageListener listener;
    private RelativeLayout rootView;
    private RelativeLayout contentRoot;
    private LinearLayout messageLayout;
    private LinearLayout cleanedRamLayout;
    private TextViewRobotoRegular ramCleanedText;
    private TextViewRobotoRegular counterText;
    private TextViewRobotoRegular typeText;
    private TextViewRobotoLight cleaningText;
    private ImageView tickIcon;
    private LinearLayout rateLayout;
    private LinearLayout counterLayout;
    private int waterColor;

    private RecycleWaterLayout trashWater;
    private int waveSize;
    private LinearLayout homeLayout;
    private long availableRam;
    private long freeRam;
    private long totalRam;
    private ImageView colorView;
    private int levelColor;

    public RamCleanPage(Service service, int layoutId) {
        super(service, layoutId);
    }

    public void initViews() {
        rootView = (RelativeLayout) getOverlayView();
        contentRoot = (RelativeLayout) rootView.findViewById(R.id.root);
        tickIcon = (ImageView) rootView.findViewById(R.id.tick);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.mesage);
        cleanedRamLayout = (LinearLayout) rootView.findViewById(R.id.cleanedRam);
        colorView = (ImageView) rootView.findViewById(R.id.color_main);
        ramCleanedText = (TextViewRobotoRegular) rootView.findViewById(R.id.ramCleaned);
        counterText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvCounter);
        typeText = (TextViewRobotoRegular) rootView.findViewById(R.id.type);
        trashWater = (RecycleWaterLayout) rootView.findViewById(R.id.trash);
        cleaningText = (TextViewRobotoLight) rootView.findViewById(R.id.tvCleaning);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.rate);
        homeLayout = (LinearLayout) rootView.findViewById(com.wang.avi.R.id.home);
        Button okButton = (Button) rootView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPage();

            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.rateApp(getService());

                dismissPage();
            }
        });
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getService(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dismissPage();
                getService().startActivity(intent);
            }
        });
        counterLayout = (LinearLayout) rootView.findViewById(R.id.counter);
        waveView = (WaveView) rootView.findViewById(R.id.wave);
        // 200 dp in pixels serves as both the trash view's width and the scale for the wave's
        // level ratio in the update listener, so the water height follows the wave.
        waveSize = (int) DimenUtils.dpToPx(getService().getResources(), 200);
        trashWater.setWidth(waveSize);


        // 6000 ms is the same span as the countdown and the delayed reveal of the result, so all
        // three finish together.
        trashWater.setDuration(6000);
        trashWater.setCount_trash(10);
        // The starting water height of 180 dp only lasts until the first wave update, which
        // replaces it with ratio × waveSize.
        int size = (int) DimenUtils.dpToPx(getService().getResources(), 180);
        trashWater.setHeight_water(size);
        trashWater.setup();

    }

    public void setRamAmount(long amount) {
        ramAmount = amount;
    }

    public void setListener(PageListener pageListener) {
        listener = pageListener;
    }

    /**
     * dismiss is posted with the same 200 ms as the fade, so the window is removed only after the
     * content has faded out.
     */
    public void dismissPage() {
        ViewFader.fadeOut(contentRoot, 200);
        contentRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);

    }

    public void startAnimation() {
        super.startAnimation();
        // Three tiers: up to 100 is low, 101 to 299 is middle, and 300 or more is high. For
        // example, 250 takes ram_100_300 and 300 takes ram_hight_300.
        if (ramAmount <= 100) {
            levelColor = getService().getResources().getColor(R.color.ram_low_100);
        } else {
            if (100 < ramAmount && ramAmount < 300)
                levelColor = getService().getResources().getColor(R.color.ram_100_300);
            else
                levelColor = getService().getResources().getColor(R.color.ram_hight_300);
        }
        colorView.setBackgroundColor(levelColor);

        // The animator starts at level 0 and moves in steps of 0.01; its animators are only
        // created later, in the posted task.
        waveAnimator = new WaveAnimator(waveView, waveStart, waveStep);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setBorder(borderWidth, getService().getResources().getColor(R.color.green));

        totalRam = AppUtils.getTotalMemory(getService());
        trashWater.start();

        // The TimerTask serves only as a Runnable. post runs it on the UI thread's queue, so the
        // wave and timer setup below happens on that thread.
        waveView.post(new TimerTask() {

            @Override
            public void run() {

                waveView.setWaveColor(
                        getService().getResources().getColor(R.color.water),
                        getService().getResources().getColor(
                                R.color.water2));
                waterColor = getService().getResources().getColor(
                        R.color.water);
                waveView.setBorder(borderWidth, waterColor);
                freeRam = AppUtils.getAvailableMemory(getService());
                // The ratio is the used share of memory. For example, total 4000 and free 1000
                // give (4000 − 1000) / 4000 = 0.75 as the target wave level.
                float ratio = (float) (totalRam - freeRam) / totalRam;

                availableRam = AppUtils.getAvailableMemory(getService());
                waveAnimator
                        .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Turns the animated level into pixels. For example, 0.75 × a 600
                                // px waveSize gives a water height of 450 px, and the trash view
                                // is redrawn at each step.
                                float height = (float) animation.getAnimatedValue("waterLevelRatio") * waveSize;
                                trashWater.setHeight_water((int) height);
                                trashWater.invalidate();
                            }
                        });
                waveAnimator .createAnimators(ratio, waveStep);
                waveAnimator.startAnimation();


                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                result = StorageHelper.formatSizeValue(ramAmount);
                try {
                    // The tick interval is 6000 / weight ms, so weight 300 ticks every 20 ms. A
                    // weight under 1 truncates to 0 and throws ArithmeticException, which the
                    // empty catch swallows, so no countdown runs.
                    CountDownTimer counter = new CountDownTimer(6000, 6000 / (long) result.weight) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Scales the remaining time to the weight. With 3000 ms left and
                            // weight 300, the value is 3000 / 6000 × 300 = 150, counting down
                            // toward 0.
                            long counterValue = (long) (1f * millisUntilFinished / 6000.0f * result.weight);
                            counterText.setText("" + counterValue);
                            typeText.setText(result.label);

                            Log.e("....", ""+counterValue);
                        }

                        @Override
                        public void onFinish() {
                            counterLayout.setVisibility(View.GONE);
                        }
                    };
                    counter.start();
                } catch (Exception ex) {
                }

                // Runs 6000 ms after the task, matching the countdown, to replace the in-progress
                // views with the result.
                waveView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Animation inAnim = AnimationUtils.loadAnimation(
                                getService(), R.anim.popup_in);
                        // Posted so that the tick is made visible and animated on a later pass of
                        // the UI queue.
                        tickIcon.post(new Runnable() {

                            @Override
                            public void run() {
                                tickIcon.setVisibility(View.VISIBLE);
                                tickIcon.startAnimation(inAnim);
                            }
                        });
                        messageLayout.setVisibility(View.VISIBLE);
                        ramCleanedText.setText(StorageHelper.formatSize(ramAmount) + "");
                        // Hides the counter here too, because onFinish may not have run yet or the
                        // timer may never have started.
                        counterLayout.setVisibility(View.GONE);
                        cleaningText.setVisibility(View.GONE);
                        LinearLayout actionLayout = (LinearLayout) rootView.findViewById(R.id.action);
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                }, 6000);

                // Fades from the tier colour to the low-tier colour over 5000 ms. setBackground is
                // used from API 16 up and the older setBackgroundDrawable below that.
                ColorDrawable[] colors = {new ColorDrawable(levelColor),new ColorDrawable(getService().getResources().getColor(R.color.ram_low_100))};
                TransitionDrawable trans = new TransitionDrawable(colors);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    colorView.setBackground(trans);
                else colorView.setBackgroundDrawable(trans);
                trans.startTransition(5000);

            }
        });

    }

    public interface PageListener {
    }
}
