/*
 * Shows a content view as an overlay window added directly to the system WindowManager, and
 * removes it after a set time or when the user dismisses it. The Builder collects settings, and
 * the constructor turns them into layout params; when generic motion is enabled, it also routes
 * touches on the content view through a GestureDetector. show adds the view and posts hideRunnable
 * on a new Handler. cancel acts only once: it tells the listener, removes the view either at once
 * or after a slide-up animation, then calls recycle to drop the handler, window manager and view.
 * Flings and taps handled by SwipeGestureListener end in the same cancel path.
 */
package com.privira.battery.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FloatingWindow {
    public static final String TAG = "O000000o";
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set by the first cancel call, so later calls do nothing, such as the timer firing after a
     * swipe has already dismissed the window.
     */
    private boolean cancelled;
    private WindowManager windowManager;
    /**
     * Created in show and cleared in recycle; show treats a non-null handler as meaning the window
     * is already showing.
     */
    private Handler handler;
    private int x, y;
    private int animId;
    private int id;
    private int gravity;
    private Context context;
    private View contentView;
    /**
     * Delay in milliseconds before hideRunnable dismisses the window; the Builder default of 0
     * posts it with no delay.
     */
    private long showTime;
    private boolean enableGenericMotion;
    private GestureDetector.OnGestureListener gestureListener;
    private OnEventListener eventListener;

    private FloatingWindow(Builder builder) {
        this.context = builder.context;
        this.id = builder.id;
        this.showTime = builder.showTime;
        this.x = builder.x;
        this.y = builder.y;
        this.animId = builder.animId;
        this.gravity = builder.gravity;
        this.enableGenericMotion = builder.enableGenericMotion;
        this.gestureListener = builder.gestureListener;
        this.contentView = builder.contentView;
        this.eventListener = builder.eventListener;

        // The window manager comes from the application context when there is one, and from the
        // given context otherwise.
        Context applicationContext = this.context.getApplicationContext();
        this.windowManager = (WindowManager) (applicationContext == null ? this.context : applicationContext).getSystemService(Context.WINDOW_SERVICE);

        buildLayoutParams();
        // Touch handling is attached only when requested and a view exists; gestureListener stays
        // null unless one was supplied, in which case SwipeGestureListener is used.
        if (enableGenericMotion && contentView != null) {
            if (gestureListener == null) gestureListener = new SwipeGestureListener();
            final GestureDetector detector = new GestureDetector(context, gestureListener);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result means the touch is consumed whenever onDown
                    // returns true, which SwipeGestureListener always does.
                    return detector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Builds a full-width, content-height, translucent overlay with FLAG_NOT_FOCUSABLE, so key
     * input stays with the window behind it.
     */
    private void buildLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // An animId of 0 leaves windowAnimations at its default.
        if (animId != 0) layoutParams.windowAnimations = animId;

        // Android O and later require the application-overlay type; older releases use the toast
        // window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A gravity of 0 means top centre, and x and y are then offsets from that anchor.
        layoutParams.gravity = gravity == 0 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : gravity;
        layoutParams.x = x;
        layoutParams.y = y;
    }

    /**
     * With cancelAnim true, the view slides up by its own height over 200 ms and is removed in
     * onAnimationEnd; with false, it is removed at once. Both paths finish with recycle.
     */
    public void cancel(boolean cancelAnim) {
        if (!cancelled) {
            cancelled = true;
            // Listener exceptions are swallowed so that a failing onHide cannot stop the removal
            // below.
            try {
                if (eventListener != null) eventListener.onHide();
            } catch (Throwable e) {
            }
            try {
                if (cancelAnim) {
                    if (contentView != null) {
                        // Animates Y from 0 to minus the view height, so the view ends fully above
                        // its original top edge.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, "Y", 0, -contentView.getHeight());
                        objectAnimator.setDuration(200);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (contentView != null) contentView.setVisibility(View.GONE);
                                // Removal waits until the slide ends so the motion stays visible.
                                // The pending timeout is then dropped so it cannot run after
                                // recycle.
                                if (windowManager != null) windowManager.removeView(contentView);
                                if (handler != null) handler.removeCallbacks(hideRunnable);
                                recycle();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        objectAnimator.start();
                    }
                } else {
                    // Still inside the try block, so any exception from removal here is swallowed.
                    windowManager.removeView(contentView);
                    handler.removeCallbacks(hideRunnable);
                    recycle();
                }
            } catch (Throwable e) {
            }
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Posted by show, this runnable dismisses the window with the slide-up animation once showTime
     * has elapsed.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel(true);
        }
    };

    /**
     * Attached to fling animations. After the view has slid off, it is hidden and removed through
     * cancel(false), so no second animation plays.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (contentView != null) contentView.setVisibility(View.GONE);
            cancel(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Clears the references, so later show calls fail the contentView check and do nothing.
     */
    public void recycle() {
        handler = null;
        windowManager = null;
        contentView = null;
    }

    public void show() {
        // A view is required and no handler may exist yet, so a repeat show while visible is
        // ignored. onShow fires before addView, so it runs even if addView throws.
        if (contentView != null && handler == null) {
            if (eventListener != null) eventListener.onShow();
            try {
                windowManager.addView(contentView, layoutParams);
                handler = new Handler();
                // For example, a showTime of 3000 dismisses the window about three seconds after
                // it is added.
                handler.postDelayed(hideRunnable, showTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the context and id are required. Unset fields keep Java defaults (0, false, null),
     * which buildLayoutParams reads as no custom animation and top-centre gravity.
     */
    public static class Builder {
        private Context context;
        private View contentView;
        private long showTime;
        private int x, y;
        private int animId;
        private int id;
        private int gravity;
        private boolean enableGenericMotion;
        private GestureDetector.OnGestureListener gestureListener;
        private OnEventListener eventListener;

        public Builder(Context context, int id) {
            this.context = context;
            this.id = id;
        }

        public FloatingWindow build() {
            return new FloatingWindow(this);
        }

        public Builder enableGenericMotion(boolean b) {
            this.enableGenericMotion = b;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAnimId(int animId) {
            this.animId = animId;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setOnEventListener(OnEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public Builder setShowTime(long showTime) {
            this.showTime = showTime;
            return this;
        }

    }

    public interface OnEventListener {
        void onShow();

        void onTouch();

        void onHide();
    }

    private class SwipeGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true; otherwise GestureDetector stops reporting later fling and
            // tap events for the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                ObjectAnimator objectAnimator;
                // When horizontal speed dominates, the view slides to X = width (rightward fling)
                // or X = -width (leftward). A vertical fling dismisses only when it moves upward;
                // a downward fling returns false and nothing happens. Example: velocityX 500 and
                // velocityY -1200 count as vertical, and e2.y < e1.y, so the view slides up.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (e2.getX() > e1.getX()) {
                        objectAnimator = ObjectAnimator.ofFloat(contentView, "X", contentView.getX(), contentView.getWidth());
                        objectAnimator.setDuration(200);
                    } else {
                        objectAnimator = ObjectAnimator.ofFloat(contentView, "X", contentView.getX(), -contentView.getWidth());
                        objectAnimator.setDuration(200);
                    }
                } else {
                    if (e2.getY() < e1.getY()) {
                        objectAnimator = ObjectAnimator.ofFloat(contentView, "Y", contentView.getY(), -contentView.getHeight());
                        objectAnimator.setDuration(200);
                    } else {
                        return false;
                    }
                }
                // When the slide ends, animatorListener removes the window.
                objectAnimator.addListener(animatorListener);
                objectAnimator.start();
            } catch (Throwable e) {
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap dismisses with the slide-up animation and reports onTouch only when a listener
            // is set; without a listener, taps have no effect.
            if (eventListener != null) {
                cancel(true);
                eventListener.onTouch();
            }
            return false;
        }
    }
}
