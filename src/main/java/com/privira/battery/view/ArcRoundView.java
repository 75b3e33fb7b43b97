/*
 * Shows a progress value as a single arc. initView sets up the paints, and onSizeChanged computes
 * the arc's bounding square from the width. The setters store a new progress or color and request
 * a redraw. onDraw strokes only the progress arc, which starts at the top (270 degrees) and runs
 * counterclockwise because its sweep is negated. setProgressByPost uses postInvalidate, which
 * Android allows from a non-UI thread.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privira.battery.AppStyles;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

/**
 * 圆弧进度视图
 */
public class ArcRoundView extends View {
    /**
     * Degrees of arc to draw, derived as progress / maxProgress * 360.
     */
    private float sweepAngle = 0;
    private float progress = 0;
    private Paint mainPaint, progressPaint, bgCirclePaint;
    private float maxProgress = 100f;
    private String progressText;
    private float radius, arcRadius;
    RectF arcRect, outlineRect;
    private int viewWidth;
    private int viewHeight;

    private Context context;

    public ArcRoundView(Context context) {
        super(context);
        initView(context, null);
    }

    public ArcRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ArcRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        this.context = context;
        context.obtainStyledAttributes(attrs, AppStyles.StyleableRes.ArcDisplay);
        //设置主画笔
        mainPaint = new Paint();
        mainPaint.setColor(BatteryUtils.getIntColor(context, R.attr.main_color));
        mainPaint.setAntiAlias(true);

        //设置进度画笔
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.progress_green));
        // 4 dp converted to pixels; onSizeChanged subtracts this width so the stroke stays inside
        // the view.
        progressPaint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 4));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        //设置背景圆的画笔
        bgCirclePaint = new Paint();
        // One pixel wider than the progress stroke.
        bgCirclePaint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 4) + 1);
        bgCirclePaint.setStyle(Paint.Style.STROKE);
        bgCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: progress 25 gives sweepAngle 90, so the arc runs from 270 (12 o'clock) back to
        // 180 (9 o'clock).
        canvas.drawArc(arcRect, 270, -sweepAngle, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        radius = w / 2;
        // Integer division on w. Example: w = 200 with an 8 px stroke gives arcRadius 100 - 8 - 1
        // = 91.
        arcRadius = w / 2 - progressPaint.getStrokeWidth() - 1;


        viewHeight = h;
        // Both axes are centred on viewWidth / 2, so the square ignores the height. With the
        // numbers above the rect spans 5 to 195, and the 8 px stroke centred on it covers 1 to
        // 199.
        arcRect = new RectF(
                viewWidth / 2 - arcRadius - progressPaint.getStrokeWidth() / 2,
                viewWidth / 2 - arcRadius - progressPaint.getStrokeWidth() / 2,
                viewWidth / 2 + arcRadius + progressPaint.getStrokeWidth() / 2,
                viewWidth / 2 + arcRadius + progressPaint.getStrokeWidth() / 2);
        // One pixel larger than arcRect on every side.
        outlineRect = new RectF(
                viewWidth / 2 - arcRadius - progressPaint.getStrokeWidth() / 2 - 1,
                viewWidth / 2 - arcRadius - progressPaint.getStrokeWidth() / 2 - 1,
                viewWidth / 2 + arcRadius + progressPaint.getStrokeWidth() / 2 + 1,
                viewWidth / 2 + arcRadius + progressPaint.getStrokeWidth() / 2 + 1);
    }

    /**
     * 设置背景圆圈的颜色
     */
    public void setBgCircleColor(int color) {
        bgCirclePaint.setColor(color);
        invalidate();
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress < 0 ? 0 : progress > 100 ? 100 : progress;
        // With maxProgress 100, a progress of 50 gives a sweep of 180 degrees.
        sweepAngle = (float) ((progress / maxProgress) * 360.0);
        progressText = context.getString(R.string.percent_s, String.valueOf(progress));
        invalidate();
    }

    public void setProgressByPost(int progress) {
        this.progress = progress < 0 ? 0 : progress > 100 ? 100 : progress;
        sweepAngle = (float) ((progress / maxProgress) * 360.0);
        progressText = context.getString(R.string.percent_s, String.valueOf(progress));
        postInvalidate();
    }

    /**
     * 设置进度圈的颜色
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }
}
