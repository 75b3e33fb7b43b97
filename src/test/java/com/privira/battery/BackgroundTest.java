/*
 * Robolectric tests of BatteryRemoteService through its IBatteryService interface. Each call is
 * forced through a Parcel by wrapping the service's binder in a forwarding Binder. start runs the
 * full app launch with that wrapped binder registered for the service, while bound builds a lone
 * service without the app. Battery state is fed as sticky battery broadcasts, each followed by a
 * looper step.
 */
package com.privira.battery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.privira.battery.activity.MainActivity;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.event.TypeValue;
import com.privira.battery.model.BatteryStatus;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.LocalService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background: BatteryRemoteService seen from another process (every binder call crosses a
 * Parcel), the tables it fills and LocalService forwarding the bus's settings to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * start or bound sets this, and stop calls onDestroy on it, so every test must call one of
     * them first.
     */
    private BatteryRemoteService remote;
    private boolean launched;

    /** The managers and the bus outlive a test: the services go, as the system would end them. */
    @After
    public void stop() {
        remote.onDestroy();
        if (launched) {
            AppHost.service(LocalService.class).onDestroy();
        }
    }

    /** The service's binder as the app's process sees the ":base" process: calls go through Parcels. */
    private static IBinder remote(final IBinder local) {
        // A bare Binder has no attached local interface, so asInterface returns a proxy that
        // marshals each call into a Parcel. onTransact then hands that Parcel to the real stub,
        // which unmarshals it as it would a call from another process.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** The app's own start up to the main screen, with the remote service behind a Parcel. */
    private IBatteryService start() {
        AppHost.launch();
        launched = true;
        // This takes the instance launch already created, so the service stop destroys is the one
        // the app used.
        remote = AppHost.service(BatteryRemoteService.class);
        Intent bind = new Intent(app, BatteryRemoteService.class);
        IBinder binder = remote(remote.onBind(bind));
        // This replaces the binder launch registered, so binds made after this line get the
        // Parcel-crossing one.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // Steps 500 ms at a time until the main screen opens, and fails once 60 steps (30 s of
        // looper time) have passed without it.
        for (int i = 0; !(AppHost.step(500) instanceof MainActivity); i++) {
            assertTrue("no main screen", i < 60);
        }
        AppHost.step(500);
        return IBatteryService.BatteryServiceStub.asInterface(binder);
    }

    private IBatteryService bound() {
        // This service is built directly, without launch, and is not in AppHost's table.
        remote = Robolectric.buildService(BatteryRemoteService.class).create().get();
        return IBatteryService.BatteryServiceStub.asInterface(remote(remote.onBind(new Intent(app, BatteryRemoteService.class))));
    }

    private void battery(int level, int plugged, int status, long after) {
        // The broadcast is sticky, so a receiver registered later still gets the latest state.
        // Voltage 3800 mV and temperature 300 are the same for every call.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_VOLTAGE, 3800)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        AppHost.step(after);
    }

    /** The managers' clock is the looper's, so a charge can last the minute that the records ask for. */
    @Test
    @Config(instrumentedPackages = {"com.privira.battery.manager", "com.privira.battery.cache"})
    public void batteryBroadcastsFillTheTablesTheBinderReads() throws Exception {
        IBatteryService service = start();
        // BATTERY_PROPERTY_CURRENT_NOW is in microamperes, so this is a 500 mA current.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -500_000);
        int charging = BatteryManager.BATTERY_STATUS_CHARGING, discharging = BatteryManager.BATTERY_STATUS_DISCHARGING;
        // The sequence runs 15 % unplugged, then AC at 16 % for 30 s, then the record update
        // through the binder, then 60 % on AC for 31 s, then unplugged at 100 %. The AC charge
        // therefore lasts over a minute.
        battery(15, 0, discharging, 1000);
        battery(16, BatteryManager.BATTERY_PLUGGED_AC, charging, 30_000);
        service.updateChargeRecordState();
        battery(60, BatteryManager.BATTERY_PLUGGED_AC, charging, 31_000);
        battery(100, 0, discharging, 1000);
        // A charge of less than a minute is kept out of the records and counts.
        battery(99, BatteryManager.BATTERY_PLUGGED_USB, charging, 1000);
        battery(99, 0, discharging, 1000);

        List<Integer> levels = new ArrayList<>();
        for (BatteryStatus status : service.getPower()) {
            // Each status is encoded as percentage * 10 + chargingStatus, so 161 is 16 % with
            // status 1 and 990 is 99 % with status 0.
            levels.add(status.percentage * 10 + status.chargingStatus);
        }
        // The short USB charge still appears as 991 in the power history; only the records and
        // counts below leave it out.
        assertEquals(Arrays.asList(150, 161, 601, 1000, 991, 990), levels);
        // Dates come from the looper-driven clock, formatted by BatteryUtils.
        String today = BatteryUtils.getDateStringFromLong2(ShadowSystem.currentTimeMillis());
        List<RecordItem> records = service.getChargeRecordListByDate(today);
        assertEquals(1, records.size());
        assertEquals(16, records.get(0).status);
        assertEquals(100, records.get(0).flags);
        // The two substrings of today's string form the query, and the only date returned must be
        // today.
        assertEquals(Arrays.asList(today), service.checkChargeRecordByDate(today.substring(0, 2), today.substring(6)));
        // The one AC charge counts once in the total, quick and health counts.
        assertEquals(1, service.getTotalChargeCount());
        assertEquals(1, service.getQuickChargeCount());
        assertEquals(1, service.getHealthChargeCount());
        // 500 mA at 3800 mV, as the service measured it and as LocalService stored it from its broadcast.
        assertEquals(1900, service.getAverMilliPower(), 0.01);
        assertEquals("1900.0", PreferencesProvider.getLocalStatShared(app).getString("last_power", null));
        // The heartbeat's rows: the whole power (uid -1) and the per-app stat.
        assertNotNull(service.findBatteryBeanByUid(-1));
        assertFalse(service.get10MinBatteryStatData().isEmpty());
    }

    @Test
    public void whitelistAddsFindsAndDeletesEveryCopy() throws Exception {
        IBatteryService service = bound();
        for (int i = 0; i < 2; i++) {
            // Adding the same package twice stores it twice, as the list below shows.
            WhiteListItem item = new WhiteListItem();
            item.setPackageinfo("com.example.keep");
            service.addWhiteList(item);
        }
        // An item with no package set is stored and listed as an empty string.
        service.addWhiteList(new WhiteListItem());
        List<String> names = service.findAllWhiteListPkgName();
        assertEquals(Arrays.asList("com.example.keep", "com.example.keep", ""), names);
        assertEquals("com.example.keep", service.findAllWhiteList().get(0).getPackageinfo());
        // Deleting by package removes both copies and leaves only the empty entry.
        service.deleteWhiteList("com.example.keep");
        assertEquals(Arrays.asList(""), service.findAllWhiteListPkgName());
    }

    @Test
    public void saveModesAreSeededAddedUpdatedAndDeleted() throws Exception {
        IBatteryService service = bound();
        // A freshly created service already holds three modes, in the order asserted.
        List<UsageSettings> modes = service.findAllSaverMode();
        assertEquals(3, modes.size());
        assertEquals("Prolong", modes.get(0).title);
        UsageSettings general = modes.get(1);
        assertEquals("General", general.title);
        assertTrue(general.notifyEnabled && general.wakeLock && general.enabledFlag && !general.silent);
        assertEquals(30, general.level);
        assertTrue(modes.get(2).silent);

        UsageSettings mode = new UsageSettings();
        mode.title = "Mine";
        mode.priority = 2;
        mode.level = 60;
        mode.vibrateEnabled = true;
        long id = service.addSaverMode(mode);
        assertEquals(4, service.findAllSaverMode().size());
        // The id from addSaverMode goes into timestamp, which is how updateSaverMode and
        // findSaverModeById find the row.
        mode.timestamp = id;
        mode.level = 120;
        assertTrue(service.updateSaverMode(mode));
        UsageSettings found = service.findSaverModeById(id);
        assertEquals("Mine", found.title);
        assertEquals(120, found.level);
        assertTrue(found.vibrateEnabled);
        // After the delete, lookup by id gives null and updating the deleted mode returns false.
        service.deleteSaverMode(found);
        assertNull(service.findSaverModeById(id));
        assertFalse(service.updateSaverMode(found));
    }

    @Test
    public void settingOnTheBusReachesTheService() throws Exception {
        start();
        TypeValue unit = new TypeValue();
        unit.setType("1");
        // LocalService picks up the TypeValue posted on the default bus and passes it on to the
        // service's settings.
        EventBus.getDefault().post(unit);
        // The value reaches the remote preferences after post returns, so this polls up to 100
        // times (50 ms real sleep plus 10 ms of looper each, about 6 s).
        for (int i = 0; i < 100 && !"1".equals(PreferencesProvider.getRemoteSettingShared(app).getString("temperature_type", null)); i++) {
            Thread.sleep(50);
            AppHost.step(10);
        }
        assertEquals("1", PreferencesProvider.getRemoteSettingShared(app).getString("temperature_type", null));
    }
}
