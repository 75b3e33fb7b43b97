/*
 * Updates an icon count on HTC Sense with two broadcasts: one keyed by the flattened component and
 * one keyed by package name only. Both carry the same count, so either receiver path shows it.
 */
package com.privira.battery.badge.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.privira.battery.badge.BadgeException;
import com.privira.battery.badge.Badger;

import java.util.Arrays;
import java.util.List;

/**
 * HTC Sense launcher: notification and shortcut broadcasts.
 */
public class HtcBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        // flattenToShortString gives package/class, with the class shortened to a leading dot when
        // it lies inside the package.
        intent.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
        intent.putExtra("com.htc.launcher.extra.COUNT", badgeCount);
        context.sendBroadcast(intent);

        // The second broadcast names no class, so it addresses the app's shortcuts by package
        // alone.
        Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcut.putExtra("packagename", componentName.getPackageName());
        shortcut.putExtra("count", badgeCount);
        context.sendBroadcast(shortcut);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.htc.launcher");
    }
}
