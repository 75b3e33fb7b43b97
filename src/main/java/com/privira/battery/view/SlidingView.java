/*
 * Lays every child into the same left slot, getWidth() / titleCount wide and full height, and
 * moves the content with a Scroller. smoothScrollTo starts a 700 ms scroll. computeScroll, called
 * during drawing, applies each step and invalidates until the scroll finishes, then turns off
 * child drawing caches.
 */
package com.privira.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlidingView extends ViewGroup {
    private Scroller scroller;
    /**
     * Divides the width among children. Example: a width of 1080 with the default of 2 gives 540
     * px children; a new value set through setTitleCount applies at the next layout.
     */
    private int titleCount = 2;

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    private void disableChildDrawingCaches() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public void computeScroll() {
        // scrollTo is called only when the position has actually moved, and invalidate keeps
        // frames, and thus computeScroll calls, coming until the Scroller finishes.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            invalidate();
        } else {
            disableChildDrawingCaches();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout(0, 0, getWidth() / titleCount, b - t);
        }
    }

    public void setTitleCount(int titleCount) {
        this.titleCount = titleCount;
    }

    public void smoothScrollTo(int x, int y) {
        int scrollx = getScrollX();
        int scrolly = getScrollY();
        int deltaX = x - scrollx;
        int deltaY = y - scrolly;
        // startScroll takes deltas, so the target is converted relative to the current scroll
        // position; for example, scrolling from 0 to 540 passes a deltaX of 540.
        scroller.startScroll(scrollx, scrolly, deltaX, deltaY, 700);
        invalidate();
    }

}
