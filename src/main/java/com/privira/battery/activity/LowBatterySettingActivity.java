/*
 * Settings screen with a single switch for the low-battery reminder, whose state is stored through
 * BatteryUtils. applyTheme shows the stored state on the switch. Each switch tap reads the stored
 * flag, flips it with closeLowBattery or openLowBattery, and sets the switch to match. Tapping the
 * title bar finishes the screen.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.SwitchView;

public class LowBatterySettingActivity extends ThemedActivity implements View.OnClickListener{

    private SwitchView switchView  ;
    private ImageView settingImage;
    private ImageView backImage;
    private LinearLayout titleBack;


    private void applyTheme(){
        backImage = (ImageView) findViewById(R.id.setting_back_img);
        titleBack = (LinearLayout) findViewById(R.id.setting_title_back);
        titleBack.setOnClickListener(this);
        settingImage = (ImageView) findViewById(R.id.setting_img);
        switchView = (SwitchView) findViewById(R.id.switch_view);
        switchView.setOnClickListener(this);
        // The initial switch state comes from storage, not from the view's own default.
        switchView.setOpened(BatteryUtils.isOpenLowBatteryLocal(LowBatterySettingActivity.this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_title_back:
                finish();
                break;
            case R.id.switch_view:
                settingChargingFinish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_battery_setting);
        applyTheme();
    }

    public void settingChargingFinish(){
        // Toggles based on the stored value rather than the switch's displayed state, so the view
        // is brought back in line with storage on every tap.
        if(BatteryUtils.isOpenLowBatteryLocal(LowBatterySettingActivity.this)){
            BatteryUtils.closeLowBattery(LowBatterySettingActivity.this);
            switchView.setOpened(false);
        }else{
            BatteryUtils.openLowBattery(LowBatterySettingActivity.this);
            switchView.setOpened(true);
        }
    }


}
