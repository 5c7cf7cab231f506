/*
 * Draws a gauge as a thick, round-capped arc that is open at the bottom: a faint full track, then
 * an arc whose sweep is progress/max of 270 degrees. The whole-number percentage is centred, with
 * an optional smaller text below it. setProgress clamps to 0..max, and every setter calls
 * invalidate() so the next onDraw reads the new state. Nothing in the class changes max from 100.
 */
package com.alnozo.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge: a 270 degree track that fills with progress out of max, the percentage in the middle
 * and, when set, an extra text under it.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int progress = 0;
    private int max = 100;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = 0x55FFFFFF;
    private boolean hasExtra = false;
    private String textExtra = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6 dp scaled by screen density, for example 18 pixels at density 3.
        arcPaint.setStrokeWidth(6 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    /** Values above max are held at max, below zero at zero. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
        invalidate();
    }

    public void setTextExtra(String textExtra) {
        this.textExtra = textExtra;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        // The arc's box is the largest centred square, pulled in by half the stroke so the thick
        // line is not cut off at the view's edges.
        rect.set(left, top, left + size - stroke, top + size - stroke);

        // Canvas angles run clockwise from the 3 o'clock position. Starting at 270 - 135 = 135
        // degrees puts the track's start at the lower left, and its 270-degree sweep ends at the
        // lower right.
        float startAngle = 270 - ARC_ANGLE / 2;
        // Progress 60 of 100 sweeps 0.6 × 270 = 162 degrees.
        float finishedSweep = progress / (float) max * ARC_ANGLE;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, startAngle, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(rect, startAngle, finishedSweep, false, arcPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        textPaint.setTextSize(size / 4);
        // Integer division rounds the percentage down. The baseline drops by a third of the text
        // size so the digits sit near the vertical centre.
        canvas.drawText(progress * 100 / max + "%", cx, cy + textPaint.getTextSize() / 3, textPaint);
        if (hasExtra && textExtra != null) {
            textPaint.setTextSize(size / 12);
            canvas.drawText(textExtra, cx, cy + size / 4, textPaint);
        }
    }
}
