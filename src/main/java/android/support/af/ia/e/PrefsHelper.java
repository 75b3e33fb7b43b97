package android.support.af.ia.e;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preference file. Each call reopens it in multi-process mode, so a value written by
 * another process (see ChannelManager's "update_ch_action") is read back here.
 */
public class PrefsHelper {

    private final Context context;

    private PrefsHelper(Context context) {
        this.context = context;
    }

    public static PrefsHelper getManager(Context context) {
        return new PrefsHelper(context.getApplicationContext());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("sdk_prefs", Context.MODE_MULTI_PROCESS);
    }

    public void put(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }
}
