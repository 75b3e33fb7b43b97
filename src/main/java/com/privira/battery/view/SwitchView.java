/*
 * Draws a pill-shaped switch sized to the view: a rounded track and a white knob circle at one
 * end. setOpened stores the state and invalidates, so the next onDraw picks the track colour and
 * the knob side from it.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off toggle: a green track with the knob on the right when opened, a grey one with the knob
 * on the left when closed. The owner flips it with setOpened from its click listener.
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean opened;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height makes both ends of the track semicircles, and the same value places the
        // knob's centre; a 40 px high view gives radius 20.
        float radius = height / 2f;
        paint.setColor(opened ? Color.parseColor("#4CD964") : Color.parseColor("#BDBDBD"));
        canvas.drawRoundRect(0, 0, width, height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the chosen edge and its radius is 3 px
        // smaller, leaving a 3 px rim of track. At 100x40, an opened switch puts a 17 px knob at
        // x=80, y=20.
        canvas.drawCircle(opened ? width - radius : radius, radius, radius - 3, paint);
    }
}
