/*
 * Fills a vertical bar from the bottom up in proportion to progress out of maxProgress, and
 * overlays a white band that fades in from the left. onDraw rebuilds the paints and rectangles on
 * every frame from the current size. setProgress stores values up to maxProgress and triggers a
 * redraw.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.privira.battery.AppStyles;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class PowerBoostProgressBar extends View {
    private float maxProgress = 100f;
    private float progress = 50f;
    private int color = Color.argb(120, 230, 30, 35);
    private float borderWidth = 4f;
    private float shimmerOffset = 0;

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are obtained and recycled at once with nothing read, so XML
        // attributes do not change the bar.
        getContext().obtainStyledAttributes(attrs, AppStyles.StyleableRes.CircleProgressBar).recycle();
        // Starts the shimmer band one band width (32 dp) to the left of the view's edge.
        shimmerOffset = -BatteryUtils.dpToPx(getContext(), 32);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();

        RectF backRect = new RectF(0, 0, h, w);
        Paint paintBack = new Paint();
        paintBack.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(backRect, BatteryUtils.dpToPx(getContext(), 8), BatteryUtils.dpToPx(getContext(), 8), paintBack);

        //下面以progress为单位进度画进度条位图
        Paint paint = new Paint();
        paint.setColor(BatteryUtils.getIntColor(getContext(), R.attr.icon_color_40));
        // The fill's top is (max - progress) * h / max. Example: with h 200 and progress 50, the
        // top is 100, so the bottom half is filled.
        RectF rect = new RectF(0, (maxProgress - progress) * h / maxProgress, w, h);
        canvas.drawRect(rect, paint);

        //画闪光位图
        RectF rectShader = new RectF(shimmerOffset, 0,
                shimmerOffset + BatteryUtils.dpToPx(getContext(), 32) >= (progress * h / maxProgress) ? (h * progress / maxProgress) : shimmerOffset + BatteryUtils.dpToPx(getContext(), 32), w);
        // The shimmer band's right edge is offset + 32 dp, capped at progress * h / max. Example:
        // with 32 dp = 64 px and offset -64, the edge is 0, which is below a cap of 100, so it
        // stays 0.
        int firstColor = Color.argb(0, 255, 255, 255);
        // The gradient runs from fully transparent white to white at 40 percent alpha across the
        // band.
        int endColor = Color.argb((int) (255 * 0.4),255, 255, 255);
        LinearGradient linearGradient = new LinearGradient(shimmerOffset, w,
                shimmerOffset + BatteryUtils.dpToPx(getContext(), 32) >= (progress * h / maxProgress) ? (h * progress / maxProgress) : shimmerOffset + BatteryUtils.dpToPx(getContext(), 32), w,
                firstColor, endColor,
                Shader.TileMode.CLAMP);
        Paint paintShader = new Paint();
        paintShader.setShader(linearGradient);
        canvas.drawRect(rectShader, paintShader);
    }

    public void setProgress(float progress) {
        // Values above maxProgress are ignored and the previous value stays; negative values are
        // accepted.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

}
