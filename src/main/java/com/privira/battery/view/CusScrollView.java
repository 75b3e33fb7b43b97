/*
 * Scroll view that remembers where the latest touch started, forwards every scroll offset change
 * to an optional FlingListener, and can be set to ignore flings. dispatchTouchEvent records the
 * down position before any child or listener sees the event. A fling is passed on to the
 * ScrollView only while flinging is enabled, and the listener's flingFinished is called right
 * after the fling starts, not when it stops.
 */
package com.privira.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes and flings to a FlingListener, keeps the raw Y of the
 * last touch down, and can have fling turned off.
 */
public class CusScrollView extends ScrollView {
    /**
     * Raw screen Y, so the value stays comparable while the view itself scrolls.
     */
    public int touchDownY;
    private boolean ableOfFling = true;
    private FlingListener flingListener;

    public interface FlingListener {
        boolean flingFinished();

        void onScrollChange(int l, int t, int oldl, int oldt);
    }

    public CusScrollView(Context context) {
        super(context);
    }

    public CusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAbleOfFling(boolean ableOfFling) {
        this.ableOfFling = ableOfFling;
    }

    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before the touch listener runs, so its ACTION_UP can compare against it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // With fling off, the gesture's velocity is dropped and scrolling stops where the finger
        // lifts.
        if (ableOfFling) {
            super.fling(velocityY);
            if (flingListener != null) {
                flingListener.flingFinished();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (flingListener != null) {
            flingListener.onScrollChange(l, t, oldl, oldt);
        }
    }
}
