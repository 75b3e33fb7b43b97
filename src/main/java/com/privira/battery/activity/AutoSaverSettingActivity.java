/*
 * Settings screen with one switch that turns auto saver on and off. initViews sets the switch from
 * the stored state. A click on the switch calls settingSmartLock, which flips the stored setting,
 * updates the switch and logs a Flurry event. A click on the title closes the screen.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.SwitchView;

public class AutoSaverSettingActivity extends ThemedActivity implements
		View.OnClickListener {

	private boolean initialized;

	private ImageView backImage;

	private LinearLayout titleBack;

	private ImageView lockIcon;

	private SwitchView lockSwitch;

	private void initViews() {
		initialized = true;
		backImage = (ImageView) findViewById(R.id.smart_setting_back_img);
		titleBack = (LinearLayout) findViewById(R.id.smart_setting_title_back);
		titleBack.setOnClickListener(this);
		lockIcon = (ImageView) findViewById(R.id.smart_lock_setting_img);
		lockSwitch = (SwitchView) findViewById(R.id.smart_lock_switch_view);
		lockSwitch.setOnClickListener(this);
		if(BatteryUtils.isOpenAutoSaverLocal(this)){
			lockSwitch.setOpened(true);
		}else{
			lockSwitch.setOpened(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.smart_setting_title_back:
			finish();
			break;
		case R.id.smart_lock_switch_view:
			settingSmartLock();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_auto_saver_setting);
		initViews();
	}

	public void settingSmartLock() {
		// Reads the stored state, not the switch, so each click flips the setting and the switch
		// is redrawn to match it.
		boolean enable = BatteryUtils.isOpenAutoSaverLocal(this);
		String flurryTag = "";
		if (enable) {

			BatteryUtils.closeAutoSaver(this);

			lockSwitch.setOpened(false);
			flurryTag = "AutoSaver-close";
		} else {
			BatteryUtils.openAutoSaver(this);
			lockSwitch.setOpened(true);
			flurryTag = "AutoSaver-open";
		}
		// The event name records the new state, either AutoSaver-open or AutoSaver-close.
		FlurryAgent.logEvent(flurryTag);
	}

}
