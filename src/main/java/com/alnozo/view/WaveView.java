/*
 * Draws a circle or square that holds two translucent sine-wave fills. Water height, wave height
 * and phase are fractions of the view. Each setter stores its value and calls invalidate(), so an
 * animator can drive the three ratios through their getters and setters and the view redraws each
 * frame. onDraw builds the shape path and clips both waves to it when showWave is on. It strokes
 * the same path as a border when the border width is above zero.
 */
package com.alnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A shape (circle or square) filled with water up to waterLevelRatio, its surface two sine waves
 * of amplitudeRatio height shifted by waveShiftRatio; WaveAnimator animates the three ratios.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private boolean showWave = false;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setColor(Color.argb(40, 255, 255, 255));
        frontPaint.setColor(Color.argb(60, 255, 255, 255));
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke width of zero means no border is drawn until setBorder gives a positive width.
        borderPaint.setStrokeWidth(0);
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        clipPath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            // The radius shrinks by the border width so the stroke stays inside the view. For
            // example, a 200x160 view with a 4-pixel border gets radius 80 - 4 = 76.
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - border, Path.Direction.CW);
        } else {
            clipPath.addRect(border, border, w - border, h - border, Path.Direction.CW);
        }
        if (showWave) {
            canvas.save();
            canvas.clipPath(clipPath);
            // The back wave runs a quarter period ahead of the front one, so their crests fall at
            // different x positions.
            drawWave(canvas, behindPaint, w, h, waveShiftRatio + 0.25f);
            drawWave(canvas, frontPaint, w, h, waveShiftRatio);
            canvas.restore();
        }
        if (border > 0) {
            canvas.drawPath(clipPath, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float shift) {
        // The level is measured down from the top. Ratio 0.5 on a 200-pixel-high view puts the
        // surface at y 100, and amplitude ratio 0.05 lets it swing 10 pixels either way.
        float level = h * (1f - waterLevelRatio);
        float amplitude = h * amplitudeRatio;
        wavePath.reset();
        // The path starts at the bottom-left corner, follows the surface every 4 pixels and closes
        // through the bottom-right corner, so the area below the surface is filled.
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // x/w + shift maps the width onto one full sine period, so a shift of 1.0 draws the
            // same wave as a shift of 0.
            double angle = 2 * Math.PI * ((double) x / w + shift);
            wavePath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
