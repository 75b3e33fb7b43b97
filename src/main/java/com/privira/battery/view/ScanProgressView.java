/*
 * Draws a circular progress ring: a full background circle with an arc on top that starts at 12
 * o'clock and sweeps clockwise. setProgress clamps the value to 0..100 and redraws, and
 * onSizeChanged fits the arc bounds to the view.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privira.battery.util.BatteryUtils;

public class ScanProgressView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;

    private float progress = 0;

    private RectF arcBounds;

    private int strokeWidth;

    public ScanProgressView(Context context) {
        super(context);
        initPaints();
    }

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScanProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // Both paints use a stroke 8 dp wide; the same value also insets the arc bounds.
        strokeWidth = BatteryUtils.dpToPx(getContext(), 8);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(0xffccd5f2);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xff5181ff);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        // Round caps give the arc's ends rounded tips.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        arcBounds = new RectF();
    }

    /**
     * The arc starts at -90 degrees, the top of the circle, and sweeps progress * 3.6 degrees; for
     * example, 25 gives 90 degrees and 100 gives a full circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Background
        canvas.drawArc(arcBounds, -90, 360, false, backgroundPaint);
        // Progress
        canvas.drawArc(arcBounds, -90, progress * 3.6f, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by the full stroke width keeps the stroke, which is centred on the path,
        // inside the view with half a width to spare.
        arcBounds.set(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped rather than rejected; for example, 130 becomes 100 and
        // -5 becomes 0.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }
}
