/*
 * Sets the unread count on an app icon for ADW launchers by sending one broadcast with the
 * package, the class and the count. Nothing comes back from the launcher, so a broadcast that no
 * launcher receives fails silently.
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
 * ADW launchers: counter broadcast.
 */
public class AdwBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("org.adw.launcher.counter.SEND");
        intent.putExtra("PNAME", componentName.getPackageName());
        intent.putExtra("CNAME", componentName.getClassName());
        intent.putExtra("COUNT", badgeCount);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Launcher package names this badger is listed for.
        return Arrays.asList("org.adw.launcher", "org.adwfreak.launcher");
    }
}
