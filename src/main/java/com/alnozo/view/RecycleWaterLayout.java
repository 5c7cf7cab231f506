/*
 * Animates coloured squares that fall from above the layout to a water line, then sink to the
 * bottom while they fade out. The setters only store width, total duration, piece count and water
 * height. setup() must run after them to build the pieces from width and count. start() then
 * animates whatever setup() built, staggering the pieces across the duration.
 */
package com.alnozo.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Trash pieces that drop from the top and sink into water of the given height at the bottom, one
 * after another over the given duration.
 */
public class RecycleWaterLayout extends FrameLayout {

    private int width;
    private long duration = 6000;
    private int countTrash = 10;
    private int heightWater;
    private final List<View> trashViews = new ArrayList<View>();
    private final Random random = new Random();

    public RecycleWaterLayout(Context context) {
        this(context, null);
    }

    public RecycleWaterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCount_trash(int count) {
        this.countTrash = count;
    }

    /** Height of the water in pixels, measured from the bottom. */
    public void setHeight_water(int height) {
        this.heightWater = height;
    }

    /** Builds the trash pieces, spread across the width above the top edge. */
    public void setup() {
        removeAllViews();
        trashViews.clear();
        // Each piece is a twelfth of the width and at least 1 pixel, so a width of 600 gives
        // 50-pixel squares.
        int size = Math.max(width / 12, 1);
        for (int i = 0; i < countTrash; i++) {
            View trash = new View(getContext());
            trash.setBackgroundColor(Color.argb(200, 120 + random.nextInt(100), 90 + random.nextInt(80), 60));
            LayoutParams params = new LayoutParams(size, size);
            // The max keeps the bound of nextInt positive when width is no larger than size, since
            // nextInt throws on a bound of zero or less.
            params.leftMargin = random.nextInt(Math.max(width - size, 1));
            // Starting one size above the top keeps the piece out of view until its fall begins.
            trash.setTranslationY(-size);
            addView(trash, params);
            trashViews.add(trash);
        }
    }

    /** Drops each piece in turn; it fades out as it sinks below the water line. */
    public void start() {
        int count = trashViews.size();
        if (count == 0) {
            return;
        }
        // The fall takes one step, and the sink and fade take another. With 6000 ms and 10 pieces,
        // a step is 600 ms.
        long step = duration / count;
        // Before layout the height is 0, so the width is used as the bottom.
        int bottom = getHeight() > 0 ? getHeight() : width;
        for (int i = 0; i < count; i++) {
            View trash = trashViews.get(i);
            float surface = Math.max(bottom - heightWater, 0);
            ObjectAnimator fall = ObjectAnimator.ofFloat(trash, "translationY", -trash.getLayoutParams().height, surface);
            fall.setDuration(step);
            ObjectAnimator sink = ObjectAnimator.ofFloat(trash, "translationY", surface, bottom);
            sink.setDuration(step);
            ObjectAnimator fade = ObjectAnimator.ofFloat(trash, "alpha", 1f, 0f);
            fade.setDuration(step);
            AnimatorSet set = new AnimatorSet();
            set.play(fall).before(sink);
            set.play(sink).with(fade);
            // Delays grow by half a step per piece, so pieces overlap: with 600 ms steps, piece 3
            // starts at 900 ms.
            set.setStartDelay(step * i / 2);
            set.start();
        }
    }
}
