/*
 * Sets an icon count on MIUI launchers with an application-message broadcast. The component is
 * written as package/class and the count is sent as text.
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
 * MIUI launchers: application message broadcast; an empty text clears the badge.
 */
public class MiuiBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        intent.putExtra("android.intent.extra.update_application_component_name", componentName.getPackageName() + "/" + componentName.getClassName());
        // A count of 5 is sent as "5"; 0 or any negative count becomes the empty text.
        intent.putExtra("android.intent.extra.update_application_message_text", badgeCount > 0 ? String.valueOf(badgeCount) : "");
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Launcher packages this badger is listed for.
        return Arrays.asList("com.miui.miuilauncher", "com.miui.home", "com.miui.mihome", "com.miui.mihome2");
    }
}
