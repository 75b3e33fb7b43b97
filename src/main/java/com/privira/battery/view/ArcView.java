/*
 * Draws a gauge as two arcs on the same bounds. The first is a translucent dark track spanning
 * totalSweep from startAngle; the second is a white arc of progressSweep drawn on top. The angles
 * come from styled attributes, and setValues turns a 0 to 100 value into the progress sweep.
 */
package com.privira.battery.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privira.battery.AppStyles;
import com.privira.battery.R;

/**
 * Arc View,It can define its arc start angle and sweep angle.
 *
 * <ul>
 * <li>it can define arc start angle.</li>
 * <li>it can define arc sweep angle.</li>
 * </ul>
 *
 */
public class ArcView extends View {
    private float startAngle = 150f;
    private float totalSweep = 240f;
    private float progressSweep = 0f;
    private float strokeWidth = 6f;
    private RectF arcBounds = new RectF();
    private Paint paint;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AppStyles.StyleableRes.ArcView);
        // Attribute index 1 is the start angle and index 0 the full sweep. With the defaults 150
        // and 240 the arc ends at 390, that is 30 degrees, which leaves the 120-degree gap centred
        // on the bottom.
        startAngle = styledAttributes.getFloat(1, 150f);
        totalSweep = styledAttributes.getFloat(0, 240f);
        styledAttributes.recycle();
    }


    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(strokeWidth));
    }

    private void drawArcs(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Uses the larger side, so the square can extend past the shorter side.
        int size = width < height ? height : width;

        // Inset by strokeWidth * 1.5 = 9 pixels, using the dp value without density conversion.
        arcBounds.set(strokeWidth * 1.5f, strokeWidth * 1.5f, size - strokeWidth * 1.5f, size - strokeWidth * 1.5f);
        canvas.drawArc(arcBounds, startAngle, totalSweep, false, paint);
        // The paint stays white after this call, which is why onDraw sets the track color again
        // before every draw.
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawArc(arcBounds, startAngle, progressSweep, false, paint);
    }


    public float dp2px(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return dp * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#38000000"));
        drawArcs(canvas);
    }

    public void setValues(int values) {
        if (values > 100) values = 100;
        // Example: 60 gives 0.6 * 240 = 144 degrees of progress sweep.
        float percent = values / 100.0f;
        this.progressSweep = percent * totalSweep;

        invalidate();
    }

}
