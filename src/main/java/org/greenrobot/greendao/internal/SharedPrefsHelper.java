package org.greenrobot.greendao.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefsHelper
{
    // Optional replacement keys for the keys passed in by callers
    private static Map<String, String> keyMap = new HashMap<>();

    private static SharedPreferences getPrefs(Context context) {
        String text = org.greenrobot.greendao.async.AppConfigManager.getInstance().getStorageFileName();
        if (TextUtils.isEmpty(text)) {
            // No configured file name: fall back to a derived default
            text = org.greenrobot.greendao.async.PowerEstimator.decrypt("") + "commercial";
        } else {
            text = org.greenrobot.greendao.async.AppConfigManager.getInstance().getStorageFileName();
        }
        return context.getSharedPreferences(text, 0);
    }

    private static boolean isAllowed(Context context, String key)
    {
        return true;
    }

    public static long getLong2(Context context, String str, long def) {
        if (keyMap.containsKey(str)) {
            str = keyMap.get(str);
        }
        if (isAllowed(context, str)) {
            return getPrefs(context).getLong(str, def);
        }
        return def;
    }

    public static void putInt2(Context context, String key, int value)
    {
        String mappedKey = keyMap.containsKey(key) ? keyMap.get(key) : key;

        if (isAllowed(context, mappedKey)) {
            getPrefs(context).edit().putInt(mappedKey, value).commit();
        }
    }
    public static void putLong2(Context context, String key, Long value) {
        if (keyMap.containsKey(key)) {
            key = keyMap.get(key);
        }
        if (isAllowed(context, key)) {
            getPrefs(context).edit().putLong(key, value.longValue()).commit();
        }
    }

    public static void putBoolean2(Context context, String key, boolean def) {
        if (keyMap.containsKey(key)) {
            key = keyMap.get(key);
        }
        if (isAllowed(context, key)) {
            getPrefs(context).edit().putBoolean(key, def).commit();
        }
    }

    public static void setKeyMap(Map<String, String> map)
    {
        if (map != null) {
            keyMap.clear();
            keyMap.putAll(map);
        }
    }

    public static boolean contains2(Context context, String key) {
        if (keyMap.containsKey(key)) {
            key = keyMap.get(key);
        }
        if (isAllowed(context, key)) {
            return getPrefs(context).contains(key);
        }
        return false;
    }

    public static int getInt2(Context context, String key, int defaultValue)
    {
        String finalKey = keyMap.containsKey(key) ? keyMap.get(key) : key;
return isAllowed(context, finalKey) ? getPrefs(context).getInt(finalKey, defaultValue) : defaultValue;

    }

    public static boolean getBoolean2(Context context, String str, boolean def) {
        if (keyMap.containsKey(str)) {
            str = keyMap.get(str);
        }
        if (isAllowed(context, str)) {
            return getPrefs(context).getBoolean(str, def);
        }
        return def;
    }
}
