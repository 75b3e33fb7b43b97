/*
 * Robolectric tests that run the whole app through AppHost and fake the system's inputs: battery
 * broadcasts, installed packages, running processes, usage events, alarms, and volume and headset
 * changes. They then check the notifications, screens and launcher broadcasts the app produces.
 * Where the app works on its own threads, the helpers poll with short real sleeps between looper
 * steps. stop undoes the per-test setup: the services a launch created and the time zone one test
 * changes.
 */
package com.privira.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.battery.activity.ConsumptionAppActivity;
import com.privira.battery.activity.LowBatteryActivity;
import com.privira.battery.activity.LowBatterySettingActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.SystemSettingActivity;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.LocalService;
import com.privira.battery.util.PreferencesProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alerts the background raises by itself: low battery, a hot app, system-setting tips and the
 * launcher badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.privira.battery.manager", "com.privira.battery.cache", "com.privira.battery.util"})
public class AlertsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // home() sets this flag. Without it, stop would ask AppHost for services that were never
    // created, and AppHost would build them just to destroy them.
    private boolean launched;

    @After
    public void stop() {
        if (launched) {
            AppHost.service(BatteryRemoteService.class).onDestroy();
            AppHost.service(LocalService.class).onDestroy();
        }
        // Passing null makes TimeZone return to the JVM's own default, undoing the noon zone set
        // by aHotAppIsNotifiedAndListed.
        TimeZone.setDefault(null);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The uid comes from the label length, so Game and Chat both get 10004; labels of the same
        // length share a uid.
        info.applicationInfo.uid = 10_000 + label.length();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The processes the system reports; the test's own JVM stands in for their /proc entries. */
    private void running(int pid, String... names) {
        // Every name is listed under the same pid, and each process's package list holds just its
        // own name. Each call replaces the whole process list rather than adding to it.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : names) {
            processes.add(new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private Activity battery(int level, long after) {
        // The broadcast is not sticky, so only receivers registered now see it. Scale 100 makes
        // the level a percentage. The method returns whatever activity the app opened during the
        // following step, or null.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        return AppHost.step(after);
    }

    /** The app from its launcher, with the managers' clock at today's wall time. */
    private MainActivity home() throws InterruptedException {
        // This must run before the launch, so that everything the app records during start-up
        // carries this time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppHost.launch();
        launched = true;
        MainActivity main = AppHost.until(MainActivity.class);
        // A 50 % discharging state gives every test a known start above the 30 % that the
        // low-battery test then sends.
        battery(50, 500);
        return main;
    }

    @Test
    public void lowBatteryOpensTheReminderOnTheHomeScreenElseNotifiesOncePerDischarge() throws Exception {
        // A fake launcher that answers MAIN/HOME/DEFAULT lets the app find which package is the
        // home screen.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        home();
        battery(30, 500);
        // The first drop to 30 % has no home-screen usage event behind it, so it is posted under
        // id 677. The intent it opens is tagged with its source.
        Notification low = shadowOf(notifications).getNotification(677);
        Intent open = shadowOf(low.contentIntent).getSavedIntent();
        assertEquals("low_battery_notification", open.getStringExtra("from"));
        // After clearing, a further drop to 29 % in the same discharge must post nothing: the
        // notice comes once per discharge.
        notifications.cancelAll();
        battery(29, 500);
        assertNull(shadowOf(notifications).getNotification(677));

        // Charged above 40 % and back on the home screen, the next discharge opens the reminder.
        battery(45, 500);
        // A launcher foreground event one second before the shadowed clock's now makes the home
        // screen the latest foreground app in the usage stats.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(launcher.getPackageName())
                        .setTimeStamp(ShadowSystem.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // This time the drop opens the reminder screen and posts nothing. The cast fails if the
        // step opened any other screen, or none.
        LowBatteryActivity reminder = (LowBatteryActivity) battery(30, 500);
        assertNull(shadowOf(notifications).getNotification(677));
        // The two clicks lead to LowBatterySettingActivity, and until waits for it; clicking its
        // switch should turn the prompt off.
        reminder.findViewById(R.id.setting_layout).performClick();
        reminder.findViewById(R.id.setting_text).performClick();
        AppHost.until(LowBatterySettingActivity.class).findViewById(R.id.switch_view).performClick();
        // The preference can change after the click returns, so this polls up to 100 times (20 ms
        // real sleep plus 10 ms of looper each, about 3 s) and stops as soon as it reads false.
        for (int i = 0; i < 100 && PreferencesProvider.getRemoteSettingShared(app).getBoolean("low_battery_prompt", true); i++) {
            Thread.sleep(20);
            AppHost.step(10);
        }
        assertFalse(PreferencesProvider.getRemoteSettingShared(app).getBoolean("low_battery_prompt", true));
    }

    /** Android copies the intent into the system when a PendingIntent is made; Robolectric keeps the caller's object. */
    @Implements(PendingIntent.class)
    public static class CopiedPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
            // Writing the intent into a Parcel and reading it back yields a separate Intent with
            // the same action, component and extras. Later changes the app makes to its own object
            // therefore do not show through getSavedIntent.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return ShadowPendingIntent.getActivity(context, requestCode, copy, flags);
        }
    }

    /** Fires the app's alarm for the action when it is due, once its worker thread has set it (at most 10 s). */
    private void alarm(String action) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // 1000 rounds of a 10 ms sleep give the 10 s bound, and each round rescans every scheduled
        // alarm.
        for (int i = 0; i < 1000; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Alarms without a PendingIntent are skipped, and a match is by the saved intent's
                // action alone.
                if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    // The looper advances by the time left to the trigger (0 if it is already
                    // past), so the app's clock reads the due time when the alarm fires. The
                    // second step with 0 runs the work the alarm posted.
                    AppHost.step(Math.max(0, alarm.triggerAtTime - ShadowSystem.currentTimeMillis()));
                    alarms.fireAlarm(alarm);
                    AppHost.step(0);
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no alarm " + action);
    }

    @Test
    @Config(shadows = CopiedPendingIntent.class)
    public void aHotAppIsNotifiedAndListed() throws Exception {
        install("com.example.game", "Game");
        // The monitor samples between 06:00 and 24:00: the test's clock shows noon.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Etc/GMT zones carry inverted signs: Etc/GMT-4 is four hours ahead of GMT. With offset =
        // 12 minus the GMT hour, the zone named with -offset is offset hours ahead, so the local
        // hour is 12. At 08:xx GMT the offset is 4 and the zone is Etc/GMT-4. At 15:xx GMT the
        // offset is -3 and the zone is Etc/GMT+3, which is 12:xx.
        int offset = 12 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("Etc/GMT%+d", -offset)));
        home();
        // The game starts after the service's first tick, so it has no usage record yet.
        running((int) ProcessHandle.current().pid(), "com.example.game");
        // The app's process (the test's JVM) keeps every core busy while the monitor samples it.
        AtomicBoolean busy = new AtomicBoolean(true);
        // One spinning thread per available processor keeps all cores busy until the finally block
        // clears the flag. The threads therefore stop even when an assertion or the alarm wait
        // fails.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            new Thread(() -> {
                while (busy.get()) ;
            }).start();
        }
        Notification hot = null;
        try {
            // The 5-minute alarm finds it, three checks 10 s apart confirm it.
            alarm("com.privira.battery.BATTERY_CONSUMPTION_ACTION");
            // The notification must still be absent before each of the three loop alarms, so it
            // cannot appear before the third check.
            for (int i = 0; i < 3; i++) {
                assertNull(shadowOf(notifications).getNotification(357));
                alarm("com.privira.battery.BATTERY_MONITOR_LOOP_ACTION");
            }
            // The test polls up to 500 times with 10 ms sleeps (5 s) because the notification may
            // appear only after the last fireAlarm returns.
            for (int i = 0; i < 500 && (hot = shadowOf(notifications).getNotification(357)) == null; i++) {
                Thread.sleep(10);
            }
        } finally {
            busy.set(false);
        }
        assertNotNull(hot);
        // Sending the content intent queues the consumption screen, and until opens it on a later
        // step.
        hot.contentIntent.send();
        ConsumptionAppActivity screen = AppHost.until(ConsumptionAppActivity.class);
        ListView list = screen.findViewById(R.id.app_list);
        // Only the game is listed, under its label, and the count view shows the same single app.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Game", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.appname_text)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.power_consuming_number)).getText().toString());
    }

    // Steps the looper 100 ms at a time, up to 1 s, and returns the first activity opened, cast to
    // SystemSettingActivity. It returns null if nothing opens, and the cast fails for any other
    // screen.
    private SystemSettingActivity tip() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Activity next = AppHost.step(100);
            if (next != null) {
                return (SystemSettingActivity) next;
            }
        }
        return null;
    }

    // The volume-changed broadcast is sent by hand alongside setStreamVolume so that the app's
    // receiver runs for the music stream.
    private void volume(int level) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
    }

    private static String title(Activity tip) {
        return ((TextView) tip.findViewById(R.id.setting_title)).getText().toString();
    }

    @Test
    public void settingChangesInTheBaseProcessOpenTipsAtMostEveryHalfHour() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The test's own pid is listed under the :base process name, so the onCreate called next
        // runs as if it were in that process.
        running(android.os.Process.myPid(), "com.privira.battery:base");
        // onCreate is called by hand, after the process list is set. Robolectric had already run
        // it once before the test, when no such process was listed.
        app.onCreate();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(app.getString(R.string.setting_headset_connect), title(tip()));
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume(max);
        SystemSettingActivity loud = tip();
        // Maximum volume opens the tip with setting_type 2 and the too-high title.
        assertEquals(2, loud.getIntent().getIntExtra("setting_type", 0));
        assertEquals(app.getString(R.string.setting_volume_too_high_title), title(loud));
        // Twenty minutes after the last tip, a volume change opens nothing.
        AppHost.step(20 * 60_000);
        volume(max - 1);
        assertNull(tip());
        // Thirty-one minutes in total after the last tip, past the half hour, maximum volume opens
        // the volume tip again.
        AppHost.step(11 * 60_000);
        volume(max);
        assertEquals(2, tip().getIntent().getIntExtra("setting_type", 0));
    }

    private int launcherBadge() {
        // This returns -1 when no badge broadcast was sent; otherwise it returns the count of the
        // last one, since later broadcasts overwrite earlier ones in the loop. Every badge
        // broadcast must name this app's package.
        int count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getStringExtra("badge_count_package_name"));
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** The count the launcher last got, once it is the expected one or after 2 s. */
    private int launcherBadge(int expected) throws InterruptedException {
        // Each round sleeps 20 ms of real time and steps 10 ms of looper time, 100 rounds at most.
        for (int i = 0; i < 100 && launcherBadge() != expected; i++) {
            Thread.sleep(20);
            AppHost.step(10);
        }
        return launcherBadge();
    }

    @Test
    public void theOptimizableCountReachesTheLauncherWithoutWhitelistedApps() throws Exception {
        install("com.example.game", "Game");
        install("com.example.chat", "Chat");
        // Both apps are listed under the JVM's pid.
        running((int) ProcessHandle.current().pid(), "com.example.game", "com.example.chat");
        home();
        // Both apps and the settings that cost power: at least the two apps.
        int both;
        // This waits up to 2 s of real time for the first positive badge, without stepping the
        // looper.
        for (int i = 0; (both = launcherBadge()) <= 0 && i < 100; i++) {
            Thread.sleep(20);
        }
        assertTrue(both >= 2);
        // The service's own binder, used in-process, whitelists Chat.
        IBatteryService service = IBatteryService.BatteryServiceStub.asInterface(
                AppHost.service(BatteryRemoteService.class).onBind(new Intent(app, BatteryRemoteService.class)));
        WhiteListItem keep = new WhiteListItem();
        keep.setPackageinfo("com.example.chat");
        service.addWhiteList(keep);
        // An optimize clears the badge; the service's next tick counts again, without the whitelisted app.
        app.sendBroadcast(new Intent("hb_action_remove_optimizable"));
        assertEquals(0, launcherBadge(0));
        // Ten minutes of looper time gives the service its tick. The count must then be one lower,
        // since only Chat was whitelisted.
        AppHost.step(10 * 60_000);
        assertEquals(both - 1, launcherBadge(both - 1));
    }
}
