/*
 * Shows the boost, healthy-charge and total charge counts passed in the intent extras "boost",
 * "health" and "total" (each defaulting to 0), with a back button that leaves the screen.
 */
package com.privira.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class ChargeIntroduceActivity extends ThemedActivity implements View.OnClickListener {


    private void applyTheme() {
        Intent intent = getIntent();
        int boostTimes = intent.getIntExtra("boost", 0);
        int healthTimes = intent.getIntExtra("health", 0);
        int totalTimes = intent.getIntExtra("total", 0);

        ((TextView) findViewById(R.id.tv_boost_times)).setText(boostTimes + "");
        ((TextView) findViewById(R.id.tv_health_charge_times)).setText(healthTimes + "");
        ((TextView) findViewById(R.id.tv_total_charge_times)).setText(totalTimes + "");

        // Only this view is registered with the click listener, so onClick checks for its id
        // alone.
        findViewById(R.id.liner_charge_back).setOnClickListener(this);

        BatteryUtils.setbackSvg((TextView) findViewById(R.id.change_introduce_back),this,R.xml.back_icon,24.0F);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liner_charge_back){
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_introduce);
        applyTheme();
    }
}
