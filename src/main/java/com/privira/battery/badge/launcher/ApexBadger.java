/*
 * Sets an app icon's count for the Apex launcher with one broadcast carrying the package, the
 * count and the class. The count is passed unchanged, 0 included, and no reply is awaited.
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
 * Apex launcher: counter broadcast.
 */
public class ApexBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        intent.putExtra("package", componentName.getPackageName());
        intent.putExtra("count", badgeCount);
        intent.putExtra("class", componentName.getClassName());
        // Sent to any receiver of the action, with no receiver permission attached.
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // The single launcher package this badger serves.
        return Arrays.asList("com.anddoes.launcher");
    }
}
