/*
 * Watches battery broadcasts and prompts the user about low battery. It prompts once when the
 * level drops into the 21–40% range while not charging, and once more when the system reports low
 * battery. Each prompt is either an activity or a custom notification. Whether each prompt is
 * still due is kept in the settings preferences. The first flag is set again above 40% and the
 * second above 20%. Since ACTION_BATTERY_CHANGED is sticky, register gets a level broadcast at
 * once; that broadcast builds the notification builder that notification_low and updateState rely
 * on.
 */
package com.privira.battery.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.privira.battery.R;
import com.privira.battery.activity.LowBatteryActivity;
import com.privira.battery.activity.LaunchActivity;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.PreferencesProvider;

public class LowBatteryNotifier {
    private BatteryReceiver receiver = new BatteryReceiver();
    BatteryRemoteService service;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private int batteryLevel;
    /**
     * Last percentage acted on; a broadcast with the same percentage ends early, so the prompt
     * logic runs once per level change.
     */
    private int lastBatteryLevel = 0;
    SharedPreferences prefs;
    /**
     * True means the 21–40% prompt is still due; it is persisted as "misCloseOrOpen".
     */
    boolean lowPromptShown;
    /**
     * True means the battery-low prompt is still due; it is persisted as "misCloseOrOpen10" and
     * also cleared by NotifierEventListener.
     */
    boolean lowPromptShown10;
    private boolean charging = false;

    private static LowBatteryNotifier instance = null;

    /**
     * Later calls return the existing instance until unregister clears it.
     */
    public static LowBatteryNotifier initInstance(BatteryRemoteService service) {
        if (instance != null) return instance;
        instance = new LowBatteryNotifier(service);
        return instance;
    }

    private LowBatteryNotifier(BatteryRemoteService service) {
        this.service = service;
        lastBatteryLevel = 0;
    }

    /**
     * Only fills the builder with the level text and tap action; updateState posts it. Request
     * code 5 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
     */
    public void notification_low() {
        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.low_battery_notify_layout);
        contentView.setTextViewText(R.id.tv_remind, Html.fromHtml(
                service.getString(R.string.sdafjpil, service.getString(R.string.percent_s, batteryLevel + ""))));
        contentView.setTextViewText(R.id.tv_save, service.getText(R.string.sayi));
        contentView.setImageViewResource(R.id.tv_image, R.drawable.low_battery_notify_icon);

        Intent intent = new Intent(service, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "low_battery_notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContent(contentView);
        notificationBuilder.setSmallIcon(R.drawable.about_logo);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction("com.lowBatteryNotifiManager.intent.action.ButtonClick");
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // Clearing the singleton lets the next initInstance build a fresh notifier; a failure to
        // unregister is only logged.
        instance = null;
        try {
            service.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateState() {
        notificationBuilder.setGroup("privira.battery.notification.group.low.battery");
        notification = notificationBuilder.build();
        // Replaces all flags with auto-cancel alone, and id 677 makes each post replace the
        // previous one.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(677, notification);
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED: {
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    // Turns the raw level into a percentage; level 45 on scale 50 gives 90.
                    batteryLevel = level * 100 / scale;
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
                        charging = false;
                    } else {
                        charging = true;
                    }
                    // The builder is rebuilt on every level broadcast, dropping any earlier
                    // content; on API 26 and up it uses channel id "666".
                    notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= 26) {
                        notificationBuilder = new NotificationCompat.Builder(service, "666");
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(service);
                    }

                    prefs = PreferencesProvider.getRemoteSettingShared(service);
                    // Reloaded on each broadcast so changes written by other code take effect; it
                    // defaults to true.
                    lowPromptShown = prefs.getBoolean("misCloseOrOpen", true);
                    if (lastBatteryLevel == batteryLevel) {
                        return;
                    }

                    lastBatteryLevel = batteryLevel;

                    try {
                        // Prompt once while the level is in (20, 40] and not charging
                        if (batteryLevel <= 40 && batteryLevel > 20 && lowPromptShown && !charging) {
                            // With the low_battery_prompt setting on and the home screen showing,
                            // the activity replaces the notification; both branches disarm the
                            // prompt.
                            if (prefs.getBoolean("low_battery_prompt", false) && service.isHome()) {
                                final Intent toolbar = new Intent(service, LowBatteryActivity.class);
                                toolbar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                service.startActivity(toolbar);
                                lowPromptShown = false;
                                SharedPreferences.Editor pe = prefs.edit();
                                pe.putBoolean("misCloseOrOpen", lowPromptShown);
                                pe.commit();
                            } else {
                                notification_low();
                                lowPromptShown = false;
                                updateState();
                                SharedPreferences.Editor pe = prefs.edit();
                                pe.putBoolean("misCloseOrOpen", lowPromptShown);
                                pe.commit();
                            }
                        }
                        // Re-arming above 40% lets the prompt repeat: a drop to 35 prompts, 30
                        // does nothing, 45 re-arms and 38 prompts again.
                        if (batteryLevel > 40) {
                            lowPromptShown = true;
                            SharedPreferences.Editor pe = prefs.edit();
                            pe.putBoolean("misCloseOrOpen", lowPromptShown);
                            pe.commit();
                        }

                        // Re-arms the battery-low prompt once the level is back above 20%.
                        if (batteryLevel > 20) {
                            lowPromptShown10 = true;
                            SharedPreferences.Editor pe = prefs.edit();
                            pe.putBoolean("misCloseOrOpen10", lowPromptShown10);
                            pe.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case Intent.ACTION_BATTERY_LOW: {
                    // Shows the notification only while the stored flag is true, then stores false
                    // until the level climbs back above 20%.
                    prefs = PreferencesProvider.getRemoteSettingShared(service);
                    lowPromptShown10 = prefs.getBoolean("misCloseOrOpen10", true);
                    if (lowPromptShown10) {
                        notification_low();
                        updateState();
                        lowPromptShown10 = false;
                        SharedPreferences.Editor pe = prefs.edit();
                        pe.putBoolean("misCloseOrOpen10", lowPromptShown10);
                        pe.commit();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
