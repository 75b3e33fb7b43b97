/*
 * Builds one AnimatorSet that drives a WaveView through its setters, looked up by property name.
 * The shift ratio loops from 0 to 1 every second, and the amplitude ratio swings between 0.02 and
 * 0.05 over five seconds each way. Neither animator ends on its own, so callers must cancel the
 * set to stop it.
 */
package com.privira.battery.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Runs the WaveView animators: the endless wave shift and a slow rise and fall of the amplitude.
 */
public class WaveHelper {

    private AnimatorSet animatorSet = new AnimatorSet();

    public WaveHelper(WaveView waveView) {
        ObjectAnimator shiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        shiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        shiftAnim.setDuration(1000);
        shiftAnim.setInterpolator(new LinearInterpolator());

        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.02f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);

        animatorSet.playTogether(shiftAnim, amplitudeAnim);
    }

    public void start() {
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.cancel();
    }
}
