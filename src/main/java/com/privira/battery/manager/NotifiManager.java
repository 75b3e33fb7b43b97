/*
 * Keeps an ongoing custom notification that shows the battery level, the temperature and an
 * estimated charge or discharge time, refreshed from battery broadcasts. initInstance creates one
 * shared instance with the owning service, and its constructor registers a receiver. The receiver
 * stores level, temperature, voltage and charging state in fields, then posts message 1 to mHandle
 * after a short delay. The handler calls showNotification, which checks the API level and the
 * "notification" preference before displayCustomNotify rebuilds the RemoteViews from those fields
 * and posts them under id 10018. cancelNotification and unregister remove that same id, and
 * unregister also drops the receiver and the shared instance.
 */
package com.privira.battery.manager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.LaunchActivity;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.BatteryUtils;

public class NotifiManager {

    /**
     * Delay in milliseconds before a scheduled rebuild. notificationRefresh and
     * notificationSwitcher use the same 500 ms as a literal.
     */
    private final static int DELAY_TIME = 500;

    private static NotifiManager instance;
    private BatteryRemoteService mContext;
    private KgApplication app;

    /**
     * Minutes left in the trickle countdown, shown in the minute slot at 100% while charging. The
     * stop action resets it to 15, and the update action replaces it with the countdown extra.
     */
    private int trickleTime = 15;

    private int capacity = 0; // 电池容量
    private int energy_level; // 电池能量百分比
    private int nTemperature; // 电池温度
    private double capacity_total = 0; // 电池充满容量
    private double voltageValue = 3.9; // 电池电压

    private boolean isCharging = false; // 电池是否在充电
    /**
     * True only for an AC plug. It is updated only while charging, so it keeps its last value
     * while discharging, and it is read only in the charging branch.
     */
    private boolean isACCharging = false;

    /**
     * Passed to setWhen as the notification timestamp on every rebuild.
     */
    private long notificationWhen = 0;

    /**
     * Registered with the receiver, but its case takes no action and schedules no rebuild.
     */
    private final static String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";

    /**
     * The battery case and both countdown cases end by posting message 1 after DELAY_TIME. A burst
     * of broadcasts can therefore queue several rebuilds, and each one reads the latest field
     * values.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED: {
                    nTemperature = intent.getIntExtra(
                            BatteryManager.EXTRA_TEMPERATURE, 0);
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and dividing by 10 until
                    // the value is at most 100 gives whole degrees. For example, 312 becomes 31,
                    // while 1050 passes through 105 and ends at 10. Zero and negative readings are
                    // kept as read.
                    if (nTemperature > 0) {
                        while (nTemperature > 100) {
                            nTemperature = nTemperature / 10;
                        }
                    }

                    final int scale = intent.getIntExtra(
                            BatteryManager.EXTRA_SCALE, 0); // 电池容量最大值
                    final int level = intent.getIntExtra(
                            BatteryManager.EXTRA_LEVEL, 100); // 电池容量当时的值，注意这个也是当时的电池容量
                    // Integer percentage, truncated: level 45 of scale 100 gives 45, and level 7
                    // of scale 8 gives 700 / 8 = 87.
                    energy_level = level * 100 / scale; // 手机当前电池容量百分比

                    int voltage = intent.getIntExtra(
                            BatteryManager.EXTRA_VOLTAGE, 0);
                    // Converts the reading to volts whatever unit it arrives in: 4200 becomes 4.2
                    // (millivolts), 420 becomes 4.2 (hundredths), and 4 stays 4.0.
                    voltageValue = voltage < 1000 ? voltage >= 10 ? voltage * 1.0 / 100 : voltage * 1.0 / 1 : voltage * 1.0 / 1000;

                    // Estimated present charge is full capacity times percent over 100, truncated
                    // and then rounded down to a multiple of 10. For example, 3100 x 47 = 145700,
                    // which becomes 1457 and then 1450.
                    double capacity_per = capacity_total * energy_level;
                    capacity = (int) (capacity_per / 100); // 手机当前电池容量(mAh)
                    capacity = capacity / 10 * 10;

                    final int status = intent.getIntExtra(
                            BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // A full status counts as charging, so a battery reported full keeps the
                    // charging layout and its trickle countdown.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL) {
                        isCharging = true;
                    } else {
                        isCharging = false;
                    }

                    if (isCharging) {
                        // A missing EXTRA_PLUGGED defaults to AC. USB and any other plug value
                        // count as not AC.
                        final int chargePlug = intent.getIntExtra(
                                BatteryManager.EXTRA_PLUGGED,
                                BatteryManager.BATTERY_PLUGGED_AC);
                        switch (chargePlug) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                isACCharging = true;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                                isACCharging = false;
                                break;
                            default:
                                isACCharging = false;
                                break;
                        }
                    }

                    // 电池信息改变
                    mHandle.sendEmptyMessageDelayed(1, DELAY_TIME);
                    break;
                }
                case ACTION_BUTTON:
                    break;
                case "stop_trickle_action":
                    trickleTime = 15;
                    mHandle.sendEmptyMessageDelayed(1, DELAY_TIME);
                    break;
                case "update_countdown_action":
                    int countdown = intent.getIntExtra("countdown_extra", 0);
                    trickleTime = countdown;
                    mHandle.sendEmptyMessageDelayed(1, DELAY_TIME);
                    break;
            }
        }
    };

    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled, and every refresh path posts it.
            if (msg.what == 1) {
                showNotification();
            }
        }
    };

    /**
     * Notification Icon动态切换
     *
     * @param batteryPercentage 当前电池百分比
     * @return 图标的资源ID
     */
    private int getSmallIconResource(int batteryPercentage) {
        // Builds a drawable name with at least two digits: 5 gives number_05, 45 gives number_45,
        // 100 gives number_100, and 0 maps to number_01. getIdentifier returns 0 when no drawable
        // of that name exists in the package.
        StringBuilder builder = new StringBuilder();
        builder.append("number_");
        String percentageString;
        if (batteryPercentage == 0) {
            percentageString = "01";
        } else {
            if (batteryPercentage < 10) {
                builder.append("0");
            }
            percentageString = String.valueOf(batteryPercentage);
        }
        builder.append(percentageString);

        Context otherContext = mContext.getBaseContext();
        Resources mResources = mContext.getResources();
        int resId = mResources.getIdentifier(builder.toString(), "drawable", otherContext.getPackageName());
        return resId;
    }

