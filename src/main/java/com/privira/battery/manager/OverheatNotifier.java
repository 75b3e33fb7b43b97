/*
 * Watches battery broadcasts for a background service and posts overheating notifications, limited
 * to one regular alert per day with two hours between alerts, plus a separate alert once per day
 * above 45 degrees Celsius. initInstance creates one shared instance that holds two reusable
 * notification builders. register attaches the inner receiver. Its battery-changed path throttles
 * checks, reads the user's threshold and unit, resets the daily counters in the stat preferences,
 * and then calls setHighestTempNotification or setNotification. Both of those bump their counter
 * before posting. Dismissing a notification sends a broadcast back to the receiver, which clears
 * the matching shown flag.
 */
package com.privira.battery.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.LaunchActivity;
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.SystemInfo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class OverheatNotifier {
  /**
   * Minimum gap of 7,200,000 ms (two hours) between regular alerts, measured from the stored last
   * show time.
   */
  public static int NOTIFY_INTERVAL_MS = 2 * 60 * 60 * 1000;

  /**
   * Handler message that sets readyToCheck again. The receiver also passes this value as the
   * overheating type to setNotification.
   */
  public static int MSG_CHECK_READY = 16;

  public static int MSG_ALARM = 17;

  /**
   * Overheating type put into the launch intent of the above-45-degree alert.
   */
  public static int OVERHEATING_TYPE_HIGHEST = 18;//high

  /**
   * Shared instance; unregister sets it back to null.
   */
  private static OverheatNotifier instance;

  /**
   * Action of the delete intents. register adds it to the filter so that dismissals reach
   * ActionReceiver.
   */
  private final String cancelAction = "overheating_notification_cancel_action";

  /**
   * Codes carried in the "delete_notice" extra to say which notification was dismissed. They must
   * stay compile-time constants because the receiver uses them as case labels.
   */
  private final int simpleRequestCode = 8812;

  private final int highestRequestCode = 8813;

  private BatteryRemoteService service;

  private Handler handler;

  /**
   * Both builders are reused; each build method sets every field again before posting.
   */
  private NotificationCompat.Builder simpleNotificationBuilder;

  private NotificationCompat.Builder highestNotificationBuilder;

  private ActionReceiver receiver = new ActionReceiver();

  /**
   * Battery temperature in degrees Celsius after scaling. All threshold checks use this value.
   */
  private float rawTemperature;

  /**
   * Same reading converted to the user's chosen unit, used only for display.
   */
  private float displayTemperature;

  private String temperatureUnit;

  private boolean charging;

  private KgApplication application;

  /**
   * Gate for battery broadcasts. It is cleared when a check starts and set again by the handler 3
   * seconds after a skipped broadcast.
   */
  private boolean readyToCheck = true;

  private ActivityManager activityManager;

  /**
   * Local day of installation; no checks run on that day.
   */
  private int installDay;

  /**
   * Threshold in degrees Celsius, reloaded from settings on each check. A value of -1 turns checks
   * off.
   */
  private int overheatThreshold = 40;

  private OverheatNotifier(BatteryRemoteService service) {
    // A Handler built without a Looper binds to the constructing thread's looper, so the
    // constructor must run on a thread that has one.
    handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_READY) {
          readyToCheck = true;
        }
      }

    };
    this.service = service;
    // From API 26 a builder needs a channel id; both builders use the same one.
    simpleNotificationBuilder =
        android.os.Build.VERSION.SDK_INT >= 26 ? new NotificationCompat.Builder(this.service, "666") : new NotificationCompat.Builder(
            this.service);
    highestNotificationBuilder =
        android.os.Build.VERSION.SDK_INT >= 26 ? new NotificationCompat.Builder(this.service, "666") : new NotificationCompat.Builder(
            this.service);
    activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
    application = (KgApplication) service.getApplication();
    // Install time as whole local days since the epoch, like currDay, with 86,400,000 ms per day.
    long installTime = SystemInfo.getPriviraBatteryInstallTime(service);
    installDay = (int) ((installTime + TimeZone.getDefault().getOffset(installTime)) / (1000 * 60 * 60 * 24));
  }

  /**
   * If an instance already exists it is returned and the given service is ignored, so the first
   * service stays in use until unregister.
   */
  public static OverheatNotifier initInstance(BatteryRemoteService service) {
    if (instance == null) {
      instance = new OverheatNotifier(service);
    }
    return instance;
  }

  /**
   * A missing "temperature_type" setting or the value "0" means Celsius; any other value means
   * Fahrenheit.
   */
  public static boolean isCelsiusLocal(Context context) {
    if (PreferencesProvider.getRemoteSettingShared(context).getString("temperature_type", "0")
        .equals("0")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at once.
   * Low-battery broadcasts are received but ignored.
   */
  public void register(Context context) {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction(Intent.ACTION_BATTERY_LOW);
    filter.addAction(cancelAction);
    context.registerReceiver(receiver, filter);
  }

  /**
   * Increments the daily count and records the day before posting; the receiver only posts while
   * the count is below 1. Both notification kinds use id 370, so one replaces the other.
   */
  public void setHighestTempNotification(float showTemp) {
    int currDay = (int) (SystemInfo.getCurrTimeZoneMillis() / (1000 * 60 * 60 * 24));
    SharedPreferences statPreferences = PreferencesProvider.getRemoteStatShared(service);
    int highestNotificationCountInDay =
        statPreferences
            .getInt("com.privira.battery.overheat_highest_temp_notification_count_in_day", 0);
    statPreferences.edit()
        .putInt("com.privira.battery.overheat_highest_temp_notification_count_in_day",
            highestNotificationCountInDay + 1)
        .commit();
    statPreferences.edit()
        .putInt("com.privira.battery.last_highest_notification_day_in_total", currDay).commit();
    buildHighestNotification(showTemp);
    NotificationManager manager =
        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = highestNotificationBuilder.build();
    // The notification is removed when the user taps it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    manager.notify(370, notification);
    // The flag is set to true after posting and set back to false by the receiver when the
    // notification is dismissed.
    statPreferences.edit()
        .putBoolean("com.privira.battery.overheat_highest_notification_flag", true).commit();
  }

  /**
   * Only the first list argument is used. With no list, the overload without a list builds the
   * notification.
   */
  public void setNotification(float showTemp, int type, List<HighConsumptionApp>... list) {
    long now = System.currentTimeMillis();
    int currDay = (int) (SystemInfo.getCurrTimeZoneMillis() / (1000 * 60 * 60 * 24));
    SharedPreferences statPreferences = PreferencesProvider.getRemoteStatShared(service);
    int notificationCountInDay =
        statPreferences.getInt("com.privira.battery.clamdown_notification_count_in_day_v1", 0);
    statPreferences.edit()
        .putInt("com.privira.battery.clamdown_notification_count_in_day_v1",
            notificationCountInDay + 1)
        .commit();
    // Storing the day lets the receiver reset the counter on a later day. While this key is 0,
    // that reset never runs.
    statPreferences.edit().putInt("com.privira.battery.day_in_total_v1key", currDay).commit();
    if (list != null && list.length > 0) {
      buildSimpleNotification(showTemp, type, list[0]);
    } else {
      buildSimpleNotification(showTemp, type);
    }
    NotificationManager manager =
        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = simpleNotificationBuilder.build();
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    manager.notify(370, notification);
    // The receiver reads this timestamp to enforce the two-hour gap.
    statPreferences.edit()
        .putLong("com.privira.battery.last_overheat_notification_show_time_v1", now).commit();
    statPreferences.edit().putBoolean("com.privira.battery.overheat_simple_notification_flag", true)
        .commit();
  }

  private void buildHighestNotification(float showTemp) {
    Intent highestAppIntent = new Intent(service, LaunchActivity.class);
    highestAppIntent.putExtra("battery_temperature", showTemp);
    highestAppIntent.putExtra("unit_of_temperature", temperatureUnit);
    highestAppIntent.putExtra("overheating_type", OVERHEATING_TYPE_HIGHEST);
    highestAppIntent.putExtra("overheating.from_where", "highest_notify");
    highestAppIntent.putExtra("from", "OverHeatNotification");

    highestNotificationBuilder.setSmallIcon(R.drawable.about_logo);
    highestNotificationBuilder
        .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.low_power_red));
    highestNotificationBuilder
        .setContentTitle(Html.fromHtml(service.getString(R.string.over_highest_temp_notification_title)));
    highestNotificationBuilder.setContentText(Html
        .fromHtml(service.getString(R.string.over_highest_temp_notification_desc, temperatureUnit)));
    highestNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
    highestAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The request code is random in 0 to 999, so the pending intents usually differ.
    // FLAG_UPDATE_CURRENT refreshes the extras when a code repeats.
    PendingIntent contentIntent =
        PendingIntent.getActivity(service, (int) (Math.random() * 1000), highestAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    Intent clearIntent = new Intent().putExtra("delete_notice", highestRequestCode)
        .setAction(cancelAction);
    // Request code 11 here and 12 for the regular alert keep the two delete intents apart.
    PendingIntent deleteIntent = PendingIntent.getBroadcast(service, 11, clearIntent, 0);
    highestNotificationBuilder.setContentIntent(contentIntent);
    highestNotificationBuilder.setDeleteIntent(deleteIntent);
    highestNotificationBuilder.setGroup("privira.notification.group.cooling");
  }

  /**
   * A list, when given, is cast to Serializable and attached to the launch intent, so it must be
   * serializable. The text shown is the same either way.
   */
  private void buildSimpleNotification(float showTemp, int type, List<HighConsumptionApp>... list) {
    Intent appIntent = new Intent(service, LaunchActivity.class);
    appIntent.putExtra("battery_temperature", showTemp);
    appIntent.putExtra("unit_of_temperature", temperatureUnit);
    appIntent.putExtra("overheating_type", type);
    appIntent.putExtra("overheating.from_where", "simple_notify");
    appIntent.putExtra("from", "OverHeatNotification");

    simpleNotificationBuilder.setSmallIcon(R.drawable.about_logo);
    simpleNotificationBuilder
        .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.app_logo));
    simpleNotificationBuilder
        .setContentTitle(service.getString(R.string.overheating_notification_title));
    if (list != null && list.length > 0) {
      appIntent.putExtra("list", (Serializable) list[0]);
      simpleNotificationBuilder.setContentText(Html.fromHtml(service.getString(
          R.string.overheating_notification_temperature,
          service.getString(R.string.overheating_notification_desc), showTemp, temperatureUnit)));
    } else {
      simpleNotificationBuilder.setContentText(Html.fromHtml(service.getString(
          R.string.overheating_notification_temperature,
          service.getString(R.string.overheating_notification_desc), showTemp, temperatureUnit)));
    }

    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent contentIntent =
        PendingIntent.getActivity(service, (int) (Math.random() * 1000), appIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    Intent clearIntent = new Intent().putExtra("delete_notice", simpleRequestCode)
        .setAction(cancelAction);
    PendingIntent deleteIntent = PendingIntent.getBroadcast(service, 12, clearIntent, 0);
    simpleNotificationBuilder.setContentIntent(contentIntent);
    simpleNotificationBuilder.setDeleteIntent(deleteIntent);
    simpleNotificationBuilder.setGroup("privira.notification.group.cooling");
  }

  public void unregister() {
    // The instance is cleared first so that a later initInstance builds a new one. An exception
    // from unregistering, such as for a receiver that was never registered, is printed and
    // ignored.
    instance = null;
    try {
      service.unregisterReceiver(receiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private class ActionReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      int type = 0;
      switch (action)
      {
        case Intent.ACTION_BATTERY_CHANGED:
          // Throttling: after a check, the next broadcast is skipped and re-arms the gate 3 s
          // later. For example, a check at t=0 and a skip at t=1 re-arm the gate at t=4, so a
          // broadcast at t=5 is checked.
          if (!readyToCheck)
          {
            handler.sendEmptyMessageDelayed(MSG_CHECK_READY, 3000);
            return;
          }
          readyToCheck = false;
          TimeZone tz = TimeZone.getDefault();
          long currentTimeMillis = System.currentTimeMillis();
          long cTimeMillis = SystemInfo.getCurrTimeZoneMillis();
          SharedPreferences statPreferences = PreferencesProvider.getRemoteStatShared(service);
          overheatThreshold =
              PreferencesProvider.getRemoteSettingShared(service).getInt("com.privira.battery.over_heating_action_temperature", 40);
          if (overheatThreshold == -1)
          {
            return;
          }
          // A full battery counts as charging.
          int status = intent.getIntExtra("status", -1);
          charging = (status == BatteryManager.BATTERY_STATUS_CHARGING
              || status == BatteryManager.BATTERY_STATUS_FULL);
          // A missing extra gives 0, which skips the scaling below.
          rawTemperature = intent.getIntExtra("temperature", 0);
          // Scale the reported value down until it is in whole degrees
          if (rawTemperature > 0)
          {
            // The battery broadcast reports tenths of a degree Celsius; dividing by 10 once and then
            // until below 80 gives degrees, e.g. 50 becomes 5.0, 412 becomes 41.2 and 4120 becomes
            // 412 then 41.2. Zero or negative readings are left as they are.
            do
            {
              rawTemperature = rawTemperature / 10;
            } while (rawTemperature >= 80);
          }
          displayTemperature = rawTemperature;
          if (isCelsiusLocal(context))
          {
            temperatureUnit = service.getString(R.string.c_unit_temperature);
          } else {
            temperatureUnit = service.getString(R.string.f_unit_temperature);
            // Fahrenheit is used only for display; comparisons still use the Celsius value.
            displayTemperature = DeviceStateUtils.temperatureConvert2Fahrenheit(rawTemperature);
          }
          Calendar today = Calendar.getInstance(tz);
          today.setTimeInMillis(currentTimeMillis);
          int dayInTotal = statPreferences.getInt("com.privira.battery.day_in_total_v1key", 0);
          int lastHighest =
              statPreferences
                  .getInt("com.privira.battery.last_highest_notification_day_in_total", 0);
          // Uses the same local-day formula as installDay.
          int currDay = (int) (cTimeMillis / (1000 * 60 * 60 * 24));
          Calendar today1 = Calendar.getInstance();
          today1.setTimeInMillis(currentTimeMillis);
          if (currDay == installDay)
          {
            return;
          }
          // On a new day the regular counter is reset. A stored day of 0 means no alert has ever
          // been posted, so there is nothing to reset.
          if (currDay > dayInTotal && dayInTotal != 0)
          {
            statPreferences.edit().putInt("com.privira.battery.clamdown_notification_count_in_day_v1", 0).commit();
            statPreferences.edit().putInt("com.privira.battery.day_in_total_v1key", currDay).commit();
          }
          // Only the count is reset here; setHighestTempNotification records the new day.
          if (currDay > lastHighest && lastHighest != 0)
          {
            statPreferences.edit().putInt("com.privira.battery.overheat_highest_temp_notification_count_in_day", 0).commit();
          }
          int highestNotificationCountInDay = statPreferences.getInt("com.privira.battery.overheat_highest_temp_notification_count_in_day", 0);
          // Readings above 45 °C trigger this alert unless the threshold is exactly 45. For
          // example, 46.3 with threshold 40 posts it, and the regular alert may then replace it
          // under the same id.
          if (overheatThreshold != 45 && rawTemperature > 45 && highestNotificationCountInDay < 1)
          {
            setHighestTempNotification(displayTemperature);
          }
          int notificationCountInDay = statPreferences.getInt("com.privira.battery.clamdown_notification_count_in_day_v1", 0);
          // After one regular alert today, nothing further is checked.
          if (notificationCountInDay >= 1)
          {
            return;
          }
          long time = statPreferences.getLong("com.privira.battery.last_overheat_notification_show_time_v1", 0);
          // For example, a last show at 10:00 and now 11:30 gives 5,400,000 ms, which is below
          // 7,200,000, so no alert. A stored 0 always passes.
          if (currentTimeMillis - time < NOTIFY_INTERVAL_MS)
          {
            return;
          }
          // The comparison is inclusive: 40.0 with threshold 40 posts an alert.
          if (rawTemperature >= overheatThreshold)
          {
            setNotification(displayTemperature, MSG_CHECK_READY);
          }
          break;
        case Intent.ACTION_BATTERY_LOW:
          break;
        case cancelAction:
          // The -1 default matches neither code, so no flag changes.
          type = intent.getIntExtra("delete_notice", -1);
          switch (type)
          {
            case simpleRequestCode:
              PreferencesProvider.getRemoteStatShared(service).edit().putBoolean("com.privira.battery.overheat_simple_notification_flag", false).commit();
              break;
            case highestRequestCode:
              PreferencesProvider.getRemoteStatShared(service).edit().putBoolean("com.privira.battery.overheat_highest_notification_flag", false).commit();
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
    }
  }
}
