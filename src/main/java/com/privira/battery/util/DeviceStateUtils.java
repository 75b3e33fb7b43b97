/*
 * Reads and changes device state for a battery app, and estimates battery capacity, temperature
 * and remaining time. The state covered is screen brightness and timeout, sync, Bluetooth, Wi-Fi,
 * mobile data, GPS, and ringer and vibration settings. Most getters wrap one system-service or
 * Settings call in a try block and return a fixed value when it throws. CPU temperature first
 * tries a path cached as "cpu_temp_path" in the local or remote stat preferences. It then scans
 * thermal and hwmon directories, then probes a fixed file list, and the scanning helpers cache the
 * path that gave a reading. Battery capacity is cached as "battery_capacity" in the local stat
 * preferences, and the discharge and usable-time estimates build on it.
 */
package com.privira.battery.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.privira.battery.KgApplication;
import com.privira.battery.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A holder of static helpers with no fields. Calls share state only through the preference keys
 * "cpu_temp_path" and "battery_capacity" and the system settings they read or write.
 */
@SuppressWarnings({ "ResultOfMethodCallIgnored", "deprecation"})
public class DeviceStateUtils
{
    // Returns the raw "screen_brightness" system value. That is -1 when the setting is absent, and
    // 0 when the lookup throws.
    public static int GetLightness(Context context)
    {
        int result = 0;
        try
        {
            result = Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    // Visits each subdirectory of dirPath whose name starts with dirPrefix. It returns the first
    // positive reading of tempFile in a directory whose typeFile content matches one of the listed
    // sensor names. Returns 0 when dirPath is missing, nothing matches or anything throws. Unlike
    // the other readers, it does not double a reduced value that is 20 or below.
    private static int scanThermalZones(String dirPath, String dirPrefix, String typeFile, String tempFile, Context context, AdConfig.DataSource dataSource)
    {
        int result = 0;
        try
        {
            File rootFile = new File(dirPath);
            if (rootFile.exists())
            {
                File[] files = rootFile.listFiles();
                // File order is lexicographic by path, so thermal_zone10 is visited before
                // thermal_zone2.
                Arrays.sort(files);
                File f;
                for (File file : files)
                {
                    if (!file.isDirectory() || !file.getName().startsWith(dirPrefix))
                        continue;

                    f = new File((file.getAbsolutePath()) + File.separator + typeFile);
                    if (!f.exists())
                        continue;

                    // ReadInfo appends "\n" to every line, so a one-line file "battery" reads as
                    // "battery\n". The exact matches below therefore include the newline, while
                    // the contains and startsWith tests do not need it.
                    String type = ReadInfo(f.getAbsolutePath());
                    if (!(type.equalsIgnoreCase("battery\n") || type.equalsIgnoreCase("bms\n")
                            || type.equalsIgnoreCase("ti-charger\n") || type.equalsIgnoreCase("ti-bms\n")
                            || type.equalsIgnoreCase("mtktswmt\n") || type.equalsIgnoreCase("mtktspmic\n")
                            || type.equalsIgnoreCase("mtktsabb\n") || type.equalsIgnoreCase("mtktsbattery\n")
                            || type.equalsIgnoreCase("mtktsbuck\n") || type.equalsIgnoreCase("mtktsAP\n")
                            || type.equalsIgnoreCase("GPU-therm\n") || type.equalsIgnoreCase("MEM-therm\n")
                            || type.equalsIgnoreCase("PLL-therm\n") || type.equalsIgnoreCase("Tboard-therm\n")
                            || type.equalsIgnoreCase("Tboard_tegra\n") || type.equalsIgnoreCase("Tdiode_tegra\n")
                            || type.contains("mpp2_div1") || type.equalsIgnoreCase("therm_est\n")
                            || type.equalsIgnoreCase("emmc_therm\n") || type.startsWith("pm8")
                            || type.equalsIgnoreCase("pa_therm\n")
                            || type.equalsIgnoreCase("chg_therm\n")
                            || type.equalsIgnoreCase("wchg_therm\n") || type.contains("battery")
                            || type.contains("max77854-fuelgauge")))
                    {
                        f = new File((file.getAbsolutePath()) + File.separator + tempFile);
                        if (!f.exists())
                            continue;

                        String temp = ReadInfo(f.getAbsolutePath());
                        // isNumeric accepts digits only, so a negative reading such as "-5000" is
                        // skipped, and the second test skips zero.
                        if (!isNumeric(temp.trim())
                                || Integer.parseInt(temp.trim()) <= 0)
                            continue;

                        result = Integer.parseInt(temp.trim());
                        // Divides by 10 until the value is at most 100, so a millidegree reading
                        // of 45000 becomes 4500, then 450, then 45.
                        while (result > 100)
                        {
                            result /= 10;
                        }

                        // Caches the file that produced the reading in the preference set chosen
                        // by dataSource, so getCpuTemp reads it directly next time. Any other
                        // dataSource caches nothing.
                        SharedPreferences preferences;
                        if (dataSource == AdConfig.DataSource.LOCAL)
                        {
                            preferences = PreferencesProvider.getLocalStatShared(context);
                            preferences.edit().putString("cpu_temp_path", f.getAbsolutePath()).apply();

                        }
                        else if (dataSource == AdConfig.DataSource.REMOTE)
                        {
                            preferences = PreferencesProvider.getRemoteStatShared(context);
                            preferences.edit().putString("cpu_temp_path", f.getAbsolutePath()).apply();
                        }

                        // Stops at the first matching zone, so later zones are never read.
                        break;

                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    // Tries the paths in list order and returns the first positive reading, normalised into
    // 21..100, or 0 when none gives one. A digit string too long for an int throws
    // NumberFormatException out of this method; getCpuTemp calls it inside a try.
    private static int probeTempFiles(ArrayList<String> files, Context context, AdConfig.DataSource dataSource) {
        int result = 0;
        for (String filePath : files) {
            String temp = ReadInfo(filePath);
            if (isNumeric(temp.trim())
                    && Integer.parseInt(temp.trim()) > 0) {
                result = Integer.parseInt(temp.trim());
                while (result > 100) {
                    result /= 10;
                }
                // Small values are doubled past 20, for example 15 becomes 30 and 5 becomes 10,
                // 20, 40. The positive check above keeps a zero from looping forever.
                while (result <= 20) {
                    result *= 2;
                }
                // Caches the successful path under the same key that scanThermalZones uses.
                SharedPreferences preferences;
                if (dataSource == AdConfig.DataSource.LOCAL) {
                    preferences = PreferencesProvider.getLocalStatShared(context);
                    preferences.edit().putString("cpu_temp_path", filePath).apply();

                } else if (dataSource == AdConfig.DataSource.REMOTE) {
                    preferences = PreferencesProvider.getRemoteStatShared(context);
                    preferences.edit().putString("cpu_temp_path", filePath).apply();
                }

                return result;
            }
        }
        return result;
    }

    // Returns the whole file, with each line followed by "\n", so "42" gives "42\n" and callers
    // trim before parsing. A missing file gives "". An I/O error gives whatever lines were read
    // before it.
    public static String ReadInfo(String file)
    {
        StringBuffer sb = new StringBuffer();
        File infoFile = new File(file);
        if (infoFile.exists())
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(new File(file)));
                for (String line = ""; (line = reader.readLine()) != null;)
                    sb.append(line + "\n");

                reader.close();
            }

            catch (IOException e)
            {
            }
        return sb.toString();
    }

    // Writes value unchanged to "screen_brightness"; a thrown exception is printed and ignored.
    public static void SetLightness(Context context, int value)
    {
        try
        {
            Settings.System.putInt(context.getContentResolver(), "screen_brightness", value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Returns the global automatic sync flag, or false when the call throws.
    public static boolean getAutoSync()
    {
        boolean result = false;
        try
        {
            return ContentResolver.getMasterSyncAutomatically();
        }
        catch (Exception e)
        {
        }
        return result;

    }

    // Prefers a cached "battery_capacity" from the local stat preferences. A missing or "0" entry
    // goes straight to the PowerProfile lookup. Returns 0.0 when both fail. The value found by
    // that lookup is stored as whole mAh ("0" counts as absent) and posted as TextValue for the
    // service process.
    @SuppressWarnings("unchecked")
    public static double getBatteryCapacity(Context context)
    {
        double result = 0.0;

        if (PreferencesProvider.getLocalStatShared(context).contains("battery_capacity"))
        {

            // A stored "3000" parses to 3000.0 and is returned without touching PowerProfile.
            if (!"0".equals(PreferencesProvider.getLocalStatShared(context).getString("battery_capacity", "0")))
            {
                String battery_capacity = PreferencesProvider.getLocalStatShared(context).getString("battery_capacity", "0");
                try
                {
                    result = Double.parseDouble(battery_capacity);
                    return result;

                }
                catch (Exception e)
                {
                    // A stored value that fails to parse is removed first. The PowerProfile result
                    // in this branch is then returned without being stored or posted, so the next
                    // call queries again.
                    PreferencesProvider.getLocalStatShared(context).edit().remove("battery_capacity").commit();
                    Object powerProfile = null;
                    try
                    {
                        // PowerProfile is an internal platform class, reached only through
                        // reflection; its constructor takes the Context.
                        Constructor constructor = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class);
                        powerProfile = constructor.newInstance(context);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    try
                    {
                        Method getAveragePower = Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", new Class[]
                                {String.class});
                        // Asks for the "battery.capacity" entry and unboxes the returned Double
                        // into result.
                        result = ((Double) getAveragePower.invoke(powerProfile, new Object[]
                                {
                                        "battery.capacity"
                                })).doubleValue();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    return result;
                }
            }

        }

        // If the PowerProfile constructor fails, powerProfile stays null and invoking the instance
        // method on it throws. That is caught, and result stays 0.0.
        Object powerProfile = null;
        try
        {
            Constructor constructor = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class);
            powerProfile = constructor.newInstance(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Method getAveragePower = Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", new Class[]
                    {String.class});
            result = ((Double) getAveragePower.invoke(powerProfile, new Object[]
                    {
                            "battery.capacity"
                    })).doubleValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        com.privira.battery.event.TextValue capacity = new com.privira.battery.event.TextValue();
        // The cast truncates, so 3000.7 is stored as "3000". A failed lookup stores "0", so the
        // lookup runs again on the next call.
        capacity.text = String.valueOf((int) result);
        // commit writes synchronously, so the stored value is in place before the event is posted.
        PreferencesProvider.getLocalStatShared(context).edit().putString("battery_capacity", capacity.text).commit();
        de.greenrobot.event.EventBus.getDefault().post(capacity);
        return result;
    }

    // False when the device has no Bluetooth adapter or the call throws.
    public static boolean getBluetoothStatus()
    {
        boolean result = false;
        try
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null)
            {
                result = bluetoothAdapter.isEnabled();
            }
        }
        catch (Exception e)
        {
        }

        return result;

    }

    // Splits a fixed full-cycle time into milliseconds per percent. Not charging gives 14,400,000
    // / 100 = 144,000 ms. Charging gives 9,000,000 / 100 = 90,000 ms.
    public static long getChargingTimeForOnePercent(boolean isDeviceInCharging)
    {
        long result = 14400000L;
        if (isDeviceInCharging)
        {
            result = 9000000L;
        }
        result /= 100L;
        return result;
    }

    // Returns a reading normalised into 21..100, or 0. Sources are tried in this order: the cached
    // path, thermal zones, hwmon devices, the cached path once more, then the fixed file list.
    // Only LOCAL and REMOTE select a preference set; any other dataSource leaves the cached path
    // empty.
    public static int getCpuTemp(Context context, AdConfig.DataSource dataSource)
    {
        SharedPreferences preferences;
        String temperatureFile = "";
        if (dataSource == AdConfig.DataSource.LOCAL)
        {
            preferences = PreferencesProvider.getLocalStatShared(context);
            temperatureFile = preferences.getString("cpu_temp_path", "");
        }
        else if (dataSource == AdConfig.DataSource.REMOTE)
        {
            preferences = PreferencesProvider.getRemoteStatShared(context);
            temperatureFile = preferences.getString("cpu_temp_path", "");
        }

        int result = 0;
        // The cached reading is normalised the same way as in probeTempFiles. A missing, empty,
        // non-numeric or zero reading leaves result at 0, which moves on to the scans.
        if (!TextUtils.isEmpty(temperatureFile))
        {
            try
            {
                String temp = ReadInfo(temperatureFile);
                if (isNumeric(temp.trim())
                    && Integer.parseInt(temp.trim()) > 0)
                {
                    result = Integer.parseInt(temp.trim());

                    while (result > 100)
                    {
                        result /= 10;
                    }

                    while (result <= 20)
                    {
                        result *= 2;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        if (result > 0) {
            return result;
        } else {
            // Thermal zones name their sensor in "type" and report in "temp". The hwmon scan that
            // follows uses "name" and "temp1_input".
            result = scanThermalZones("/sys/class/thermal/", "thermal_zone", "type", "temp", context, dataSource);
            if (result > 0) {
                return result;
            }
            result = scanThermalZones("/sys/class/hwmon/", "hwmon", "name", "temp1_input", context, dataSource);
            if (result > 0) {
                return result;
            }
            // Candidate files, probed in this order by probeTempFiles.
            ArrayList<String> files = new ArrayList<>();
            files.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
            files.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
            files.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
            files.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
            files.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
            files.add("/sys/devices/platform/tegra_tmon/temp1_input");
            files.add("/sys/devices/platform/s5p-tmu/temperature");
            files.add("/sys/kernel/debug/tegra_thermal/temp_tj");
            files.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
            files.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
            files.add("/sys/devices/platform/s5p-tmu/curr_temp");
            // When the cached path exists but holds no digit string, the fixed list is not probed
            // and the result stays 0. An empty path, or a digit string that normalises to 0, falls
            // through to probeTempFiles.
            try {
                if (dataSource == AdConfig.DataSource.LOCAL) {
                    preferences = PreferencesProvider.getLocalStatShared(context);
                    temperatureFile = preferences.getString("cpu_temp_path", "");

                } else if (dataSource == AdConfig.DataSource.REMOTE) {
                    preferences = PreferencesProvider.getRemoteStatShared(context);
                    temperatureFile = preferences.getString("cpu_temp_path", "");
                }
                if (!TextUtils.isEmpty(temperatureFile)) {
                    String temp = ReadInfo(temperatureFile);
                    if (isNumeric(temp.trim())) {
                        result = Integer.parseInt(temp.trim());
                        while (result > 100) {
                            result /= 10;
                        }
                        // The result > 0 guard is needed because doubling 0 never passes 20, so a
                        // "0" reading would loop forever.
                        while (result > 0 && result <= 20) {
                            result *= 2;
                        }
                        if (result <= 0) {
                            result = probeTempFiles(files, context, dataSource);
                        }
                    }
                } else {
                    result = probeTempFiles(files, context, dataSource);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any value outside 0..124 is reported as 0.
            if (result < 0 || result >= 125) {
                result = 0;
            }
        }
        return result;
    }

    // Reads the first line of cpu0's scaling_cur_freq, which cpufreq reports in kHz, and parses it
    // as a double. A missing or unreadable file leaves "0", giving 0.0.
    public static double getCurrentCPUFreq()
    {
        String freq = "0";
        try
        {
            FileReader fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader reader = new BufferedReader(fileReader);
            freq = reader.readLine().trim();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return Double.parseDouble(freq);
    }

    // Picks a full-discharge time by capacity tier and divides it by 100. Below 3000 mAh gives
    // 936,000 ms per percent, below 4500 gives 1,296,000, and anything else gives 2,160,000. A
    // failed capacity lookup returns 0.0, which lands in the lowest tier. Each call goes through
    // getBatteryCapacity, which queries PowerProfile and posts an event when nothing usable is
    // cached.
    public static long getDisChargingTimeForOnePercent(KgApplication application)
    {
        long result = 0;
        double capacity = getBatteryCapacity(application);
        if (capacity < 3000.0)
        {
            result = 93600000L;
        }
        else if (capacity < 4500.0)
        {
            result = 129600000L;
        }
        else
        {
            result = 216000000L;
        }

        result /= 100L;
        return result;
    }

    // Returns true at once when both storage permissions are held. Otherwise it starts a request
    // with code 10086 and returns false, so the grant outcome arrives later through the Activity's
    // permission result callback.
    public static boolean getExternalStoragePermissions(Activity activity)
    {
        boolean result = false;
        String[] permissions =
                {"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"};

        if (EasyPermissions.hasPermissions(activity, permissions))
        {
            result = true;
        }
        else
        {
            String rationale = activity.getString(R.string.file_access_permission1);
            EasyPermissions.requestPermissions(activity, rationale, 10086, permissions);
            result = false;
        }

        return result;
    }

    // Asks LocationManager about the "gps" provider. Only a SecurityException falls back to the
    // Settings.Secure lookup; any other failure returns false.
    public static boolean getGpsState(Context context)
    {

        boolean result = false;
        try
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            result = locationManager.isProviderEnabled("gps");
        }
        catch (SecurityException e)
        {
            ContentResolver contentResolver = context.getContentResolver();
            try
            {
                result = Settings.Secure.isLocationProviderEnabled(contentResolver, "gps");
            }
            catch (Exception e1)
            {
            }
        }
        catch (Exception e)
        {
        }
        return result;

    }

    // Returns the "haptic_feedback_enabled" setting. It is 2 when the setting is absent and 0 when
    // the lookup throws.
    public static int getHapticFeedback(Context context)
    {
        int result = 0;
        try
        {
            result = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    // Returns false without reading anything when the SIM is absent or its state is unknown.
    // Otherwise it calls getMobileDataEnabled on ConnectivityManager through reflection, and falls
    // back to the telephony data state if that throws.
    @SuppressWarnings("unchecked")
    public static boolean getMobileDataState(Context context, Object[] args)
    {
        ConnectivityManager connectivityManager;
        boolean result = false;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if ((telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) || (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN))
        {
            return result;
        }

        try
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null args looks up and invokes the overload with no parameters.
            Method getMobileDataEnabled = connectivityManager.getClass().getMethod("getMobileDataEnabled", args != null ? new Class[]{args.getClass()} : null);

            result = (Boolean) getMobileDataEnabled.invoke(connectivityManager, args);
            return result;
        }

        catch (Exception e)
        {
            e.printStackTrace();
            int dataState = telephonyManager.getDataState();
            switch (dataState)
            {
                // Only DATA_CONNECTED counts as enabled; the remaining states leave result false.
                case TelephonyManager.DATA_CONNECTED:
                    result = true;
                    break;
                case TelephonyManager.DATA_CONNECTING:
                case TelephonyManager.DATA_SUSPENDED:
                case TelephonyManager.DATA_DISCONNECTED:
            }

        }
        return result;

    }

    // True only in normal ringer mode; silent, vibrate, any other mode or an exception give false.
    public static boolean getRingStatus(Context context)
    {
        boolean result = false;
        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            switch (ringerMode)
            {
                case AudioManager.RINGER_MODE_NORMAL:
                    result = true;
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                default:
                    result = false;
                    break;
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    // Returns the "screen_off_timeout" setting, in milliseconds. It is -1 when the setting is
    // absent and 30 only when the lookup throws.
    public static int getScreenOffTimeout(Context context)
    {
        int result = 30;
        try
        {
            result = Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    // True only when both the background data setting and global automatic sync are on.
    public static boolean getSyncStatus(Context context)
    {
        boolean result = false;
        try
        {
            if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getBackgroundDataSetting() && ContentResolver.getMasterSyncAutomatically())
            {
                result = true;
            }

        }
        catch (Exception e)
        {
        }

        return result;
    }

    // The quotient remainingCapacity * voltage / lastPower is scaled by 3,600,000, i.e. hours to
    // milliseconds, matching the millisecond fallback. Example: 50 * 30 / 500 = 3 -> 10,800,000
    // ms. A non-positive last power, or a quotient of exactly 0, uses the per-percent estimate
    // times level instead.
    public static long getUsableTime(Activity activity, int level, int remainingCapacity, double voltage)
    {
        // Requires the Activity's Application to be a KgApplication, otherwise the cast throws
        // ClassCastException.
        KgApplication application = (KgApplication) activity.getApplication();

        double lastPower = application.getLastPower();

        double usableTime = 0.0;
        if (lastPower > 0.0)
        {
            usableTime = remainingCapacity * voltage / lastPower;
        }
        else
        {
            usableTime = 0.0;
        }
        if (usableTime == 0.0D)
        {
            // Example for a device below 3000 mAh at level 50: 936,000 * 50 = 46,800,000 ms.
            usableTime = getDisChargingTimeForOnePercent(application) * level;
        }
        else
        {
            usableTime = 3600.0 * usableTime * 1000.0;
        }

        return (long) usableTime;
    }

    // Below API 16 it reads the legacy ringer vibrate setting. From API 16 it uses the ringer
    // mode: vibrate mode gives true, silent gives false, and normal mode depends on
    // "vibrate_when_ringing".
    public static boolean getVibrate(Context context)
    {
        boolean result = false;

        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            if (Build.VERSION.SDK_INT < 16)
            {
                return audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
            }

            switch (audioManager.getRingerMode())
            {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    result = true;
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    // Only 1 counts as vibrating; 0, any other value or an absent setting leave
                    // result false.
                    if (Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 1)
                    {
                        result = true;
                    }
                    else if (Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 0)
                    {
                        result = false;
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    // Unlike getWifiData and getWifiState, there is no try here, so a failure from the WifiManager
    // lookup propagates to the caller.
    public static int getWIFIState(Context context)
    {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
    }

    public static int getWifiData(Context context)
    {
        // WIFI_STATE_UNKNOWN is returned only when the lookup throws.
        int result = WifiManager.WIFI_STATE_UNKNOWN;
        try
        {
            result = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public static int getWifiState(Context context)
    {
        int result = WifiManager.WIFI_STATE_UNKNOWN;
        try
        {
            result = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    // Scales a positive power value by 3.6 / 3.9 / 1000, so 3900 gives 3.6. Zero or negative power
    // gives 0.0.
    public static double getmAHUnit(double power)
    {
        double result = 0.0;
        if (power > 0.0)
        {
            result = 3.6 * power / 3.9 / 1000.0;
        }
        return result;
    }

    // getInt without a default throws when the setting is absent, and that is caught as false.
    public static boolean isAutoBrightness(Context context)
    {
        boolean result = false;
        ContentResolver contentResolver = context.getContentResolver();
        try
        {
            if (Settings.System.getInt(contentResolver, "screen_brightness_mode") == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                result = true;
        }
        catch (Exception e)
        {
        }

        return result;
    }

    // Accepts only non-empty strings of ASCII digits. "42" passes, but "-5", "4.2" and " 42" fail,
    // and TextUtils.isEmpty makes null or "" fail too.
    public static final boolean isNumeric(String text)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(text))
        {
            result = text.matches("^[0-9]*$");
        }
        return result;
    }

    // Sets the global automatic sync flag; any exception is swallowed.
    public static void setAutoSync(boolean enabled)
    {
        try
        {
            ContentResolver.setMasterSyncAutomatically(enabled);
        }
        catch (Exception e)
        {
        }
    }

    // Does nothing when the device has no adapter. enable and disable only start the change, so
    // getBluetoothStatus may not show it right away.
    public static void setBluetooth(boolean enabled)
    {
        try
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null)
            {
                if (!enabled)
                {
                    bluetoothAdapter.disable();
                }
                else
                {
                    bluetoothAdapter.enable();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    // Takes no value and always writes 0 to "haptic_feedback_enabled", turning haptic feedback
    // off.
    public static void setHapticFeedback(Context context)
    {
        try
        {
            Settings.System.putInt(context.getContentResolver(), "haptic_feedback_enabled", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Returns true only when the reflective setMobileDataEnabled call succeeds. If it fails, the
    // data usage settings screen is opened and false is returned. If that fails as well, a toast
    // is shown. Without a usable SIM, only the fncs toast is shown.
    @SuppressWarnings("unchecked")
    public static boolean setMobileData(Context context, boolean enabled)
    {
        ConnectivityManager connectivityManager;
        boolean result = false;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if ((telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) && (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN))
        {

            try
            {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method setMobileDataEnabled = connectivityManager.getClass().getMethod("setMobileDataEnabled", new Class[]
                        {Boolean.TYPE});

                setMobileDataEnabled.invoke(connectivityManager, new Object[]
                        {Boolean.valueOf(enabled)});
                result = true;
            }

            catch (Exception e)
            {
                e.printStackTrace();
                try
                {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                    // NEW_TASK lets the screen start from a Context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    Toast.makeText(context, R.string.fndmo, Toast.LENGTH_SHORT).show();
                    result = false;
                }
            }
        }
        else
        {
            try
            {
                Toast.makeText(context, R.string.fncs, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            result = false;
        }
        return result;
    }

    // ring selects ringing and vibrate selects vibration. Both true gives normal
    // mode plus vibrate_when_ringing=1. Only vibration gives vibrate mode. Only ringing gives
    // normal mode plus vibrate_when_ringing=0. Neither gives silent mode (0).
    public static void setRingStatus(Context context, boolean ring, boolean vibrate)
    {
        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            if (vibrate)
            {
                if (ring)
                {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 1);
                }
                else
                {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
            }
            else if (ring)
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 0);
            }
            else
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
        catch (Exception e)
        {
        }
    }

    // Writes timeout to "screen_off_timeout" unchanged, in milliseconds; a thrown exception is
    // printed and ignored.
    public static void setScreenOffTimeout(Context context, int timeout)
    {
        try
        {
            Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // With ringerOff set, vibrate chooses vibrate or silent mode. Otherwise the ringer
    // stays normal and vibrate_when_ringing mirrors vibrate. Any Throwable, including a
    // denied Do Not Disturb change, is swallowed.
    public static void setVibrate(Context context, boolean vibrate, boolean ringerOff)
    {
        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (ringerOff)
            {
                audioManager.setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
            }
            else if (vibrate)
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 1);
            }
            else
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 0);
            }
        }
        catch (Throwable t)
        {
        }
    }

    // No try here, so a failure propagates, and the boolean from setWifiEnabled is not returned.
    public static void setWifiData(Context context, boolean enabled)
    {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    }

    // Switches the brightness mode to automatic; failures are swallowed, and isAutoBrightness
    // reads the same setting back.
    public static void startAutoBrightness(Context context)
    {
        try
        {
            Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
        catch (Exception e)
        {
        }
    }

    // Switches the brightness mode to manual, after which the "screen_brightness" value written by
    // SetLightness is the one in effect.
    public static void stopAutoBrightness(Context context)
    {
        try
        {
            Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        catch (Exception e)
        {
        }
    }

    // Celsius to Fahrenheit, for example 25 gives 77 and 40 gives 104.
    public static float temperatureConvert2Fahrenheit(float cels)
    {
        return cels * 1.8F + 32.0F;
    }

}
