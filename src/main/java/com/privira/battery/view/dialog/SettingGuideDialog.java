/*
 * Plays a looping, animated guide in a transparent overlay window: a finger image scrolls a list,
 * taps an item, then taps a check view whose background ends as setting_on. The constructor sets
 * up the window and registers a receiver that dismisses the dialog on ACTION_CLOSE_SYSTEM_DIALOGS.
 * onCreate inflates the layout and caches the views, and attaching to the window starts a
 * seven-stage chained AnimatorSet; its end listener resets the views and restarts it while the
 * dialog shows. OK or Back plays a shrink-and-rotate exit that dismisses at its end, and dismiss
 * unregisters the receiver and cancels the loop.
 */
package com.privira.battery.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class SettingGuideDialog extends AlertDialog {
    private ImageView fingerImage;
    private View myItem;
    /**
     * The looping guide set, built in startAnimation and cancelled in dismiss; onBackPressed
     * builds a separate local set with the same name.
     */
    private AnimatorSet animatorSet;
    private View list;
    private View itemInside;
    private View clickIcon;
    private View clickCheckIcon;
    private View check, checkRound;
    private Context context;
    private View okButton;
    private View mainLayout;
    /**
     * Registered in the constructor (only when the context is non-null) and unregistered in
     * dismiss under the same condition.
     */
    private final CloseSystemDialogsReceiver closeReceiver;
    /**
     * Becomes true when the exit animation starts, so later Back presses do not start a second
     * exit over the first.
     */
    private boolean exiting;

    public SettingGuideDialog(Context context) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // LocalService shows it over the system settings: a service has no window token of its own.
        getWindow().setType(android.os.Build.VERSION.SDK_INT >= 26 ? android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : android.view.WindowManager.LayoutParams.TYPE_PHONE);
        this.context = context;
        this.exiting = false;
        closeReceiver = new CloseSystemDialogsReceiver();
        // With a null context no receiver is registered, and dismiss checks the same null before
        // it unregisters.
        if (context != null) {
            this.context.registerReceiver(closeReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_guide_new);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK takes the same exit path as the Back key, so both get the exit animation and
                // the exiting guard.
                if (isShowing())
                    onBackPressed();
            }
        });
        findViews();
    }

    @Override
    public void onBackPressed() {
        if (isShowing() && !exiting) {

            // Clearing the listener stops OK taps while the exit runs; the exiting flag covers the
            // Back key.
            okButton.setOnClickListener(null);
            exiting = true;

            AnimatorSet animatorSet = new AnimatorSet();
            // The pivot sits at the right edge and vertical middle, so the grow, shrink and
            // rotation all collapse the layout toward its right side.
            mainLayout.setPivotX(mainLayout.getWidth());
            mainLayout.setPivotY(mainLayout.getHeight() / 2);

            // 放大一点点
            AnimatorSet mainAnim = new AnimatorSet();
            AnimatorSet firstAnim = new AnimatorSet();
            ObjectAnimator animX = ObjectAnimator
                    .ofFloat(mainLayout, "scaleX", 1, 1.05f)
                    .setDuration(200);
            ObjectAnimator animY = ObjectAnimator
                    .ofFloat(mainLayout, "scaleY", 1, 1.05f)
                    .setDuration(200);
            firstAnim.play(animX).with(animY);

            // 向右侧压缩消失
            ObjectAnimator animX1 = ObjectAnimator.ofFloat(mainLayout, "scaleX", 1.05f, 0).setDuration(500);
            ObjectAnimator animY1 = ObjectAnimator.ofFloat(mainLayout, "scaleY", 1.05f, 0).setDuration(500);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(mainLayout, "rotation", 0, -22.5f).setDuration(500);


            // The OK fade and the background fade each last 700 ms, which equals firstAnim (200
            // ms) plus the collapse (500 ms), so all three end together.
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(okButton, "alpha", 1, 0).setDuration(700);
            // ArgbEvaluator blends each colour channel separately; with the default int evaluator
            // the packed ARGB value would be interpolated as one number and pass through unrelated
            // colours.
            ObjectAnimator dialogDisappear = ObjectAnimator.ofInt(findViewById(R.id.click_layout), "backgroundColor",
                    0xe6232c3d, 0x00000000);
            dialogDisappear.setEvaluator(new ArgbEvaluator());
            dialogDisappear.setDuration(700);


            // The 500 ms scale-to-zero and the -22.5 degree rotation start only after the 200 ms
            // grow, because they begin from its 1.05 end scale.
            mainAnim.play(animX1).with(animY1).with(anim2).after(firstAnim);
            animatorSet.play(mainAnim).with(anim3).with(dialogDisappear);

            // Set on the outer set, the interpolator is applied to every child animation, so each
            // stage speeds up toward its end.
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checks isShowing first, since the close-system-dialogs receiver may already
                    // have dismissed the dialog during the exit.
                    if (isShowing())
                        dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    /**
     * Must run after setContentView; startAnimation and onBackPressed read these fields and need
     * them to be set.
     */
    private void findViews() {
        fingerImage = (ImageView) findViewById(R.id.iv_finger);
        myItem = findViewById(R.id.my_item);
        clickIcon = findViewById(R.id.iv_click);
        clickCheckIcon = findViewById(R.id.iv_click_check);
        list = findViewById(R.id.list);
        itemInside = findViewById(R.id.item_inside);
        check = findViewById(R.id.check);
        checkRound = findViewById(R.id.check_round);
        mainLayout = findViewById(R.id.dialog_main_layout);
        okButton = findViewById(R.id.ok_button);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window is attached after onCreate has run, so the views cached by findViews are
        // ready when the guide starts.
        startAnimation();
    }

    @Override
    public void dismiss() {
        if (closeReceiver != null && context != null)
            context.unregisterReceiver(closeReceiver);
        super.dismiss();
        // This cancel comes after super.dismiss, so when the outer end listener runs on cancel it
        // resets the views but isShowing is already false and the loop does not restart.
        if (animatorSet != null)
            animatorSet.cancel();
    }

    private void startAnimation() {
        animatorSet = new AnimatorSet();
        // The starting translations are captured once; every later stage is written as an offset
        // from them, and the end listener restores them for the next loop.
        final float fingerX = fingerImage.getTranslationX();
        final float fingerY = fingerImage.getTranslationY();
        // 164 dp is converted to pixels, and the list and finger both move up by it over the same
        // 1000 ms so the finger seems to drag the list.
        final int listScrollDistance = BatteryUtils.dpToPx(context, 164);


        AnimatorSet listAnimatorSet = new AnimatorSet();
        ObjectAnimator listAnim = ObjectAnimator.ofFloat(list,
                "translationY", 0, -listScrollDistance).setDuration(1000);
        ObjectAnimator fingerAnim = ObjectAnimator.ofFloat(fingerImage,
                "translationY", fingerY, fingerY - listScrollDistance).setDuration(1000);
        listAnimatorSet.play(listAnim).with(fingerAnim);
        listAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the scroll ends, the target item gets its selected background; the end
                // listener clears it again before the next loop.
                myItem.setBackgroundDrawable(getContext().getResources()
                        .getDrawable(R.drawable.item_guide_dialog_select));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet shakeAnimatorSet = new AnimatorSet();
        // The finger moves 62 dp left and 77 dp down from where the scroll left it (fingerY -
        // listScrollDistance). Each start value must equal the previous stage's end value, or the
        // finger jumps.
        final ObjectAnimator fingerAnim2 = ObjectAnimator.ofFloat(fingerImage,
                "translationX", fingerX, fingerX
                - BatteryUtils.dpToPx(context, 62)).setDuration(1000);
        final ObjectAnimator fingerAnim3 = ObjectAnimator.ofFloat(fingerImage,
                "translationY", fingerY - listScrollDistance, fingerY - listScrollDistance
                        + BatteryUtils.dpToPx(context, 77)).setDuration(1000);
        shakeAnimatorSet.play(fingerAnim2).with(fingerAnim3);
        shakeAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The click icon appears where the finger stopped, ready for the tap animation
                // that follows.
                clickIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The tap is shown by scaling clickIcon from 1 to 200 in 500 ms; it is hidden at the end
        // so it does not stay over the item.
        AnimatorSet clickAnimartorSet = new AnimatorSet();
        ObjectAnimator clickAnim = ObjectAnimator.ofFloat(clickIcon, "scaleX",
                1, 200).setDuration(500);
        ObjectAnimator clickAnim2 = ObjectAnimator.ofFloat(clickIcon, "scaleY",
                1, 200).setDuration(500);
        clickAnimartorSet.play(clickAnim).with(clickAnim2);
        clickAnimartorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Cross-fade: the list goes from alpha 1 to 0 while itemInside goes from 0 to 1, both in
        // 500 ms.
        AnimatorSet fadeAnimatorSet = new AnimatorSet();
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(list, "alpha", 1, 0)
                .setDuration(500);
        ObjectAnimator fadeAnim2 = ObjectAnimator.ofFloat(itemInside, "alpha",
                0, 1).setDuration(500);
        fadeAnimatorSet.play(fadeAnim).with(fadeAnim2);
        fadeAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // itemInside is GONE after each reset, so it must be made visible when the fade
                // starts or its fade-in would not be seen.
                itemInside.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the list's space in the layout; the end
                // listener sets it back to VISIBLE.
                list.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet oldAnimatorSet = new AnimatorSet();
        // X returns to fingerX and Y rises 56 dp, so the net Y is fingerY - listScrollDistance +
        // 21 dp (77 - 56).
        final ObjectAnimator fingerReturnX = ObjectAnimator.ofFloat(fingerImage,
                "translationX", fingerX - BatteryUtils.dpToPx(context, 62),
                fingerX).setDuration(1000);
        final ObjectAnimator fingerReturnY = ObjectAnimator.ofFloat(fingerImage,
                "translationY", fingerY - listScrollDistance + BatteryUtils.dpToPx(context, 77),
                fingerY - listScrollDistance + BatteryUtils.dpToPx(context, 77)
                        - BatteryUtils.dpToPx(context, 56)).setDuration(1000);
        oldAnimatorSet.play(fingerReturnX).with(fingerReturnY);
        oldAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // clickCheckIcon appears only after the finger reaches the check, so the next
                // stage's tap starts at that spot.
                clickCheckIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // In 300 ms clickCheckIcon scales from 1 to 56 and checkRound slides 16 dp right; at the
        // start check gets the check_backgtound drawable, and at the end setting_on replaces it
        // and the round is hidden.
        AnimatorSet clickCheckAnimatorSet = new AnimatorSet();
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(clickCheckIcon,
                "scaleX", 1, 56).setDuration(300);
        ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(clickCheckIcon,
                "scaleY", 1, 56).setDuration(300);
        ObjectAnimator moveAnim3 = ObjectAnimator.ofFloat(checkRound,
                "translationX", 0, BatteryUtils.dpToPx(context, 16)).setDuration(300);
        clickCheckAnimatorSet.play(moveAnim).with(moveAnim2).with(moveAnim3);
        clickCheckAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                check.setBackgroundResource(R.drawable.check_backgtound);
                checkRound.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckIcon.setVisibility(View.GONE);
                check.setBackgroundResource(R.drawable.setting_on);
                checkRound.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet disAnimatorSet = new AnimatorSet();
        ObjectAnimator disAnim = ObjectAnimator.ofFloat(itemInside, "alpha", 1, 0).setDuration(500);
        ObjectAnimator disAnim2 = ObjectAnimator.ofFloat(fingerImage, "alpha", 1, 0).setDuration(500);
        // After a 700 ms pause the finger fades out (500 ms) and then itemInside fades out (500
        // ms), so this stage takes 1700 ms in all.
        disAnimatorSet.setStartDelay(700);
        disAnimatorSet.play(disAnim2).before(disAnim);
        disAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Each before() makes a stage start when the previous one ends. One loop lasts 1000 + 1000
        // + 500 + 500 + 1000 + 300 + 1700 = 6000 ms.
        animatorSet.play(listAnimatorSet).before(shakeAnimatorSet);
        animatorSet.play(shakeAnimatorSet).before(clickAnimartorSet);
        animatorSet.play(clickAnimartorSet).before(fadeAnimatorSet);
        animatorSet.play(fadeAnimatorSet).before(oldAnimatorSet);
        animatorSet.play(oldAnimatorSet).before(clickCheckAnimatorSet);
        animatorSet.play(clickCheckAnimatorSet).before(disAnimatorSet);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                list.clearAnimation();
                fingerImage.clearAnimation();
                itemInside.clearAnimation();
                clickIcon.clearAnimation();
                clickCheckIcon.clearAnimation();
                //清除动画参数，显示恢复到正常大小
                list.setTranslationX(list.getTranslationX());
                list.setTranslationY(list.getTranslationY());
                // The finger returns to the translation captured at the start, the base that every
                // stage's offsets assume.
                fingerImage.setTranslationX(fingerX);
                fingerImage.setTranslationY(fingerY);


                //清除初始背景，恢复到默认背景
                myItem.setBackgroundDrawable(null);


                // All alphas go back to 1 so the next loop's fades begin from fully visible views,
                // including the finger that disAnimatorSet faded out.
                list.setAlpha(1);
                itemInside.setAlpha(1);
                fingerImage.setAlpha(1);
                //清除初始背景，恢复到初始背景
                check.setBackgroundResource(R.drawable.setting_off);


                //清除默认组建的显示隐藏状态
                list.setVisibility(View.VISIBLE);
                // Hidden again so it is not seen until the fade stage makes it visible on the next
                // loop.
                itemInside.setVisibility(View.GONE);
                clickIcon.setVisibility(View.GONE);
                fingerImage.setVisibility(View.VISIBLE);
                clickCheckIcon.setVisibility(View.GONE);
                // Restarting from the end listener makes the guide repeat for as long as the
                // dialog is showing.
                if (isShowing())
                    animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Dismisses the guide when the system asks dialogs to close, for example when the Home key is
     * pressed.
     */
    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Errors from dismiss are printed instead of thrown, so they do not escape the
            // broadcast callback.
            try {
                if (isShowing())
                    dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
