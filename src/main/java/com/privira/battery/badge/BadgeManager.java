package com.privira.battery.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.privira.battery.badge.launcher.AdwBadger;
import com.privira.battery.badge.launcher.ApexBadger;
import com.privira.battery.badge.launcher.DefaultBadger;
import com.privira.battery.badge.launcher.HtcBadger;
import com.privira.battery.badge.launcher.NovaBadger;
import com.privira.battery.badge.launcher.SonyBadger;
import com.privira.battery.badge.launcher.AsusBadger;
import com.privira.battery.badge.launcher.HuaweiBadger;
import com.privira.battery.badge.launcher.MiuiBadger;
import com.privira.battery.util.PermissionUtils;

import java.util.LinkedList;
import java.util.List;

public final class BadgeManager {

    private static final String TAG = "O00000o0";

    /**
     * Probed in this order; the first whose launcher list contains the current home package wins.
     */
    private static final List<Class<? extends Badger>> badgerClasses = new LinkedList<>();

    static {
        // DefaultBadger is left out because it serves as the final fallback.
        badgerClasses.add(AdwBadger.class);
        badgerClasses.add(ApexBadger.class);
        badgerClasses.add(HtcBadger.class);
        badgerClasses.add(NovaBadger.class);
        badgerClasses.add(SonyBadger.class);
        badgerClasses.add(AsusBadger.class);
        badgerClasses.add(MiuiBadger.class);
        badgerClasses.add(HuaweiBadger.class);


    }

    private BadgeManager() {
    }

    private static Badger badger;
    private static ComponentName componentName;

    /**
     * Fills the static componentName and badger; it is called only while badger is null.
     */
    private static void initBadger(Context context) {
        try {
            // getLaunchIntentForPackage returns null without a launcher activity; the catch then
            // leaves componentName unset.
            componentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
            Intent localIntent = new Intent("android.intent.action.MAIN");
            localIntent.addCategory("android.intent.category.HOME");
            // Resolves the default HOME activity to learn which launcher package is in use.
            String currentLauncherPackageName = context.getPackageManager().resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
            for (Class<? extends Badger> badgerClass : badgerClasses) {
                // newInstance needs a public no-arg constructor; any failure jumps to the fallback
                // below.
                final Badger badger = badgerClass.newInstance();
                if (badger.getSupportLaunchers().contains(currentLauncherPackageName)) {
                    BadgeManager.badger = badger;
                    break;
                }
            }
            // No listed launcher matched, so on MIUI MiuiBadger is used anyway.
            if (badger == null) {
                if (PermissionUtils.isMiui()) {
                    badger = new MiuiBadger();
                    return;
                }
            }
        } catch (Exception e) {
        }
        // Fall back to the generic badger when no launcher-specific one applies
        if (badger == null) badger = new DefaultBadger();
    }

    /**
     * Returns false instead of throwing when the badge cannot be applied.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            applyCountOrThrow(context, badgeCount);
            return true;
        } catch (BadgeException e) {
            return false;
        }
    }

    public static void applyCountOrThrow(Context context, int badgeCount) throws BadgeException {
        // Lazy setup on first use; later calls reuse the cached badger.
        if (badger == null) {
            initBadger(context);
        }

        try {
            // Any Throwable from the badger is dropped here, and the call just returns.
            badger.executeBadge(context, componentName, badgeCount);
        } catch (Throwable localThrowable) {
        }
    }
}
