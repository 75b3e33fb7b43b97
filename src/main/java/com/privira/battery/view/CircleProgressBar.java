/*
 * Draws a ring gauge: an optional filled inner circle, a track arc spanning sweepAngle from
 * startAngle, and a progress arc covering progressValue / maxValue of that sweep. All sizes,
 * colors and angles are read once from styled attributes in the constructor. onDraw recomputes the
 * geometry from the current width and height on every draw.
 */
package com.privira.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privira.battery.AppStyles;
import com.privira.battery.R;

public class CircleProgressBar extends View {


    private int maxValue = 100; //阴影圆环的最大值
    private int progressValue = 0; //当前进度值
    private float progressStrokeWidth = 16f; //圆弧的宽度
    private float trackStrokeWidth = 12f; //圆弧的宽度
    private int backgroundColor = 0x0000000; //整个控件背景色
    private int progressColor = Color.rgb(40, 130, 250); // 阴影圆圈颜色
    private int trackColor = Color.argb(48, 214, 214, 214); //圆圈底色颜色
    private int innerCircleColor = 0;   //内圆颜色
    //是否绘制内圆
    private boolean drawInnerCircle = true;
    private float circleScale = 1.01f;   //内圆的大小，是外圆的比例
    //圆弧的起始角度
    private int startAngle = 140;
    //圆弧的角度，360为一个整圆
    private int sweepAngle = 260;

    private float innerCircleOffset = 0f;


    RectF rectf = new RectF();
    Paint paint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Values are read by index into the styleable array; the second argument of each call is
        // the default used when the attribute is absent.
        TypedArray tArray = getContext().obtainStyledAttributes(attrs, AppStyles.StyleableRes.CircleProgressBar);
        //值
        this.maxValue = tArray.getInt(6, 100);
        this.progressValue = tArray.getInt(7, 0);
        this.progressStrokeWidth = tArray.getDimension(9, 16f);
        this.trackStrokeWidth = tArray.getDimension(8, 12f);
        //颜色
        this.backgroundColor = tArray.getColor(0, 0x0000000);
        this.progressColor = tArray.getColor(2, Color.rgb(45, 105, 155));
        this.trackColor = tArray.getColor(3, getContext().getResources().getColor(R.color.myBlue1Trans));

        //内圆
        this.drawInnerCircle = tArray.getBoolean(5, false);
        this.innerCircleColor = tArray.getColor(1, 0);

        // The defaults 140 plus 260 end at 400, that is 40 degrees, so the 100-degree gap is
        // centred on the bottom.
        this.startAngle = tArray.getInt(10, 140);
        this.sweepAngle = tArray.getInt(11, 260);

        this.innerCircleOffset = tArray.getDimension(4, 0f);

        tArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();

        float arcY = 0;
        if (h > w) {
            // In a view taller than it is wide, the arc moves down by two fifths of the extra
            // height. Example: w 200 and h 300 give arcY 40.
            arcY = (h - w) * 2.0f / 5.0f;
        }
        // Equals w in both branches, so the arc's square is always as wide as the view.
        int fullSize = w != h ? w : h;

        //抗锯齿与位图过滤
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        //绘制背景
        canvas.drawColor(backgroundColor);
        //设置矩形
        rectf.left = progressStrokeWidth / 2;
        // Insetting by half the stroke keeps the stroke inside the view. With w 200, h 300 and
        // stroke 16 the rect is 8, 48, 192, 232.
        rectf.top = progressStrokeWidth / 2 + arcY;
        rectf.right = w - progressStrokeWidth / 2;
        rectf.bottom = fullSize - progressStrokeWidth / 2 + arcY;
        //绘制中间的圆
        if (drawInnerCircle) {
            // With that rect the circle is centred at (100, 140), with a radius of 100 plus half
            // of innerCircleOffset.
            float innerCilcleX = (rectf.right - rectf.left + progressStrokeWidth) / 2;
            float innerCilcleY = (rectf.bottom - rectf.top + progressStrokeWidth) / 2 + arcY;
            float bgRadius = (rectf.right - rectf.left + progressStrokeWidth + innerCircleOffset) / 2;
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(innerCircleColor);
            canvas.drawCircle(innerCilcleX, innerCilcleY, bgRadius, paint);
        }
        //绘制灰色背景圆
        paint.setStrokeWidth(progressStrokeWidth);
        // Both arcs are stroked with progressStrokeWidth.
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(trackColor);
        //0度从3点钟方向开始，逆时针为负，顺时针为正
        canvas.drawArc(rectf, startAngle, sweepAngle, false, paint);

        //绘制阴影圆弧(根据progressValue来匹配所绘制的角度)
        paint.setColor(progressColor);
        // The float cast avoids integer division. Example: progress 50 of 100 with a sweep of 260
        // draws 130 degrees.
        canvas.drawArc(rectf, startAngle, ((float) progressValue / maxValue) * sweepAngle, false, paint);

    }
}
