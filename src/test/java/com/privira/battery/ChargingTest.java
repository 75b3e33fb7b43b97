package com.privira.battery;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.battery.activity.ChargeDetailActivity;
import com.privira.battery.activity.ChargeIntroduceActivity;
import com.privira.battery.activity.ChargeRecordActivity;
import com.privira.battery.activity.ChargingMonitorActivity;
import com.privira.battery.activity.OptimizeActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.LocalService;
import com.privira.battery.service.NotificationMonitorService;
import com.privira.battery.view.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Charging: the records of plug sessions, the charging screen, its notification viewer, the
 * charge-complete alert and the status notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.privira.battery.manager", "com.privira.battery.cache"})
public class ChargingTest {

    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC, CHARGING = BatteryManager.BATTERY_STATUS_CHARGING,
            DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system ends the services, so the managers' singletons don't outlive a test. */
    @After
    public void stop() {
        AppHost.service(BatteryRemoteService.class).onDestroy();
        AppHost.service(LocalService.class).onDestroy();
    }

    /** Not sticky: Robolectric hands a sticky one to a new receiver at once, Android only after its start. */
    private void battery(int level, int plugged, int status, long after) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        AppHost.step(after);
    }

    /** The managers' clock runs from today's wall time, as the screens' calendars read it. */
    private MainActivity home(int level) throws InterruptedException {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppHost.launch();
        MainActivity main = AppHost.until(MainActivity.class);
        battery(level, 0, DISCHARGING, 500);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlugSessionIsCountedAndListedOnItsDay() throws Exception {
        MainActivity main = home(15);
        battery(16, AC, CHARGING, 30_000);
        battery(60, AC, CHARGING, 31_000);
        battery(100, AC, CHARGING, 1000);
        battery(100, 0, DISCHARGING, 1000);
        main.findViewById(R.id.ll_charge_card).performClick();
        ChargeDetailActivity detail = AppHost.until(ChargeDetailActivity.class);
        assertEquals("0", text(detail, R.id.tv_boost_times));
        assertEquals("1", text(detail, R.id.tv_health_times));
        assertEquals("1", text(detail, R.id.tv_total_times));
        detail.findViewById(R.id.ll_charge_card).performClick();
        assertEquals("1", text(AppHost.until(ChargeIntroduceActivity.class), R.id.tv_health_charge_times));

        CalendarView calendar = detail.findViewById(R.id.calendar);
        // A weekday header opens nothing, even in a view recycled from a date cell.
        calendar.getAdapter().getView(0, calendar.getAdapter().getView(20, null, calendar), calendar).performClick();
        assertNull(AppHost.step(100));
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int cell = 7 + day.get(Calendar.DAY_OF_WEEK) - 1 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        calendar.getAdapter().getView(cell, null, calendar).performClick();
        ChargeRecordActivity record = AppHost.until(ChargeRecordActivity.class);
        ListView list = record.findViewById(R.id.lv_charge_record);
        assertEquals(1, list.getAdapter().getCount());
        TextView change = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_charge_power_change);
        assertEquals(app.getString(R.string.tfb, 16, 100), change.getText().toString());
        // A day without charges shows the month's charges under their day's header.
        calendar.getAdapter().getView(cell + 1, null, calendar).performClick();
        ListView month = AppHost.until(ChargeRecordActivity.class).findViewById(R.id.plv_charge_record);
        assertEquals(record.getIntent().getStringExtra("ChargeRecordDate"),
                ((TextView) month.getAdapter().getView(0, null, month).findViewById(R.id.tv_charge_date)).getText().toString());
        // Back on the home screen, its charge card reads the new counts.
        AppHost.back(main);
        assertEquals("1", text(main, R.id.tv_health_times));
        // Turned, the screen hands the service to the tabs the system restored.
        assertEquals("1", text(AppHost.recreate(main), R.id.tv_health_times));
    }

    /** Plugged in on the lock screen: the charging screen opens with the level, voltage and temperature. */
    private ChargingMonitorActivity plugInLocked(int level) throws InterruptedException {
        home(level - 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        battery(level, AC, CHARGING, 0);
        ChargingMonitorActivity screen = AppHost.until(ChargingMonitorActivity.class);
        battery(level, AC, CHARGING, 500);
        return screen;
    }

    @Test
    public void plugInOnTheLockScreenOpensTheChargingScreen() throws Exception {
        ChargingMonitorActivity screen = plugInLocked(42);
        assertEquals("42", text(screen, R.id.battery_persentage));
        assertEquals("4.2V", text(screen, R.id.voltage_text));
        assertEquals("31\u00b0C", text(screen, R.id.temperature_text));
        // Unplugged on the lock screen, it opens again.
        battery(42, 0, DISCHARGING, 0);
        AppHost.until(ChargingMonitorActivity.class);
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.notification_title)).getText().toString();
    }

    @Test
    public void theListenersNotificationsAreListedDeletedAndFiltered() throws Exception {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        shadowOf(app.getPackageManager()).installPackage(chat);
        // The user granted notification access: the system runs the listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        NotificationMonitorService listener = AppHost.service(NotificationMonitorService.class);
        ChargingMonitorActivity screen = plugInLocked(50);
        shadowOf(listener).addActiveNotification("com.example.mail", 1, new Notification.Builder(app, "666")
                .setSmallIcon(R.drawable.about_logo).setContentTitle("Inbox").setContentText("2 new").build());
        shadowOf(listener).addActiveNotification("com.example.chat", 2, new Notification.Builder(app, "666")
                .setSmallIcon(R.drawable.about_logo).setContentTitle("Ann").setContentText("hi").build());
        listener.onNotificationPosted(null);
        AppHost.step(500);
        assertEquals("2", text(screen, R.id.message_num));
        screen.findViewById(R.id.messages).performClick();
        AppHost.step(500);
        ListView list = screen.findViewById(R.id.notificationList);
        assertEquals(2, list.getAdapter().getCount());
        int inbox = "Inbox".equals(title(list, 0)) ? 0 : 1;
        list.getAdapter().getView(inbox, null, list).findViewById(R.id.delete_btn).performClick();
        AppHost.step(100);
        // The system tells the listener that the notification is gone.
        listener.onNotificationRemoved(null);
        AppHost.step(500);
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", title(list, 0));
        assertEquals("1", text(screen, R.id.message_num));
        // Hiding the chat app's notifications in the filter dialog leaves the list empty.
        Thread.sleep(300);
        screen.findViewById(R.id.nogification_setting).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        GridView apps = filter.findViewById(R.id.apps);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        filter.findViewById(R.id.ok_button).performClick();
        AppHost.step(500);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theTrickleTimerPostsChargeComplete() throws Exception {
        ChargingMonitorActivity screen = plugInLocked(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.step(14 * 60_000);
        assertEquals("01", text(screen, R.id.text_full_charged_minute));
        assertNull(shadowOf(nm).getNotification(10033));
        AppHost.step(60_000);
        Notification done = shadowOf(nm).getNotification(10033);
        assertEquals(app.getString(R.string.tccha), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_complete).getVisibility());
    }

    @Test
    public void theStatusNotificationShowsTheLevelAndItsButtonOpensOptimize() throws Exception {
        home(45);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification status = shadowOf(nm).getNotification(10018);
        assertEquals(R.drawable.number_45, status.getSmallIcon().getResId());
        View bar = status.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.percent_s, "45"), ((TextView) bar.findViewById(R.id.dianliang_values)).getText().toString());
        bar.findViewById(R.id.liner_function).performClick();
        AppHost.until(OptimizeActivity.class);
    }
}
