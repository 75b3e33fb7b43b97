/*
 * Watches the device's notifications and, on every post or removal, first makes sure a binding to
 * BatteryRemoteService exists, then refreshes the shared notification list. A refresh takes the
 * active notifications, keeps those that have a title and are not from a hidden package, and
 * stores them in the static filteredNotifications list. It then sends
 * ACTION_GET_NOTIFICATION_COMPLETE, which tells readers the list is current. A receiver registered
 * in onCreate handles three app actions: list, delete one and delete all. While the service is
 * still unbound, the refresh is deferred until onServiceConnected.
 */
package com.privira.battery.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.privira.battery.IBatteryService;
import com.privira.battery.model.NamedItem;
import com.privira.battery.util.appinfo.AndroidVersion;
import com.privira.battery.util.PreferencesProvider;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {

    /**
     * Comma-separated package names that are always hidden; they are appended after the user's own
     * list.
     */
    private final String defaultFilteredPackages = "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home,com.miui.gallery";
    // Value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    private ActionReceiver receiver;
    /**
     * Replaced with a new list on each filter pass, never cleared in place; other components read
     * it after the completion broadcast.
     */
    public static List<StatusBarNotification> filteredNotifications = new ArrayList<>();
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, and doubles as the flag
     * choosing between binding and refreshing.
     */
    private IBatteryService remoteService = null;

    public NotificationMonitorService() {
        receiver = new ActionReceiver();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        checkRemoteService();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        checkRemoteService();
    }

    /**
     * When unbound, this only starts the bind and the refresh comes from onServiceConnected;
     * further events while the bind is pending call bindService again.
     */
    public void checkRemoteService() {
        if (remoteService == null) {
            bindService(new Intent(this, BatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            sendBroadcastToMain();
        }
    }

    public void deleteAllNotification() {
        cancelAllNotifications();
    }

    /**
     * On API 21 and above only listKey is used and the other three arguments are ignored.
     */
    public void deleteNotification(String packageName, String tag, int id, String listKey) {
        if (AndroidVersion.getAndroidSDKVersion() >= 21) {
            cancelNotification(listKey);
        } else {
            cancelNotification(packageName, tag, id);
        }
    }

    public void filterNotification(StatusBarNotification[] statusBarNotifications) {
        // Hidden packages: the user's setting followed by the built-in defaults
        SharedPreferences prefs = PreferencesProvider.getLocalSettingShared(this);
        // The stored value is joined directly before the defaults, e.g. "a.b," gives entries
        // "a.b", "android", and then the other defaults.
        String filteredPackage = prefs.getString("notification_filter_app","") + defaultFilteredPackages;

        String[] filteredPackages = filteredPackage.split(",");
        // Assigned before the null check, so a null array leaves the shared list empty rather than
        // stale.
        filteredNotifications = new ArrayList<>();

        if (statusBarNotifications != null) {
            for (StatusBarNotification sbn : statusBarNotifications) {
                try {
                    Notification notification = sbn.getNotification();
                    String title = notification.extras.getString("android.title");

                    // Notifications with no title are never listed, and the "android" package is
                    // dropped here even before the filter list is consulted.
                    if (title == null || "".equals(title) || "android".equalsIgnoreCase(sbn.getPackageName())) continue;
                    boolean bFilter = false;
                    for (String filter : filteredPackages) {
                        // Whole-name, case-insensitive match, so a prefix of a package does not
                        // hide it.
                        if (filter.equalsIgnoreCase(sbn.getPackageName())) {
                            bFilter = true;
                            break;
                        }
                    }
                    if (!bFilter) filteredNotifications.add(sbn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the app's broadcast actions to list, delete-one and delete-all; for deletion the
     * NamedItem fields carry name as package, value as tag, level as id and label as key.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.privira.battery.ACTION_DELETE_NOTIFICATION")) {
                NamedItem notificationItem = (NamedItem) intent.getSerializableExtra("delete_notification");
                deleteNotification(notificationItem.name, notificationItem.value, notificationItem.level, notificationItem.label);
            } else if (intent.getAction().equals("com.privira.battery.ACTION_LIST_NOTIFICATION")) {
                sendBroadcastToMain();
            } else if (intent.getAction().equals("com.privira.battery.ACTION_DELETE_ALL_NOTIFICATION")) {
                deleteAllNotification();
            }
        }
    }

    /**
     * Any Exception or Error from the snapshot or the filter is swallowed, and no completion
     * broadcast is sent in that case.
     */
    public void sendBroadcastToMain() {
        try {
            StatusBarNotification[] statusBarNotifications = getActiveNotifications();
            filterNotification(statusBarNotifications);

            // The broadcast carries no payload; receivers read filteredNotifications instead.
            Intent intent = new Intent("com.privira.battery.ACTION_GET_NOTIFICATION_COMPLETE");
            sendBroadcast(intent);
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.privira.battery.ACTION_LIST_NOTIFICATION");
        intentFilter.addAction("com.privira.battery.ACTION_DELETE_NOTIFICATION");
        intentFilter.addAction("com.privira.battery.ACTION_DELETE_ALL_NOTIFICATION");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (AndroidVersion.getAndroidSDKVersion() >= 33) {
            registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(receiver);
            if (remoteService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Refreshes at once, so the notification event that triggered the bind still produces
            // a list.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            sendBroadcastToMain();
        }
        public void onServiceDisconnected(ComponentName className) {
            // Clearing this makes the next notification event bind again.
            remoteService = null;
        }
    };
}
