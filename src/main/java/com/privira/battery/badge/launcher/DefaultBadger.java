/*
 * Sends the generic BADGE_COUNT_UPDATE broadcast with the count and the package and class names.
 * The broadcast is not addressed to any one launcher package, so any launcher listening for the
 * action can apply it.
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
 * Generic badge broadcast (Samsung and most other launchers); BadgeManager's fallback.
 */
public class DefaultBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        // Fire and forget: no result reaches the caller, and a count of 0 is sent as it is.
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Launcher packages this badger is listed for.
        return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher");
    }
}
