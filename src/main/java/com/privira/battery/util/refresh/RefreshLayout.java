/*
 * FrameLayout that declares the pull-to-refresh callback type; the listener is handed the layout
 * itself, typed by the same scrolling view parameter T.
 */
package com.privira.battery.util.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container around a scrolling view of type T.
 */
public class RefreshLayout<T extends View> extends FrameLayout {

    public interface OnRefreshListener<T extends View> {
        void onRefresh(RefreshLayout<T> refreshLayout);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
