/*
 * Throttles floating-window prompts so at most one is shown per 30 minutes, with the last show
 * time kept in the remote stat preferences. wantShow shows a window at once when the screen is on,
 * not locked, and the wait has elapsed; otherwise it queues it, first removing any queued window
 * with the same id. A receiver registered in the constructor retries the queue each time the user
 * unlocks, and unregister removes it and clears the singleton.
 */
package com.privira.battery.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.view.FloatingWindow;

import java.util.Vector;

public class CustomizeToastManager {
    private static final String TAG = "O0000OOo";
    private static CustomizeToastManager instance;
    private BatteryRemoteService service;
    /**
     * A Vector, whose methods are individually synchronized; the newest entries sit at the end.
     */
    private Vector<FloatingWindow> toastQueue;
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                // Math.abs means a stored time more than 30 minutes in the future also counts as
                // elapsed.
                long lastTime = PreferencesProvider.getRemoteStatShared(CustomizeToastManager.this.service).getLong("last_show_customize_toast_time", 0);
                // At most one customized toast every 30 minutes; the newest eligible queued one wins
                if ((Math.abs(System.currentTimeMillis() - lastTime) > 1800000L)) {
                    // Windows failing shouldShow are removed without recycle; after the first
                    // shown one the method returns, leaving older entries queued.
                    int i = CustomizeToastManager.this.toastQueue.size() - 1;
                    while (i >= 0) {
                        FloatingWindow toast = CustomizeToastManager.this.toastQueue.get(i);
                        if (CustomizeToastManager.this.shouldShow(toast)) {
                            CustomizeToastManager.this.showToast(toast);
                            CustomizeToastManager.this.toastQueue.remove(i);
                            return;
                        }
                        CustomizeToastManager.this.toastQueue.remove(i);
                        i--;
                    }
                }
            }
        }
    };

    private CustomizeToastManager(BatteryRemoteService service) {
        this.service = service;
        this.toastQueue = new Vector<>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        this.service.registerReceiver(this.userPresentReceiver, intentFilter);
    }

    private void enqueueToast(FloatingWindow toast) {
        try {
            this.toastQueue.add(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(FloatingWindow toast) {
        try {
            // The time is stored before show, so a window whose show throws still starts the
            // 30-minute wait.
            PreferencesProvider.getRemoteStatShared(this.service).edit().putLong("last_show_customize_toast_time", System.currentTimeMillis()).apply();
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A window with id 4 passes only while getCurrentEnergy is 40 or less; every other id passes.
     */
    private boolean shouldShow(FloatingWindow toast) {
        boolean show = false;
        if (toast.getId() != 4 || this.service.getCurrentEnergy() <= 40) {
            show = true;
        }
        return show;
    }

    public static CustomizeToastManager initInstance(BatteryRemoteService service) {
        if (instance == null) {
            instance = new CustomizeToastManager(service);
        }
        return instance;
    }

    /**
     * Exceptions from unregistering, such as a receiver that is not registered, are swallowed.
     * Clearing the singleton lets a later initInstance build a fresh manager that registers again.
     */
    public void unregister() {
        try {
            this.service.unregisterReceiver(this.userPresentReceiver);
        } catch (Exception e) {
        }
        if (instance == this) {
            instance = null;
        }
    }

    public void wantShow(FloatingWindow toast) {
        // Only the first queued window with a matching id is removed and recycled, so when every
        // addition goes through here the queue holds at most one window per id.
        for (int i = 0; i < this.toastQueue.size(); i++) {
            if (this.toastQueue.get(i).getId() == toast.getId()) {
                FloatingWindow w = this.toastQueue.remove(i);
                if (w != null) {
                    w.recycle();
                }
                break;
            }
        }
        boolean isScreenOn = this.service.isScreenOn();
        long lastTime = PreferencesProvider.getRemoteStatShared(this.service).getLong("last_show_customize_toast_time", 0);
        // Queued when the screen is off, the lock screen is up, or no more than 1800000 ms (30
        // minutes) have passed since the last show.
        if (!isScreenOn || PermissionUtils.isInLockScreen(this.service) || Math.abs(System.currentTimeMillis() - lastTime) <= 1800000L) {
            enqueueToast(toast);
        } else {
            showToast(toast);
        }
    }
}
