package com.privira.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privira.battery.activity.AppIgnoreListActivity;
import com.privira.battery.activity.AutoSaverSettingActivity;
import com.privira.battery.activity.AutoSavingActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.activity.OptimizeActivity;
import com.privira.battery.activity.SaveResultActivity;
import com.privira.battery.activity.SaverActivity;
import com.privira.battery.cache.config.DbHelperHolder;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.LocalService;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.config.ServerConfigHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving power from the main screen: one-tap optimize, auto saver, saving modes and the whitelist.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The services' managers and bus subscriptions are singletons: let the next test's start register anew. */
    @After
    public void stop() {
        AppHost.service(LocalService.class).onDestroy();
        AppHost.service(BatteryRemoteService.class).onDestroy();
    }

    /** An installed third-party app with a launcher activity. */
    private void install(String pkg) {
        AppHost.install(pkg, 0, 10_100 + pkg.length());
    }

    /** Runs the app (and its worker threads, in real time) until it opens a screen of the class. */
    private MainActivity home() throws InterruptedException {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 3800)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        AppHost.launch();
        MainActivity main = AppHost.until(MainActivity.class);
        // The system creates LocalService, which the main screen started, and connects it.
        AppHost.step(500);
        return main;
    }

    @Test
    public void optimizeStopsTheRunningAppsAndShowsTheSavedTime() throws Exception {
        install("com.example.game");
        install("com.example.chat");
        MainActivity main = home();
        // Animations take their time on the looper's clock, as on a device: the optimize scan's
        // 5.2 s give its worker thread the time to list the apps.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.tv_save).performClick();
        OptimizeActivity optimize = AppHost.until(OptimizeActivity.class);
        for (int i = 0; i < 70; i++) {
            AppHost.step(100);
            Thread.sleep(10);
        }
        optimize.findViewById(R.id.bt_Strong).performClick();
        // A default device grants neither the overlay nor accessibility: cancel the guide, the normal save runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Leaving is held back while the apps are being stopped.
        optimize.onBackPressed();
        assertEquals(app.getString(R.string.snf), ShadowToast.getTextOfLatestToast());
        SaveResultActivity result = AppHost.until(SaveResultActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.game"));
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.chat"));
        // 20 s a stopped app, shown rounded up to a minute and added to the total.
        assertTrue(AppHost.texts(result).containsAll(Arrays.asList(app.getString(R.string.tsrac), "00", "01")));
        assertEquals(40, app.getSharedPreferences("total_save_time_sf", 0).getLong("total_save_time", 0));
        // Turning the phone shows the same result again without counting its time twice.
        AppHost.recreate(result);
        assertEquals(40, app.getSharedPreferences("total_save_time_sf", 0).getLong("total_save_time", 0));
    }

    @Test
    public void optimizeWithNoAppRunningGoesStraightToTheResult() throws Exception {
        MainActivity main = home();
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.circle_rl_shadow).performClick();
        assertTrue(AppHost.texts(AppHost.until(SaveResultActivity.class)).contains(app.getString(R.string.oract)));
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
    }

    @Test
    public void autoSaverSwitchReachesTheServiceAndAnUnlockStopsAllButWhitelistedApps() throws Exception {
        install("com.example.game");
        install("com.example.keep");
        home();
        AppHost.open(new Intent(app, AutoSaverSettingActivity.class)).findViewById(R.id.smart_lock_switch_view).performClick();
        SharedPreferences remote = PreferencesProvider.getRemoteSettingShared(app);
        for (int i = 0; i < 100 && !remote.getBoolean("auto_saver", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(remote.getBoolean("auto_saver", false));

        IBatteryService service = IBatteryService.BatteryServiceStub.asInterface(
                AppHost.service(BatteryRemoteService.class).onBind(new Intent(app, BatteryRemoteService.class)));
        WhiteListItem keep = new WhiteListItem();
        keep.setPackageinfo("com.example.keep");
        service.addWhiteList(keep);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game", 1001), process("com.example.keep", 1002)));
        // The phone sleeps, then the user unlocks it: the service starts the auto save. The app reads
        // the wall clock, which a test can't advance: the server's setting asks for no minimum sleep.
        ServerConfigHelper.getAutoBatterySaverSetting().intervalMinutes = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.step(1000);
        Thread.sleep(5);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AutoSavingActivity saving = AppHost.until(AutoSavingActivity.class);
        // Only the looper from here: the screen brings itself to front again, which must not open a second run.
        for (int i = 0; i < 600 && saving.findViewById(R.id.result_ll).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.game"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.example.keep"));
        try (Cursor c = DbHelperHolder.instance().getDBHelper().getReadableDatabase()
                .rawQuery("select current_save_time from battery_saver_result", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(20, c.getLong(0));
        }
        assertEquals(1, new JSONObject(PreferencesProvider.getRemoteStatShared(app).getString("auto_battery_saver_data", "{}")).getInt("times"));
    }

    private static void longClick(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    /** Runs the looper until the screen has set the list's adapter (at most 2 s). */
    private static void loaded(ListView list) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aSavingModeIsAddedAppliedAndDeleted() throws Exception {
        home().findViewById(R.id.ll_save_mode).performClick();
        SaverActivity saver = AppHost.until(SaverActivity.class);
        ListView list = saver.findViewById(R.id.list);
        loaded(list);
        // Prolong, General, Sleep and the phone's current settings.
        assertEquals(4, list.getCount());
        saver.findViewById(R.id.add_mode).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.header_edit)).setText("Night");
        add.findViewById(R.id.brightness_layout).findViewById(R.id.info_layout).performClick();
        add.findViewById(R.id.screen_timeout_layout).findViewById(R.id.info_layout).performClick();
        add.findViewById(R.id.ok_button).performClick();
        assertEquals(5, list.getCount());

        list.performItemClick(null, 4, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        ContentResolver settings = app.getContentResolver();
        assertEquals(60_000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(25, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        // The active mode can't be deleted.
        longClick(list, 4);
        assertEquals(app.getString(R.string.ents), ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(30_000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        longClick(list, 4);
        // Edited, the vibrate and bluetooth rows each flip their own setting and leave the ring's.
        UsageSettings before = saver.remoteService.findAllSaverMode().get(4);
        list.getAdapter().getView(4, null, list).findViewById(R.id.edit_mode_relat).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.vibrate_layout).findViewById(R.id.info_layout).performClick();
        edit.findViewById(R.id.bluetooth_layout).findViewById(R.id.info_layout).performClick();
        edit.findViewById(R.id.ok_button).performClick();
        UsageSettings after = saver.remoteService.findAllSaverMode().get(4);
        assertEquals("Night", after.title);
        assertEquals(!before.autoStart, after.autoStart);
        assertEquals(!before.vibrateEnabled, after.vibrateEnabled);
        assertEquals(before.enabledFlag, after.enabledFlag);
        saver.findViewById(R.id.add_mode).performClick();
        assertEquals(app.getString(R.string.dts), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 4, 0);
        saver.findViewById(R.id.add_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(4, list.getCount());
        assertEquals(4, saver.remoteService.findAllSaverMode().size());
    }

    @Test
    public void anAppIsAddedToAndRemovedFromTheWhitelist() throws Exception {
        install("com.example.game");
        home().findViewById(R.id.ll_ignore_list).performClick();
        AppIgnoreListActivity ignore = AppHost.until(AppIgnoreListActivity.class);
        ListView white = ignore.findViewById(R.id.white_list);
        ListView addable = ignore.findViewById(R.id.nowhite_list);
        loaded(white);
        assertEquals(0, white.getCount());
        ignore.findViewById(R.id.white_list_titleimg_add).performClick();
        assertEquals(1, addable.getCount());
        addable.getAdapter().getView(0, null, addable).findViewById(R.id.nowhite_list_item_ok_layout).performClick();
        IBatteryService service = IBatteryService.BatteryServiceStub.asInterface(
                AppHost.service(BatteryRemoteService.class).onBind(new Intent(app, BatteryRemoteService.class)));
        assertTrue(service.findAllWhiteListPkgName().contains("com.example.game"));
        assertEquals(0, addable.getCount());

        ignore.findViewById(R.id.white_list_titleimg_add).performClick();
        assertEquals(1, white.getCount());
        white.getAdapter().getView(0, null, white).findViewById(R.id.white_list_item_ok_layout).performClick();
        assertFalse(service.findAllWhiteListPkgName().contains("com.example.game"));
        assertEquals(0, white.getCount());
    }
}
