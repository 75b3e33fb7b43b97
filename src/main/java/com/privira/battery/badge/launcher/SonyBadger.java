/*
 * Sets an icon badge on Sony launchers with one broadcast that names the package and the activity,
 * carries the count as text and carries a flag for whether to show it.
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
 * Sony launchers: badge broadcast.
 */
public class SonyBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", componentName.getPackageName());
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", componentName.getClassName());
        // The count is always sent as text; the SHOW_MESSAGE flag below hides it when the count is
        // 0 or negative.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount > 0);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Launcher packages this badger is listed for.
        return Arrays.asList("com.sonyericsson.home", "com.sonymobile.home");
    }
}
