/*
 * Fills the whole view with an oval in one fixed light color. Both constructors set up the same
 * fill paint. onDraw resizes the bounds to the view on every draw and paints a full 360-degree
 * sector. With useCenter true that is a filled ellipse, and it is a circle only when width equals
 * height.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CalendarOvalView extends View {

    // 圆形画笔
    private Paint ovalPaint = new Paint();

    // 矩形
    private RectF ovalBounds = new RectF();

    public CalendarOvalView(Context context) {
        super(context);
        ovalPaint.setColor(Color.parseColor("#D9FCF9"));
        ovalPaint.setStyle(Paint.Style.FILL);
        ovalPaint.setAntiAlias(true);
    }

    public CalendarOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ovalPaint.setColor(Color.parseColor("#D9FCF9"));
        ovalPaint.setStyle(Paint.Style.FILL);
        ovalPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        ovalBounds.set(0, 0, width, height);
        canvas.drawArc(ovalBounds, 0, 360, true, ovalPaint);
    }
}
