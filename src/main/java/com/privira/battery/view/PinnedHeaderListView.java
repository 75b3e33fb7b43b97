/*
 * Extends ListView to draw the current section's header over the top of the list and make it
 * tappable. onScroll finds the section of the first visible item, fetches and measures its header
 * from the SectionAdapter, and computes pinnedOffset so that the next section's header row pushes
 * it upward; dispatchDraw paints the header at that offset. dispatchTouchEvent hit-tests the
 * pinned header and an optional clickable sub-view, then sends taps to the sub-view listener or to
 * a SectionClickListener. Once the finger moves past touchSlop, it hands the gesture back to the
 * list. The adapter must implement SectionAdapter, and the list registers itself as its own scroll
 * listener, forwarding events to any external one.
 */
package com.privira.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView variant which supports sticky headers for grouped data.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Reused by every hit test, so no Rect is allocated per touch event.
     */
    private final Rect hitRect = new Rect();

    private final PointF downPoint = new PointF();

    /**
     * View type of the header held in pinnedHeader; that header is passed back as convertView only
     * when the next section's type matches.
     */
    private int headerViewType = 0;
    private boolean headersEnabled = true;

    private View pinnedHeader;
    /**
     * Vertical translation applied to the pinned header when drawing and hit-testing; 0 keeps it
     * at the top, and negative values push it up.
     */
    private float pinnedOffset;

    /**
     * Section whose header was last obtained; a change forces a re-measure.
     */
    private int currentSection = 0;

    private SectionAdapter sectionAdapter;
    private OnScrollListener scrollListener;

    private int touchSlop;
    /**
     * Clickable child of the header found through getClickSubViewResId; it stays null while that
     * id is -1.
     */
    private View subView;
    /**
     * Width and height modes recorded in onMeasure, so the header is measured with the same width
     * mode as the list.
     */
    private int widthMeasureMode;
    private int heightMeasureMode;

    /**
     * Copy of the ACTION_DOWN event, kept so it can be replayed to the list if the touch becomes a
     * scroll; it is recycled in clearPressedState.
     */
    private MotionEvent downEvent;
    private View pressedView;

    public PinnedHeaderListView(final Context context) {
        super(context);
        // Calls super's setter because this class's override only stores an external listener.
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public PinnedHeaderListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public PinnedHeaderListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    /**
     * Utility method for converting dp to its equivalent px value.
     */
    private int dpToPx(final int dp) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by horizontal dpi over 160. For example, with xdpi 320, 10 dp gives 20 px.
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private View obtainSectionHeaderView(final int section, View convertView) {
        // Re-measure the header if it belongs to a different section or is newly created
        boolean isFirst = section != currentSection || convertView == null;

        // The adapter may fill and return convertView, so the same view object can come back for a
        // new section.
        final View header = sectionAdapter.getSectionHeaderView(section, convertView, this);
        if (isFirst) {
            measureAndLayout(header);

            currentSection = section;
        }

        return header;
    }

    private void clearPressedState() {
        pressedView = null;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Measures and lays out the header if it requested a layout.
     *
     * @param header header to measure and lay out.
     */
    private void measureAndLayout(final View header) {
        // Does nothing unless the header has requested layout. A positive explicit layout height
        // is measured EXACTLY; otherwise the height is UNSPECIFIED, so the header takes its
        // natural height. The width is the list's measured width.
        if (header.isLayoutRequested()) {
            //Try to get rendered width if possible
            int parentWidth = getMeasuredWidth();
            final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, widthMeasureMode);

            final android.view.ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            int heightMeasureSpec;
            if (layoutParams != null && layoutParams.height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            try {
                header.measure(widthMeasureSpec, heightMeasureSpec);
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
                // A return value of -1 means there is no clickable sub-view, so subView keeps its
                // previous value.
                if (sectionAdapter.getClickSubViewResId() != -1) {
                    subView = header.findViewById(sectionAdapter.getClickSubViewResId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shifts the view's rect by pinnedOffset so it matches where dispatchDraw painted it, extends
     * it 8 dp above and 6 dp plus top padding below, and narrows it by the side padding. Example:
     * rect 0..100, offset -20, 8 dp = 16 px, 6 dp = 12 px, padding 0 gives a rect of -36..92.
     */
    private boolean hitTestView(final View v, final float x, final float y) {
        v.getHitRect(hitRect);
        hitRect.top += pinnedOffset - dpToPx(8);
        hitRect.bottom += pinnedOffset + getPaddingTop() + dpToPx(6);
        hitRect.left += getPaddingLeft();
        hitRect.right -= getPaddingRight();
        return hitRect.contains((int) x, (int) y);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        if (sectionAdapter == null || !headersEnabled || pinnedHeader == null) {
            return;
        }

        // Drawn after the children so the header sits on top, and clipped to the header's height
        // so nothing below it is painted over.
        int saveCount = canvas.save();
        canvas.translate(0, pinnedOffset);
        canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        final int action = ev.getAction();
        // A press is captured only on a fresh down while a header is pinned. The sub-view is
        // tested first, so a tap on it goes to its own listener rather than the header.
        if (action == MotionEvent.ACTION_DOWN && pressedView == null && pinnedHeader != null) {
            if (subView != null && hitTestView(subView, x, y)) {
                pressedView = subView;
            } else if (hitTestView(pinnedHeader, x, y)) {
                pressedView = pinnedHeader;
            }
            if (pressedView != null) {
                downPoint.x = x;
                downPoint.y = y;
                downEvent = MotionEvent.obtain(ev);
            }
        }

        // While a press is tracked, every event is consumed here and the list sees only what is
        // passed to it explicitly.
        if (pressedView != null) {
            if (action == MotionEvent.ACTION_UP) {
                // The UP event still reaches the list so the list can close its own touch
                // sequence.
                super.dispatchTouchEvent(ev);
                if (hitTestView(pressedView, x, y)) {
                    pressedView.dispatchTouchEvent(ev);
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (pressedView == subView) {
                        if (sectionAdapter.getOnSubViewClickListener() == null) {
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        }
                        sectionAdapter.getOnSubViewClickListener().onSubViewClicked(subView, sectionAdapter, currentSection);
                    } else {
                        // The item click listener is cast to SectionClickListener, so header taps
                        // need the list's OnItemClickListener to be of that type.
                        SectionClickListener onItemClickListener = (SectionClickListener) getOnItemClickListener();
                        if (onItemClickListener != null) {
                            // Reports the pinned header view and current section, with 0 as the
                            // id.
                            onItemClickListener.onSectionClick(this, pinnedHeader, currentSection, 0);
                        }
                    }
                    invalidate();
                }
                clearPressedState();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                clearPressedState();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Only vertical movement counts. Example: with touchSlop 20 px and a down at y
                // 100, a move to y 125 (25 > 20) hands the gesture to the list.
                if (Math.abs(y - downPoint.y) > touchSlop) {
                    // User has moved a remarkable amount. Pass the touch events to the underlying list and
                    // pressedView no longer can get any touch events.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    pressedView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                    // Replays the stored down event and then the current move, so the list starts
                    // scrolling from where the finger first touched.
                    super.dispatchTouchEvent(downEvent);
                    super.dispatchTouchEvent(ev);
                    clearPressedState();
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // Forward to the external scroll listener
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // With no adapter, no items, headers disabled, or list header views still at the top,
        // nothing is pinned. Visible children are made visible again, because a previous pass may
        // have hidden a section header row.
        if (sectionAdapter == null || sectionAdapter.getCount() == 0 || !headersEnabled ||
                firstVisibleItem < getHeaderViewsCount()) {
            pinnedHeader = null;
            pinnedOffset = 0f;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View view1 = getChildAt(i);
                if (view1 != null) {
                    view1.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Get the adapter position
        final int position = firstVisibleItem - getHeaderViewsCount();

        // Get the section for the given child view
        final int section = sectionAdapter.getSectionForPosition(position);

        // Get the header view type for the section
        final int viewType = sectionAdapter.getSectionHeaderViewType(section);

        // The old pinned header is reused as convertView only when its view type matches the new
        // section's type.
        pinnedHeader = obtainSectionHeaderView(section, headerViewType == viewType ? pinnedHeader : null);

        // Measure header so it size is calculated.
        measureAndLayout(pinnedHeader);

        // Update the header view type
        headerViewType = viewType;

        // Iterate through all items to determine position of pinned header
        pinnedOffset = 0;
        // For each visible section header row whose top lies in 0 < top <= pinned height, the
        // offset becomes top minus the row height, which pushes the pinned header up. A row with
        // top at or above 0 is hidden because the pinned header covers it. Example: pinned height
        // 60, row top 40, row height 60 gives an offset of -20.
        for (int i = position; i < position + visibleItemCount; i++) {
            if (sectionAdapter.isSectionHeader(i)) {
                View childView = getChildAt(i - position);
                final float top = childView.getTop();
                final float bottom = pinnedHeader.getMeasuredHeight();
                childView.setVisibility(View.VISIBLE);
                if (bottom >= top && top > 0) {
                    pinnedOffset = top - childView.getHeight();
                } else if (top <= 0) {
                    childView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Redraws so dispatchDraw uses the new header and offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        pinnedHeader = null;
        // The adapter is cast directly, so an adapter that does not implement SectionAdapter
        // throws ClassCastException here.
        this.sectionAdapter = (SectionAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
        // Only stores the listener; the registered scroll listener stays this view, which forwards
        // events from onScroll and onScrollStateChanged.
        scrollListener = onScrollListener;
    }

    /**
     * Adapter interface. The list adapter must implement this interface.
     */
    public static interface SectionAdapter {
        /**
         * Get section for position.
         */
        int getSectionForPosition(int position);

        /**
         * Get count.
         */
        int getCount();

        /**
         * Whether list item is a section header.
         */
        boolean isSectionHeader(int position);

        /**
         * Get section header view.
         */
        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        /**
         * Get section header view type.
         */
        int getSectionHeaderViewType(int section);

        /**
         * Returns -1 when the header has no clickable sub-view.
         */
        int getClickSubViewResId();

        /**
         * Must be non-null whenever a sub-view id is given, because a tap on the sub-view throws
         * otherwise.
         */
        OnSubViewClickListener getOnSubViewClickListener();
    }

    public interface OnSubViewClickListener {
        void onSubViewClicked(View view, SectionAdapter sectionAdapter, int position);
    }

    /**
     * Set as the list's OnItemClickListener to receive taps on the pinned header through
     * onSectionClick.
     */
    public abstract static class SectionClickListener implements AdapterView.OnItemClickListener {
        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int position, long id);
    }
}
