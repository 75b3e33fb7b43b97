/*
 * Sets an app icon's count on the Asus launcher through the same broadcast action that
 * DefaultBadger uses, adding one extra field. That extra count is always 0, so only badge_count
 * changes what the launcher shows.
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
 * Asus launcher: the generic badge broadcast plus its VIP count.
 */
public class AsusBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        intent.putExtra("badge_vip_count", 0);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // The only launcher package this badger is listed for.
        return Arrays.asList("com.asus.launcher");
    }
}
