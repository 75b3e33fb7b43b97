/*
 * Contract for badge writers: apply a count to a launcher component, and list which launchers are
 * supported.
 */
package com.privira.battery.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {

    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException;

    List<String> getSupportLaunchers();

}
