/*
 * Checks rules of the shared helpers directly on the Robolectric application; only the auto-saver
 * test opens a screen. The start checks read what KgApplication's start left in fonts and
 * preferences, then call SdkCore.init with an Application whose context reports another package.
 * The ad-order test compares PriorityListManager's answers before and after a server order is
 * stored under key_ad_priority. The auto-saver test registers this class on the default EventBus
 * so that onEvent records every SwitchOption posted. The running-app and rotation tests feed
 * RunningAppUtil and BatteryUtils prepared processes and id pools.
 */
package com.privira.battery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.af.ia.core.AdPriorityManager;
import android.support.af.ia.core.SdkCore;
import android.support.af.ia.e.PrefsHelper;
import android.support.af.ia.util.CryptoUtil;
import android.view.View;

import com.privira.battery.activity.AutoSaverSettingActivity;
import com.privira.battery.event.SwitchOption;
import com.privira.battery.model.AppStat;
import com.privira.battery.util.AdConfig;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.PriorityListManager;
import com.privira.battery.util.RunningAppUtil;
import com.privira.battery.util.font.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared helpers' rules that the jobs rest on: the start through the channel SDK, the ad source
 * order, the auto-saver switch, the running-app list and the shown-ad rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Switch values in the order onEvent received them.
     */
    private final List<Boolean> switches = new ArrayList<>();

    @Test
    public void theAppStartsThroughTheSdkWhichRefusesAnyOtherPackage() {
        // Robolectric created KgApplication from the app's manifest: its main-process start ran to the end.
        assertNotNull(FontManager.getTypeface());
        assertTrue(PreferencesProvider.getLocalStatShared(app).contains("first_launch_time"));
        assertEquals(11, PrefsHelper.getManager(app).getInt("key_sdk_version", 0));
        // The other package is reported only through getApplicationContext(); this Application has
        // no base context attached.
        Application other = new Application() {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public String getPackageName() {
                        return "com.example.other";
                    }
                };
            }
        };
        // init must throw IllegalArgumentException; fail() catches a normal return.
        try {
            SdkCore.init(other, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void adSourcesFollowTheServersStoredOrderElseTheLocalOne() {
        // The config server doesn't answer: every placement the screens ask for has its local order.
        PriorityListManager lists = PriorityListManager.initInstance(app, (KgApplication) app);
        for (String placement : new String[]{"SPLASH_PAGE", "MAIN_PAGE", "SAVE_RESULT", "CHARGING_MONITOR",
                "CHARGING_MONITOR_NOTIFICATION", "AUTO_SAVE", "RESULT_INTERSTITIALAD", "O_S"}) {
            List<String> order = lists.getPriorityList(app, placement);
            // Every local order has more than one entry and ends with "none".
            assertTrue(placement, order.size() > 1 && "none".equals(order.get(order.size() - 1)));
        }
        // An unknown placement yields an empty list, not null.
        assertTrue(lists.getPriorityList(app, "NO_SUCH_PAGE").isEmpty());
        List<String> local = lists.getPriorityList(app, "MAIN_PAGE");
        List<String> result = lists.getPriorityList(app, "SAVE_RESULT");
        // Example: with {"MAIN_PAGE":["admob","none"]} stored, MAIN_PAGE reads [admob, none],
        // while SAVE_RESULT, absent from the JSON, keeps its local order.
        PrefsHelper.getManager(app).put("key_ad_priority", "{\"MAIN_PAGE\":[\"admob\",\"none\"]}");
        assertEquals(Arrays.asList("admob", "none"), lists.getPriorityList(app, "MAIN_PAGE"));
        // AdPriorityManager, asked with true, still returns the local order that the stored JSON
        // replaced.
        assertEquals(local, AdPriorityManager.getInstance().getPriorityList("MAIN_PAGE", true));
        assertEquals(result, lists.getPriorityList(app, "SAVE_RESULT"));
    }

    /**
     * This EventBus finds subscriber methods by the name onEvent and the event's type, so the
     * method must stay public under this name.
     */
    public void onEvent(SwitchOption option) {
        switches.add(option.isSwitcher());
    }

    @Test
    public void theAutoSaverSwitchTurnsOffAgainAndTellsTheService() {
        // Registered before the screen opens so that every post is recorded; unregistered at the
        // end because the default bus outlives the test.
        EventBus.getDefault().register(this);
        View lock = AppHost.open(new Intent(app, AutoSaverSettingActivity.class)).findViewById(R.id.smart_lock_switch_view);
        lock.performClick();
        assertTrue(BatteryUtils.isOpenAutoSaverLocal(app));
        lock.performClick();
        assertFalse(BatteryUtils.isOpenAutoSaverLocal(app));
        // LocalService hands each posted value to the remote service.
        assertEquals(Arrays.asList(true, false), switches);
        EventBus.getDefault().unregister(this);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        // The package list holds just the process name, so a name with ":remote" doesn't match an
        // installed package.
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
    }

    @Test
    public void theRunningAppsLeaveOutThisAppTheSystemTheIgnoreListsAndAppsJustStopped() {
        AppHost.install("com.example.game", 0, 0);
        AppHost.install("com.example.keep", 0, 0);
        AppHost.install("com.example.sys", ApplicationInfo.FLAG_SYSTEM, 0);
        AppHost.install("com.google.android.gms", 0, 0);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Seven processes: this app, a white-listed one, the game's :remote process and two game
        // processes, a system app, and the gms package, which is installed without FLAG_SYSTEM.
        shadowOf(am).setProcesses(Arrays.asList(process(app.getPackageName(), 1), process("com.example.keep", 2),
                process("com.example.game:remote", 3), process("com.example.game", 4), process("com.example.game", 5),
                process("com.example.sys", 6), process("com.google.android.gms", 7)));
        List<String> whiteList = Arrays.asList("com.example.keep");
        List<AppStat> running = RunningAppUtil.getRunningAppData(app, whiteList);
        assertEquals(1, running.size());
        assertEquals("com.example.game", running.get(0).packageName);
        // Of the game's pids 4 and 5 only the first is kept, and pid 3 is not taken.
        assertEquals(4, running.get(0).pid);
        // Stopped just now: left out for 15 minutes, also from the installed apps that stand in for none running.
        RunningAppUtil.saveAppCacheToSharePre(app, System.currentTimeMillis(), Arrays.asList("com.example.game"));
        assertTrue(RunningAppUtil.getRunningAppData(app, whiteList).isEmpty());
    }

    @Test
    public void resultAndSplashAdsRotateThroughTheIdsNotYetShown() {
        // The pools go into AdConfig's static map and replace whatever was stored under these
        // keys.
        AdConfig.adUnitIds.put("SAVE_RESULT", Arrays.asList("r1", "r2", "r3"));
        AdConfig.adUnitIds.put("SPLASH_PAGE", Arrays.asList("s1", "s2"));
        BatteryUtils.saveShowedResultAd(app, "r1");
        BatteryUtils.saveShowedResultAd(app, "r3");
        BatteryUtils.saveShowedSplashAd(app, "s1");
        // Twenty calls all give the one unshown id, so the choice never falls on a shown id, and
        // asking doesn't itself mark an id as shown.
        for (int i = 0; i < 20; i++) {
            assertEquals("r2", BatteryUtils.getResultId(app));
            assertEquals("s2", BatteryUtils.getSplashId(app));
        }
        // All shown: the record is cleared and a new round takes the whole pool.
        BatteryUtils.saveShowedResultAd(app, "r2");
        // With r1, r2 and r3 all shown, the result record is dropped and any of the three may come
        // back.
        assertTrue(Arrays.asList("r1", "r2", "r3").contains(BatteryUtils.getResultId(app)));
        assertFalse(PreferencesProvider.getLocalStatShared(app).contains("showed_result_ads"));
        // The splash record is kept apart and survives the result reset.
        assertTrue(PreferencesProvider.getLocalStatShared(app).contains("showed_splash_ads"));
        // Ids and channels are compared by their plain MD5 hex digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtil.MD5Encode(""));
    }
}
