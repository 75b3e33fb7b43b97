/*
 * Drives the app's tools tab end to end under Robolectric. Each test fakes system state through
 * shadows (memory info, running processes, a thermal-zone file, battery broadcasts, install time,
 * permissions), launches the app, taps a tool card and steps the main looper until the expected
 * screen opens. Frames are paused, so time moves only through AppHost.step, and step() adds short
 * real sleeps so worker threads can deliver results between looper slices. Figures are read back
 * through text(), and tests backdate the app's own preference keys to skip waiting windows. After
 * each test the app's service is destroyed and the default time zone is reset.
 */
package com.privira.battery;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.widget.TextView;

import com.privira.battery.activity.BatteryRepairActivity;
import com.privira.battery.activity.CPUCoolerActivity;
import com.privira.battery.activity.CPUCoolerResultActivity;
import com.privira.battery.activity.ClamDownPhoneActivity;
import com.privira.battery.activity.ClamDownPhoneResultActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.MemoryCleanResultActivity;
import com.privira.battery.activity.RepairResultActivity;
import com.privira.battery.manager.BatteryRecordStore;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.PreferencesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools tab's jobs: memory boost, CPU cooler, battery cool-down with overheat alerts, battery repair.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Gives each test a fresh directory for its fake thermal-zone file, and deletes it afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application for the current test; the shadows reached through it hold the
     * fake system state each test sets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Frames come only as the looper's clock is run, not on their own. */
    @Before
    public void frames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The system stops the app's service between tests, which lets go of its managers. */
    @After
    public void stop() {
        AppHost.service(BatteryRemoteService.class).onDestroy();
        // Resets the default zone that noOverheatAlertOnTheInstallDay changes; null restores the
        // zone the JVM started with.
        TimeZone.setDefault(null);
    }

    /** Starts the app, waits for the main screen and shows the tools tab. */
    private static Activity tools() {
        AppHost.launch();
        Activity screen = until(MainActivity.class);
        screen.findViewById(R.id.tab_tools).performClick();
        AppHost.step(100);
        return screen;
    }

    /**
     * Runs the looper for 100 ms and gives the app's worker threads 10 ms of real time, so their
     * results arrive as they would while a person watches.
     */
    private static Activity step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers need not declare the exception.
            throw new IllegalStateException(e);
        }
        return AppHost.step(100);
    }

    /** Runs the looper until an activity of the given class opens (at most two minutes). */
    private static Activity until(Class<?> cls) {
        // 1200 rounds of 100 ms looper time give the two minutes, plus about 12 s of real sleep in
        // total.
        for (int i = 0; i < 1200; i++) {
            Activity next = step();
            if (cls.isInstance(next)) {
                return next;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " never opened");
    }

    /** The tab as it shows on coming back to the main screen. */
    private static String text(Activity main, int id) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.step(100);
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A third-party app the system reports as running. */
    private void running(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package must be known to the package manager as well as to the process list.
        shadowOf(app.getPackageManager()).installPackage(info);
        // The process list is replaced by this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(pkg, 4242, null)));
    }

    /** Points the CPU temperature at a thermal-zone file reading the given value. */
    private void thermalZone(String value) throws Exception {
        File temp = new File(folder.newFolder("thermal_zone0"), "temp");
        try (FileWriter w = new FileWriter(temp)) {
            w.write(value + "\n");
        }
        // Committed synchronously, so the app reads this path as soon as it starts.
        PreferencesProvider.getLocalStatShared(app).edit().putString("cpu_temp_path", temp.getPath()).commit();
    }

    @Test
    public void memoryBoostLowersTheTabFigure() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000;
        info.availMem = 1000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Activity main = tools();
        // 1000 of 4000 bytes free means (4000 − 1000) / 4000 = 75 % in use.
        assertEquals("75", text(main, R.id.tv_repair_boost_percent));
        main.findViewById(R.id.card_repair_mb).performClick();
        until(MemoryCleanResultActivity.class);
        // The shadow's memory info is unchanged, so the lower figure comes from the app's record
        // of the boost.
        assertEquals("60", text(main, R.id.tv_repair_boost_percent));
        // Five minutes later the full figure is back.
        SharedPreferences stat = PreferencesProvider.getLocalStatShared(app);
        // Backdates the recorded boost instead of waiting; the extra millisecond puts it just past
        // the five-minute edge.
        stat.edit().putLong("last_memory_boost_time", stat.getLong("last_memory_boost_time", 0) - 5 * 60 * 1000 - 1).commit();
        assertEquals("75", text(main, R.id.tv_repair_boost_percent));
    }

    @Test
    public void cpuCoolerStopsTheHotAppThenGoesStraightToTheResult() throws Exception {
        thermalZone("55000");
        running("com.example.hot");
        Activity main = tools();
        main.findViewById(R.id.card_repair_cc).performClick();
        Activity cooler = until(CPUCoolerActivity.class);
        // The scan starts 4.5 s in, midway through the scan light's pass, and takes no looper time.
        AppHost.step(4500);
        // Polls in real 10 ms sleeps, up to 500 times, because the scan result comes from another
        // thread and not from looper time.
        for (int i = 0; i < 500 && !cooler.findViewById(R.id.bt_boost).isShown(); i++) {
            Thread.sleep(10);
            AppHost.step(0);
        }
        cooler.findViewById(R.id.bt_boost).performClick();
        Intent result = until(CPUCoolerResultActivity.class).getIntent();
        // The zone file's 55000 is read in thousandths, so it gives 55 degrees.
        assertEquals(55, result.getIntExtra("startTemp", 0));
        // The shadow keeps the last package the app asked to kill in the background, which shows
        // that the app from running() was stopped.
        assertEquals("com.example.hot", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        int cooled = Integer.parseInt(text(main, R.id.tv_repair_temperature));
        // After cooling, the tab shows a few degrees under 55, and the test allows 50 to 52.
        assertTrue("" + cooled, cooled >= 50 && cooled <= 52);
        main.findViewById(R.id.card_repair_cc).performClick();
        // A second tap skips the scan and opens the result at once, starting from the cooled
        // figure.
        assertEquals(cooled, until(CPUCoolerResultActivity.class).getIntent().getIntExtra("startTemp", 0));
    }

    @Test
    public void cpuCoolerWithoutThermalZoneShowsNoTemperature() {
        Activity main = tools();
        assertEquals(app.getString(R.string.na), text(main, R.id.tv_repair_temperature));
        main.findViewById(R.id.card_repair_cc).performClick();
        Activity result = until(CPUCoolerResultActivity.class);
        // The -1 default separates a missing extra from a sent 0, and 0 is expected when no
        // temperature can be read.
        assertEquals(0, result.getIntent().getIntExtra("startTemp", -1));
        assertEquals(app.getString(R.string.not_cool_down), ((TextView) result.findViewById(R.id.description_text)).getText().toString());
    }

    /**
     * Sets the first-install time on the package info that the shadow package manager holds for
     * the app itself.
     */
    private void installed(long millis) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = millis;
    }

    /** The system's battery broadcast, repeated after the notifier's 3 s pause between checks. */
    private void battery(int tenths) {
        for (int i = 0; i < 2; i++) {
            // Level 80 of scale 100; EXTRA_TEMPERATURE is in tenths of a degree, so 430 means 43.0
            // degrees.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
            // Stepping 3500 ms each time clears the notifier's 3 s pause before the next
            // broadcast.
            AppHost.step(3500);
        }
    }

    @Test
    public void overheatAlertOpensCoolDownOnceADay() throws Exception {
        // Backdates the install by three days, well clear of the install day in any zone.
        installed(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        tools();
        battery(430);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alert = shadowOf(nm).getNotification(370);
        assertNotNull(alert);
        alert.contentIntent.send();
        // Clearing the first alert means the null check at the end can only see a new one.
        nm.cancelAll();
        until(ClamDownPhoneActivity.class);
        until(ClamDownPhoneResultActivity.class);
        battery(430);
        // The same reading on the same day posts no second alert.
        assertNull(shadowOf(nm).getNotification(370));
    }

    @Test
    public void noOverheatAlertOnTheInstallDay() {
        // A zone whose day differs from the UTC day at this hour, as the install day is a local day.
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-12"));
        // At 08:00 UTC the Etc/GMT+12 zone (UTC−12, since Etc names invert the sign) reads 20:00
        // of the day before, and at 15:00 UTC Etc/GMT-12 reads 03:00 of the next day. No alert
        // then shows that the install day is taken in local time.
        installed(System.currentTimeMillis());
        tools();
        battery(430);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(370));
    }

    @Test
    public void batteryRepairClearsTheCellsAndPostsTheSavedTime() {
        // Storage access is granted before launch, so any permission check the repair flow makes
        // already passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds 3600 in the app's own preferences; the test later expects the same number under a
        // different key in the remote stat preferences.
        app.getSharedPreferences("total_save_time_sf", 0).edit().putLong("total_save_time", 3600).commit();
        Activity main = tools();
        main.findViewById(R.id.card_repair_br).performClick();
        Activity repair = until(BatteryRepairActivity.class);
        Activity next = null;
        // Keeps tapping the repair button, one tap per step, until the result screen opens or 1200
        // steps pass.
        for (int i = 0; i < 1200 && !(next instanceof RepairResultActivity); i++) {
            repair.findViewById(R.id.rl_repair).performClick();
            next = step();
        }
        // On failure, the message lists the repair screen's texts.
        assertTrue(AppHost.texts(repair).toString(), next instanceof RepairResultActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(repair);
        BatteryRecordStore store = new BatteryRecordStore(app, com.privira.battery.util.DeviceStateUtils.getBatteryCapacity(app));
        // Waits up to 50 steps for the low cells to clear, since the clearing may finish after the
        // result screen opens.
        for (int i = 0; i < 50 && BatteryRecordStore.getLowBattery(store.scan()).size() > 0; i++) {
            step();
        }
        String cells = store.scan();
        // Neither low nor inactive cells may remain.
        assertEquals(0, BatteryRecordStore.getLowBattery(cells).size() + BatteryRecordStore.getInactiveBattery(cells).size());
        for (int i = 0; i < 50 && PreferencesProvider.getRemoteStatShared(app).getLong("total_save_time_s", 0) == 0; i++) {
            step();
        }
        // The seeded 3600 must arrive unchanged under total_save_time_s.
        assertEquals(3600, PreferencesProvider.getRemoteStatShared(app).getLong("total_save_time_s", 0));
    }
}
