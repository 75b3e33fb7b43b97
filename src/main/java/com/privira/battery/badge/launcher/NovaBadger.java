/*
 * Sets an icon count for the Nova launcher by inserting a row of tag and count into the
 * TeslaUnread provider, where the tag is the badged component written as package/class.
 */
package com.privira.battery.badge.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.privira.battery.badge.BadgeException;
import com.privira.battery.badge.Badger;

import java.util.Arrays;
import java.util.List;

/**
 * Nova launcher (TeslaUnread): content provider insert.
 */
public class NovaBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        ContentValues values = new ContentValues();
        values.put("tag", componentName.getPackageName() + "/" + componentName.getClassName());
        values.put("count", badgeCount);
        // The Uri returned by the insert is ignored, and any exception from the resolver reaches
        // the caller.
        context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), values);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.teslacoilsw.launcher");
    }
}
