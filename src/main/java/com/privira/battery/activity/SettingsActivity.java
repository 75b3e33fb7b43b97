/*
 * Shows the app's settings screen from an XML preference resource and applies a colour theme
 * chosen by a stored index. It keeps either the standard or the high-priority notification switch,
 * depending on the API level. Most changed preferences are turned into small event objects and
 * posted on the default EventBus for other components to act on. Back and the title bar both lead
 * to MainActivity.
 */
package com.privira.battery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.event.SwitchConfig;
import com.privira.battery.event.SwitchFlag;
import com.privira.battery.event.SwitchHolder;
import com.privira.battery.event.SwitchToggle;
import com.privira.battery.event.TypeValue;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.view.preference.CustomerCheckPreference;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private LinearLayout titleBack;
    KgApplication app = null;
    private int theme = -1;
    private ImageView backImage;

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "settings");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (KgApplication) getApplication();


        // The theme is stored as a string index, with "1" as the default. Values 0 through 9 map
        // to styles, and any other number leaves the manifest theme in place. setTheme has to run
        // before setContentView and before the preferences are inflated, or it has no effect on
        // them.
        theme = Integer.parseInt(PreferencesProvider.getLocalSettingShared(this).getString("theme", "1"));

        if (theme == 0) {
            setTheme(R.style.AppTheme_black);

        } else if (theme == 1) {
            setTheme(R.style.AppTheme_Navy_blue);

        } else if (theme == 2) {
            setTheme(R.style.AppTheme_purple);

        } else if (theme == 3) {
            setTheme(R.style.AppTheme_red);

        } else if (theme == 4) {
            setTheme(R.style.AppTheme_Orange);

        } else if (theme == 5) {
            setTheme(R.style.AppTheme_Light_blue);

        } else if (theme == 6) {
            setTheme(R.style.AppTheme_Blue_and_gray);

        } else if (theme == 7) {
            setTheme(R.style.AppTheme_Pink);

        } else if (theme == 8) {
            setTheme(R.style.AppTheme_brown);

        } else if (theme == 9) {
            setTheme(R.style.AppTheme_DarkSlateBlue);

        }
        // Multi-process mode is set before the preferences are loaded, so values written here are
        // read again by other processes and not served from a stale per-process cache.
        getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);
        setContentView(R.layout.activity_main_setting);

        addPreferencesFromResource(R.xml.main_setting_preference);

        backImage = (ImageView) findViewById(R.id.setting_back_img);
        BatteryUtils.setbackSvg(backImage,this,R.xml.back_icon,24);

        CustomerCheckPreference notification = (CustomerCheckPreference) findPreference("notification");
        Preference notification_high = (Preference) findPreference("notification_high");
        // Only one notification switch stays visible: on Android O and later the standard one is
        // removed in favour of "notification_high", and on older versions the high one is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PreferenceGroup parent = (PreferenceGroup) findPreference("notification_p");
            parent.removePreference(notification);
        } else {
            PreferenceGroup parent = (PreferenceGroup) findPreference("notification_p");
            parent.removePreference(notification_high);

            // API level 10 and below gets the switch disabled and unchecked, with no change
            // listener.
            if (Build.VERSION.SDK_INT > 10) {
                notification.setLayoutResource(R.layout.customized_preference_layout);
                notification.setOnPreferenceChangeListener(this);
            } else {
                // not supported on this API level
                notification.setEnabled(false);
                notification.setChecked(false);
            }
        }
        titleBack = (LinearLayout) findViewById(R.id.setting_title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Preference temperature_preference = (Preference) findPreference("temperature_type");
        temperature_preference.setOnPreferenceChangeListener(this);

        CustomerCheckPreference change_complete_notification_voice = (CustomerCheckPreference) findPreference(
                "change_complete_notification_voice");
        change_complete_notification_voice.setOnPreferenceChangeListener(this);

        CustomerCheckPreference mPowerFullSave = (CustomerCheckPreference) findPreference("low_battery_prompt");
        mPowerFullSave.setOnPreferenceChangeListener(this);
        // Each preference that publishes an event on change is registered here; other preferences
        // only persist their value.
        findPreference("boost_charging").setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Object type = null;
        if (preference.getKey().equals("notification")) {
            boolean enabled = (Boolean) newValue;
            SwitchFlag switchFlag = new SwitchFlag();
            switchFlag.setSwitcher(enabled);
            type = switchFlag;
        } else if (preference.getKey().equals("boost_charging")) {
            boolean enabled = (Boolean) newValue;
            SwitchHolder switchHolder = new SwitchHolder();
            switchHolder.setSwitcher(enabled);
            type = switchHolder;
        } else if (preference.getKey().equals("temperature_type")) {
            String unit = (String) newValue;
            TypeValue typeValue = new TypeValue();
            typeValue.setType(unit);
            // The temperature unit is posted as the string value itself and returns at once,
            // skipping the shared post at the end.
            de.greenrobot.event.EventBus.getDefault().post(typeValue);
            return true;
        }
        else if (preference.getKey().equals("change_complete_notification_voice")) {
            boolean enabled = (Boolean) newValue;
            SwitchConfig switchConfig = new SwitchConfig();
            switchConfig.setSwitcher(enabled);
            type = switchConfig;
        } else {
            if (preference.getKey().equals("low_battery_prompt")) {
                boolean enabled = (Boolean) newValue;
                SwitchToggle switchCheckBox = new SwitchToggle();
                switchCheckBox.setSwitcher(enabled);
                de.greenrobot.event.EventBus.getDefault().post(switchCheckBox);
                // Turning the low-battery prompt off also records the current time; commit writes
                // it synchronously before the method returns.
                if (enabled == false) {
                    PreferencesProvider.getLocalSettingShared(SettingsActivity.this).edit()
                            .putLong("low_battery_close_time", System.currentTimeMillis()).commit();
                }
            }
            return true;
        }

        de.greenrobot.event.EventBus.getDefault().post(type);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every visit to the screen is logged to Flurry as a "SettingsPage" event.
        FlurryAgent.logEvent("SettingsPage");
    }

}
