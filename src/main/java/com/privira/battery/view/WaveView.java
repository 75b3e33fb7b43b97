/*
 * Renders a fill gauge. Each frame clips to a centred circle (in CIRCLE mode), paints a behind
 * wave and a front wave as filled paths, then strokes an optional border outside the clip. Every
 * setter stores its value and invalidates, so animators calling setWaveShiftRatio and
 * setAmplitudeRatio redraw the view on each frame. Level, shift and amplitude are ratios of the
 * view's size, so the drawing scales with the layout.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water-level gauge: two sine waves filled up to the level ratio, clipped to a circle or square.
 * WaveHelper animates the shift (flow) and amplitude.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    /**
     * This is the fraction of the height that is filled. At 0.5 the still-water line is halfway
     * down; at 1 it is at the top.
     */
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio = 0f;
    /**
     * This is the peak deviation as a fraction of the view height, not the width. At 200 px high,
     * 0.05 gives crests 10 px above and below the level.
     */
    private float amplitudeRatio = 0.05f;
    private int frontWaveColor = Color.parseColor("#28FFFFFF");
    private int behindWaveColor = Color.parseColor("#3CFFFFFF");
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * It stays null until setBorder is called. onDraw skips the border while it is null or its
     * stroke width is 0.
     */
    private Paint borderPaint;
    private final Path path = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int frontWaveColor, int behindWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f;
        // The save and restore around the clip let the border below be drawn without the circular
        // clip.
        canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            path.reset();
            path.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // The behind wave runs a quarter period ahead of the front one.
        drawWave(canvas, width, height, behindWaveColor, waveShiftRatio + 0.25f);
        drawWave(canvas, width, height, frontWaveColor, waveShiftRatio);
        canvas.restore();
        if (borderPaint != null && borderPaint.getStrokeWidth() > 0) {
            float inset = borderPaint.getStrokeWidth() / 2f;
            if (shapeType == ShapeType.CIRCLE) {
                canvas.drawCircle(width / 2f, height / 2f, radius - inset, borderPaint);
            } else {
                canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, int width, int height, int color, float shift) {
        // This is the y of the still-water line, measured from the top: at height 200 and ratio
        // 0.3 it is 140.
        float level = height * (1 - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        path.reset();
        // Starting at the bottom-left corner and ending at the bottom-right means closing the path
        // fills everything under the curve.
        path.moveTo(0, height);
        // The loop samples every 4 px, and one full sine period spans the width. The shift adds to
        // the phase, so a shift of 0.25 offsets the wave by a quarter of the width. x reaches
        // width exactly only when width is a multiple of 4; the lineTo after the loop covers the
        // rest.
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / width + shift)));
        }
        path.lineTo(width, height);
        path.close();
        wavePaint.setColor(color);
        canvas.drawPath(path, wavePaint);
    }
}
