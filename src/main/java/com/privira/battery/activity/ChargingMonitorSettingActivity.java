/*
 * Settings screen with a back button and one switch that turns boost charging on or off. The
 * switch starts from the locally stored state, and each tap flips that state through BatteryUtils
 * and sets the switch to match.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.SwitchView;

public class ChargingMonitorSettingActivity extends ThemedActivity implements View.OnClickListener {

    private LinearLayout titleBack;
    private SwitchView switchView;
    private ImageView lockImage;
    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_monitor_setting);
        applyTheme();
    }

    private void applyTheme() {
        backImage = findViewById(R.id.smart_setting_back_img);
        BatteryUtils.setbackSvg(backImage, this, R.xml.back_icon, 24);

        titleBack = findViewById(R.id.smart_setting_title_back);
        titleBack.setOnClickListener(this);

        lockImage = findViewById(R.id.smart_lock_setting_img);
        BatteryUtils.setSvg(lockImage, this, R.xml.charging_icon, 24);

        switchView = findViewById(R.id.smart_lock_switch_view);
        switchView.setOnClickListener(this);

        // The switch shows the stored state each time the screen opens, not a default.
        switchView.setOpened(BatteryUtils.isOpenBoostChargingLocal(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_setting_title_back:
                finish();
                break;

            case R.id.smart_lock_switch_view:
                settingSmartLock();
                break;
        }
    }

    public void settingSmartLock() {
        // Decides from the stored state rather than from the switch, so the switch always ends up
        // matching storage. For example, if storage says on, boost charging is closed and the
        // switch is set off.
        if (BatteryUtils.isOpenBoostChargingLocal(this)) {
            BatteryUtils.closeBoostCharging(this);
            switchView.setOpened(false);
        } else {
            BatteryUtils.openBoostCharging(this);
            switchView.setOpened(true);
        }
    }
}
