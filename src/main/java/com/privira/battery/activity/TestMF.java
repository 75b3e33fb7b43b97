/*
 * On each resume, looks up ResultInterstitialUtil by name through reflection, calls its static
 * getInstance and then showInterstitialAd on that instance, prints any failure, and finishes the
 * activity either way.
 */
package com.privira.battery.activity;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Method;

public class TestMF extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Class<?> clazz = Class.forName("com.privira.battery.util.ResultInterstitialUtil");
            Method getInstance = clazz.getMethod("getInstance");
            Object oo = getInstance.invoke(null);
            Method show = clazz.getMethod("showInterstitialAd");
            show.invoke(oo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