    private void displayCustomNotify() {
        // Skips the rebuild while the screen is off, so the last posted notification stays until a
        // later refresh arrives with the screen on.
        if (!mContext.isScreenOn()) {
            return;
        }

        NotificationCompat.Builder mBuilder;
        // On API 26 and later the builder takes a channel id; older releases use the constructor
        // without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder = new NotificationCompat.Builder(mContext, "666");
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        mBuilder.setOngoing(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setWhen(notificationWhen);
        RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_bar);
        mRemoteViews.setImageViewResource(R.id.imageView, R.drawable.notification_icon_left);

        if (isCharging) {
            mRemoteViews.setTextViewText(R.id.text_title2, mContext.getResources().getString(R.string.noticontentnotntent_charging));
            // The per-percent charge time, chosen for AC or non-AC, is multiplied by the percent
            // still missing, so 80% means 20 steps. getHMStringByTime splits the total: index 0
            // fills the hour view and index 1 the minute view.
            long averageTime = isACCharging ? DeviceStateUtils.getChargingTimeForOnePercent(true) : DeviceStateUtils.getChargingTimeForOnePercent(false);
            long time = averageTime * (100 - energy_level);
            long[] mLongs = BatteryUtils.getHMStringByTime(time);
            // Zero hours hides the hour digits and their unit. A single digit gets a leading 0, so
            // 3 shows as 03.
            if (mLongs[0] == 0) {
                mRemoteViews.setViewVisibility(R.id.hour_text_content, View.GONE);
                mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.GONE);
                mRemoteViews.setTextViewText(R.id.hour_text_content_unit,
                        mContext.getString(R.string.mingr_unit_smail));
            } else if (mLongs[0] < 10) {
                mRemoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.hour_text_content_unit,
                        mContext.getString(R.string.mingr_unit_smail));
                mRemoteViews.setTextViewText(R.id.hour_text_content, "0" + mLongs[0]);
            } else {
                mRemoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.hour_text_content_unit,
                        mContext.getString(R.string.mingr_unit_smail));
                mRemoteViews.setTextViewText(R.id.hour_text_content, "" + mLongs[0]);
            }

            if (mLongs[1] < 10) {
                // At 100% with fewer than 10 minutes left, the minute slot shows the trickle
                // countdown instead. Once trickle_is_finish in the remote-stat preferences is
                // true, it shows the cma text and hides the unit.
                if (energy_level == 100) {
                    SharedPreferences sharedPreferences = PreferencesProvider.getRemoteStatShared(mContext);
                    boolean is_over100_tricke = sharedPreferences.getBoolean("trickle_is_finish", false);
                    if (!is_over100_tricke) {
                        mRemoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                        // A countdown from 0 to 9 is padded (7 shows as 07), a negative countdown
                        // shows 15, and 10 or more is shown as is.
                        if (trickleTime < 10 && trickleTime >= 0) {
                            mRemoteViews.setTextViewText(R.id.minute_text_contente_unit,
                                    mContext.getString(R.string.mbmminginute_unit_smail));
                            mRemoteViews.setTextViewText(R.id.minute_text_contente, "0" + trickleTime);
                        } else if (trickleTime < 0) {
                            mRemoteViews.setTextViewText(R.id.minute_text_contente_unit,
                                    mContext.getString(R.string.mbmminginute_unit_smail));
                            mRemoteViews.setTextViewText(R.id.minute_text_contente, "15");
                        } else {
                            mRemoteViews.setTextViewText(R.id.minute_text_contente_unit,
                                    mContext.getString(R.string.mbmminginute_unit_smail));
                            mRemoteViews.setTextViewText(R.id.minute_text_contente, "" + trickleTime);
                        }
                    } else {
                        mRemoteViews.setTextViewText(R.id.minute_text_contente, mContext.getText(R.string.cma));
                        mRemoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.GONE);
                    }
                } else {
                    mRemoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                    mRemoteViews.setTextViewText(R.id.minute_text_contente_unit,
                            mContext.getString(R.string.mbmminginute_unit_smail));
                    mRemoteViews.setTextViewText(R.id.minute_text_contente, "0" + mLongs[1]);
                }
            } else {
                mRemoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.minute_text_contente_unit,
                        mContext.getString(R.string.mbmminginute_unit_smail));
                mRemoteViews.setTextViewText(R.id.minute_text_contente, "" + mLongs[1]);
            }

        } else {
            // While discharging, the application's per-percent drain time is multiplied by the
            // remaining percent, so 40% means 40 steps. The total is split into hours and minutes
            // as in the charging branch.
            mRemoteViews.setTextViewText(R.id.text_title2, mContext.getResources().getString(R.string.notificaconnottimntent_time));
            mRemoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
            Application mApplication = mContext.getApplication();
            long averageTime = DeviceStateUtils.getDisChargingTimeForOnePercent((KgApplication) mApplication);
            long time = averageTime * energy_level;
            long[] mLongs = BatteryUtils.getHMStringByTime(time);
            if (mLongs[0] == 0) {
                mRemoteViews.setViewVisibility(R.id.hour_text_content, View.GONE);
                mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.GONE);
            } else if (mLongs[0] < 10) {
                mRemoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.hour_text_content_unit,
                        mContext.getString(R.string.mingr_unit_smail));
                mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.hour_text_content, "0" + mLongs[0]);
            } else {
                mRemoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.hour_text_content_unit,
                        mContext.getString(R.string.mingr_unit_smail));
                mRemoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.hour_text_content, "" + mLongs[0]);
            }
            if (mLongs[1] < 10) {
                mRemoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.minute_text_contente, "0" + mLongs[1]);
            } else {
                mRemoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.minute_text_contente, "" + mLongs[1]);
            }
            // This is set after both minute branches, so the minute unit always carries the minute
            // string here.
            mRemoteViews.setTextViewText(R.id.minute_text_contente_unit,
                    mContext.getString(R.string.mbmminginute_unit_smail));
        }
        // The level picks one of four battery images: exactly 100, 60 to 99, 20 to 59, or anything
        // below 20.
        mRemoteViews.setImageViewResource(
                R.id.image_dianliang,
                energy_level == 100 ? R.drawable.electricity_value_fourth : (energy_level < 100 && energy_level >= 60) ? R.drawable.electricity_value_third : (energy_level < 60 && energy_level >= 20) ? R.drawable.electricity_value_second : R.drawable.electricity_value_first
        );
        mRemoteViews.setImageViewResource(
                R.id.image_wendu,
                nTemperature == 80 ? R.drawable.temperature_value_fourth : (nTemperature < 80 && nTemperature >= 40) ? R.drawable.temperature_value_third : (nTemperature < 40 && nTemperature >= 20) ? R.drawable.temperature_value_second : R.drawable.temperature_value_first
        );
        mRemoteViews.setTextViewText(R.id.dianliang_values,
                mContext.getString(R.string.percent_s, String.valueOf(energy_level))
        );
        // isCelsiusRemote picks the unit, and the Fahrenheit value is truncated to an int before
        // display.
        mRemoteViews.setTextViewText(R.id.wendu_values,
                app.isCelsiusRemote() ? nTemperature + "°C" : (int) DeviceStateUtils.temperatureConvert2Fahrenheit(nTemperature) + "°F");
        mRemoteViews.setTextViewText(R.id.optimize_text, mContext.getResources().getString(R.string.mmingq_optimize_button));

        Intent resultIntent1, resultIntent2;
        // Only the label depends on the optimizable badge count; both branches open
        // LaunchActivity.
        BadgeManager badgeManager = mContext.getShortcutBadgeManager();
        if (null != badgeManager) {
            if (badgeManager.getOptimizableBadge() > 0) {
                mRemoteViews.setTextViewText(R.id.optimize_text, mContext.getString(R.string.mmingq_optimize_button));
            } else {
                mRemoteViews.setTextViewText(R.id.optimize_text, mContext.getString(R.string.oract));
            }
            resultIntent1 = new Intent(mContext, LaunchActivity.class);
        } else {
            mRemoteViews.setTextViewText(R.id.optimize_text, mContext.getString(R.string.mmingq_optimize_button));
            resultIntent1 = new Intent(mContext, LaunchActivity.class);
        }
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK starts
        // LaunchActivity in a fresh task on each tap. The two extras mark this intent as coming
        // from the toolbar button.
        resultIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent1.putExtra("from", "toolbar");
        resultIntent1.putExtra("toolbar_type", 18);
        // Both PendingIntents target the same activity, and extras do not count when intents are
        // matched. The distinct request codes 2 and 1 keep them apart, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(mContext, 2, resultIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.liner_function, pendingIntent1);

        resultIntent2 = new Intent(mContext, LaunchActivity.class);
        resultIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(mContext, 1, resultIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.liner_main, pendingIntent2);

        mBuilder.setGroup("privira.notification.group.stand");
        mBuilder.setContent(mRemoteViews);
        // The status-bar icon follows the current percent through getSmallIconResource.
        mBuilder.setSmallIcon(getSmallIconResource(energy_level));
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelNotification uses the same id 10018, and posting again under this id replaces the
        // previous notification in place.
        manager.notify(10018, notification);
    }

    /**
     * capacity_total is read only once, here. ACTION_BATTERY_CHANGED is sticky, so registering
     * delivers the current battery state at once, and the first rebuild is also scheduled here.
     */
    private NotifiManager(BatteryRemoteService context) {
        this.mContext = context;
        app = (KgApplication) mContext.getApplication();
        capacity_total = DeviceStateUtils.getBatteryCapacity(app);
        // 注册电池信息广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ACTION_BUTTON);
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        // Both the receiver registration and the first rebuild depend on this API 11 check.
        if (Build.VERSION.SDK_INT >= 11) { // 3.0以上
            mContext.registerReceiver(receiver, filter);
            mHandle.sendEmptyMessageDelayed(1, DELAY_TIME);
        }
    }

    /**
     * Not synchronized. The first caller's service builds the instance, and later calls return it
     * regardless of their argument until unregister clears it.
     */
    public static NotifiManager initInstance(BatteryRemoteService context) {
        if (instance != null) {
            return instance;
        }
        instance = new NotifiManager(context);
        return instance;
    }

    /**
     * 关闭Notification
     */
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(10018);
    }

    /**
     * 刷新notification
     */
    public void notificationRefresh() {
        mHandle.sendEmptyMessageDelayed(1, 500L);
    }

    /**
     * Notification 开启/关闭
     */
    public void notificationSwitcher(boolean b) {
        // The choice is written with commit, which is synchronous, before the notification is
        // cancelled or a rebuild is scheduled. Enabling has no effect at all on API 10 and below.
        if (!b) {
            PreferencesProvider.getRemoteSettingShared(mContext).edit().putBoolean("notification", false).commit();
            cancelNotification();
        } else {
            if (Build.VERSION.SDK_INT > 10) {
                PreferencesProvider.getRemoteSettingShared(mContext).edit().putBoolean("notification", true).commit();
                mHandle.sendEmptyMessageDelayed(1, 500L);
            }
        }
    }


    /**
     * 发送Notification
     */
    public void showNotification() {
        // Does nothing on API 14 and below. With the preference off (it defaults to on), API 26
        // and later still rebuild the notification, while older releases cancel it.
        if (Build.VERSION.SDK_INT > 14) {
            if (PreferencesProvider.getRemoteSettingShared(mContext).getBoolean("notification", true)) {
                try {
                    displayCustomNotify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        displayCustomNotify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    cancelNotification();
                }
            }
        }
    }

    public void unregister() {
        instance = null;
        // Clearing instance first lets the next initInstance build a new manager.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the empty catch absorbs it.
        cancelNotification();
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }
}
