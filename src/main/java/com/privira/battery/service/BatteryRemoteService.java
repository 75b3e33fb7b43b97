/*
 * Runs as a long-lived foreground Android service that builds a set of singleton managers and
 * exposes them to client processes through a binder stub. onCreate sets up a notification channel
 * and foreground notification, initializes the database helper, creates each manager, and
 * registers three of them with the service. Binder calls either delegate to those manager fields,
 * read and write the remote settings and stat preference files through PreferencesProvider, or
 * query a ChargeRecordDao taken from DaoFactory. onDestroy unregisters eleven of the managers,
 * cancels Volley requests tagged with this service and kills the callback list. Public accessors
 * and helpers expose the managers, screen and charge state, and in-memory unlock data to code
 * holding the service instance.
 */
package com.privira.battery.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.privira.battery.IBatteryService;
import com.privira.battery.JunkScanCallback;
import com.privira.battery.R;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.cache.config.AppUsageRecord;
import com.privira.battery.cache.config.BatteryStat;
import com.privira.battery.cache.config.ChargeRecordDao;
import com.privira.battery.cache.config.DaoFactory;
import com.privira.battery.cache.config.DbHelperHolder;
import com.privira.battery.cache.config.RecordItem;
import com.privira.battery.cache.config.SaverResultRecord;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.manager.BatteryChargeManager;
import com.privira.battery.manager.BatteryDataManager;
import com.privira.battery.manager.AveragePowerManager;
import com.privira.battery.manager.BadgeManager;
import com.privira.battery.manager.ConsumptionMonitor;
import com.privira.battery.manager.CurrentPowerManager;
import com.privira.battery.manager.CustomizeToastManager;
import com.privira.battery.manager.HeartbeatManager;
import com.privira.battery.manager.JunkCleanManager;
import com.privira.battery.manager.LowBatteryNotifier;
import com.privira.battery.manager.NotifiManager;
import com.privira.battery.manager.OverheatNotifier;
import com.privira.battery.manager.ScreenStateManager;
import com.privira.battery.model.BatteryStatus;
import com.privira.battery.model.PowerSample;
import com.privira.battery.model.UsageSettings;
import com.privira.battery.model.JunkSize;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.view.FloatingWindow;

import java.util.List;

/**
 * Service whose manager fields stay null until onCreate assigns them, so most helpers below guard
 * against null and fall back to a default value.
 */
public class BatteryRemoteService extends Service {

    /**
     * Each manager field is filled once in onCreate from initInstance(this); the field names
     * differ from the manager types they hold.
     */
    private BatteryChargeManager batteryStateManager = null;
    private ScreenStateManager screenStateManager = null;
    private NotifiManager notifiManager = null;
    private CurrentPowerManager currentPowerManager = null;
    private HeartbeatManager junkScanNotifier = null;
    private BatteryDataManager databaseManager = null;
    private AveragePowerManager batteryAveragePowerManager = null;
    private BadgeManager shortcutBadgeManager = null;
    private CustomizeToastManager floatWindowManager = null;
    private LowBatteryNotifier unlockManager = null;
    private JunkCleanManager junkCleanManager = null;
    private ConsumptionMonitor powerReceiverManager = null;
    private OverheatNotifier batteryStatsManager = null;

    public boolean serviceActive = false;
    private String TAG = "BatteryRemoteService";
    /**
     * Created lazily in getQueue and cancelled by tag in onDestroy, so it stays null if no caller
     * ever asks for it.
     */
    private RequestQueue requestQueue;

    private boolean notificationShown = false;

    /**
     * 被注册的远程回调
     */
    public final RemoteCallbackList<JunkScanCallback> junkScanCallbacks = new RemoteCallbackList<>();

    /**
     * Single binder instance handed to every client in onBind; its methods run on binder threads,
     * not on the main thread.
     */
    private final IBatteryService.BatteryServiceStub binder = new IBatteryService.BatteryServiceStub() {

        @Override
        public double getAverMilliPower() throws RemoteException {
            // Reads the value from currentPowerManager through the service's getCurrentMilliPower.
            return BatteryRemoteService.this.getCurrentMilliPower();
        }

        @Override
        public List<BatteryStatus> getPower() throws RemoteException {
            // The guard returns null instead of throwing if a call arrives before onCreate has
            // built the database manager.
            if (databaseManager != null) {
                return BatteryRemoteService.this.databaseManager.getBatteryPower();
            }
            return null;
        }

        @Override
        public List<BatteryStat> get10MinBatteryStatData() throws RemoteException {
            return databaseManager.get10MinBatteryStatData();
        }

        @Override
        public List<BatteryStat> getHourBatteryStatData() throws RemoteException {
            return databaseManager.getHourBatteryStatData();
        }

        @Override
        public boolean isPromotionOpen() throws RemoteException {
            // Reports false when the manager is missing rather than failing the remote call.
            if(junkScanNotifier == null){
                return false;
            }

            return junkScanNotifier.isPromotionOpen();
        }

        @Override
        public boolean isRemoteScreenOn() throws RemoteException {
            // Goes through isScreenOn, which answers true when the screen manager is not yet
            // built.
            return BatteryRemoteService.this.isScreenOn();
        }

        @Override
        public void notificationRefresh() throws RemoteException {
            notifiManager.notificationRefresh();
        }

        @Override
        public void setAutoSaverSwitcher(boolean isAutoSwitcherOn) throws RemoteException {
            // commit writes synchronously, so the setting is on disk before the remote call
            // returns to the client.
            PreferencesProvider.getRemoteSettingShared(BatteryRemoteService.this).edit().putBoolean("auto_saver", isAutoSwitcherOn).commit();
        }

        @Override
        public void setNotificationSwitcher(boolean isChecked) throws RemoteException {
            notifiManager.notificationSwitcher(isChecked);
        }

        @Override
        public double getUsableTime() throws RemoteException {
            return 0;
        }

        @Override
        public void updateChargeRecordState() throws RemoteException {
            batteryStateManager.updateChargeRecordState();
        }

        @Override
        public int getHealthChargeCount() throws RemoteException {
            // Each charge-record query obtains a DAO from DaoFactory with the same argument and
            // casts it to ChargeRecordDao; the cast throws ClassCastException if the factory hands
            // back another type.
            return ((ChargeRecordDao) DaoFactory.getInstance().createItemDao(20)).getHealthChargeCount();
        }

        @Override
        public int getQuickChargeCount() throws RemoteException {
            return ((ChargeRecordDao) DaoFactory.getInstance().createItemDao(20)).getQuickChargeCount();
        }

        @Override
        public int getTotalChargeCount() throws RemoteException {
            return ((ChargeRecordDao) DaoFactory.getInstance().createItemDao(20)).getTotalChargeCount();
        }

        @Override
        public List<String> checkChargeRecordByDate(String date, String time) throws RemoteException {
            return ((ChargeRecordDao) DaoFactory.getInstance().createItemDao(20)).checkChargeRecordByDate(date, time);
        }

        @Override
        public List<RecordItem> getChargeRecordListByDate(String date) throws RemoteException {
            return ((ChargeRecordDao) DaoFactory.getInstance().createItemDao(20)).selectChargeRecordByDate(date);
        }

        @Override
        public void updateLowBatterySwitch(boolean isChecked) throws RemoteException {
            PreferencesProvider.getRemoteSettingShared(BatteryRemoteService.this).edit().putBoolean("low_battery_prompt", isChecked).commit();
        }

        @Override
        public void unregisterJunkScanCallback(JunkScanCallback junkScanCallback) throws RemoteException {
            // A null callback is ignored, and any exception from the list is swallowed so the
            // client's call still returns normally.
            if (junkScanCallback != null && junkScanCallbacks != null) {
                try {
                    junkScanCallbacks.unregister(junkScanCallback);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void registerJunkScanCallback(JunkScanCallback junkScanCallback) throws RemoteException {
            if (junkScanCallback != null && junkScanCallbacks != null) {
                // Registering the same callback twice keeps a single entry, because
                // RemoteCallbackList keys entries by the callback's binder.
                try {
                    junkScanCallbacks.register(junkScanCallback);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void startJunkScan() throws RemoteException {
            junkCleanManager.startScan();
        }

        @Override
        public void cleanJunk(int number, int size, int cache) throws RemoteException {
            junkCleanManager.cleanJunk(number, size, cache);
        }

        @Override
        public void cleanJunks() throws RemoteException {
            junkCleanManager.cleanJunks();
        }

        @Override
        public JunkSize getJunkSize() throws RemoteException {
            return junkCleanManager.getJunkSize();
        }

        @Override
        public boolean isJunksValid() throws RemoteException {
            return junkCleanManager.isPreScanJunksValid();
        }

        @Override
        public void updateUnLockTime(int type) throws RemoteException {
            // The type is stored before the time; both live only in service fields and reset to
            // zero when the process restarts.
            BatteryRemoteService.this.updateLastunlockType(type);
            BatteryRemoteService.this.updateLastUnlockTime();
        }

        @Override
        public void setReferrerPramas(String channel, String referrer, String subChannel) throws RemoteException {
            // Write-once: the three referrer values are stored only while "channel" is absent, so
            // later calls are ignored. Because putString with null removes a key, a first call
            // with a null channel leaves "channel" absent and a later call can still write.
            if (!PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).contains("channel")) {
                PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).edit().putString("channel", channel)
                        .putString("referrer", referrer)
                        .putString("sub_ch", subChannel).commit();
            }
        }

        @Override
        public void deleteSaverMode(UsageSettings mode) throws RemoteException {
            // Silently does nothing when the database manager is missing.
            if (databaseManager != null) {
                BatteryRemoteService.this.databaseManager.deleteSaverMode(mode);
            }
        }

        @Override
        public boolean updateSaverMode(UsageSettings mode) throws RemoteException {
            // False signals to the caller that no update happened, including when the manager is
            // missing.
            if (databaseManager != null) {
                return databaseManager.updateSaverMode(mode);
            }
            return false;
        }

        @Override
        public List<UsageSettings> findAllSaverMode() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllSaverMode();
            }
            return null;
        }

        @Override
        public UsageSettings findSaverModeById(long id) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findSaverModeById(id);
            }
            return null;
        }

        @Override
        public long addSaverMode(UsageSettings mode) throws RemoteException {
            // Returns -1 when the manager is missing, so the caller can tell nothing was added.
            if (databaseManager != null) {
                return databaseManager.addSaverMode(mode);
            }
            return -1;
        }

        @Override
        public long addWhiteList(WhiteListItem whiteList) throws RemoteException {
            // Same -1 result as addSaverMode when no database manager exists.
            if (databaseManager != null) {
                return databaseManager.addWhiteList(whiteList);
            }
            return -1;
        }

        @Override
        public WhiteListItem findWhiteListByID(long id) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findWhiteListByID(id);
            }
            return null;
        }

        @Override
        public List<WhiteListItem> findAllWhiteList() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllWhiteList();
            }
            return null;
        }

        @Override
        public void deleteWhiteList(String pkg) throws RemoteException {
            // No-op when the manager is missing; the caller gets no signal either way.
            if (databaseManager != null) {
                databaseManager.deleteWhiteList(pkg);
            }

        }

        @Override
        public List<String> findAllWhiteListPkgName() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllWhiteListPkgName();
            }
            return null;
        }

        @Override
        public AppUsageRecord findBatteryBeanByPkgName(String pkg) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findBatteryBeanByPkgName(pkg);
            }
            return null;
        }

        @Override
        public AppUsageRecord findBatteryBeanByUid(int uid) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findBatteryBeanByUid(uid);
            }
            return null;
        }

        @Override
        public List<PowerSample> findTodayAppPower() throws RemoteException {
            if (databaseManager != null) {
                // Delegates to getTodatAppPower under its own name; null when the manager is
                // missing.
                return databaseManager.getTodatAppPower();
            }
            return null;
        }

        @Override
        public List<AppUsageRecord> findAllBatteryBeans() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllBatteryBeans();
            }
            return null;
        }

        @Override
        public void saveTotalTime(long time) throws RemoteException {
            // Overwrites the stored total on every call rather than adding to it.
            PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).edit().putLong("total_save_time_s", time).commit();
        }

        @Override
        public void setChargeCompleteNotificationVoice(boolean voiceType) throws RemoteException {
            PreferencesProvider.getRemoteSettingShared(BatteryRemoteService.this).edit().putBoolean("charge_complete_voice_type", voiceType).commit();
        }

        @Override
        public void setTemperatureUnit(String unit) throws RemoteException {
            // The notification is refreshed only after the commit, and only when notifiManager
            // exists.
            PreferencesProvider.getRemoteSettingShared(BatteryRemoteService.this).edit().putString("temperature_type", unit).commit();
            if (notifiManager != null) {
                notifiManager.notificationRefresh();
            }
        }

        @Override
        public void setOverHeatNotificationExistsFlag(String key, boolean isOverHeat) throws RemoteException {
            // Updates a flag only when its key already exists, so this call can never create a new
            // key in the stat file.
            if (PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).contains(key)) {
                PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).edit().putBoolean(key, isOverHeat).commit();
            }
        }

        @Override
        public void setBatteryCapacity(String key) throws RemoteException {
            // Write-once like the referrer values: a capacity already stored is never replaced.
            if (!PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).contains("battery_capacity")) {
                PreferencesProvider.getRemoteStatShared(BatteryRemoteService.this).edit().putString("battery_capacity", key).commit();
            }
        }

        @Override
        public void setBoostChargingSwitcher(boolean isBoostCharging) throws RemoteException {
            PreferencesProvider.getRemoteSettingShared(BatteryRemoteService.this).edit().putBoolean("boost_charging", isBoostCharging).commit();
        }

        @Override
        public void clearOtherMonthChargeMaintainRecord() throws RemoteException {
            shortcutBadgeManager.clearOtherMonthChargeMaintainRecord();
        }

        @Override
        public String getFinishChargeMaintain() throws RemoteException {
            return shortcutBadgeManager.getCurrentTodayFinishChargeMaintenanceBadge();
        }

        @Override
        public List<RecordItem> getThisMonthChargeRecordList(String date1, String date2) throws RemoteException {
            return ((ChargeRecordDao) DaoFactory.getInstance().createItemDao(20)).getThisMonthChargeRecord(date1, date2);
        }

        @Override
        public long saveBatterySaverResult(SaverResultRecord batteryMaxSaverModeBean) throws RemoteException {
            // Returns the id field of the passed object after saving it, so the result is whatever
            // saveBatterySaverResult left in that field.
            BatteryRemoteService.this.databaseManager.saveBatterySaverResult(batteryMaxSaverModeBean);
            return batteryMaxSaverModeBean.id;
        }
    };

    /**
     * False when the charge manager is not built yet.
     */
    public boolean isHome() {
        if (batteryStateManager != null) {
            return batteryStateManager.isHome();
        }
        return false;
    }

    public boolean isScreenLocked() {
        return screenStateManager.isScreenLocked();
    }


    public int getCurrentEnergy() {

        return batteryStateManager.getEnergyOverall();
    }

    public boolean isCharging() {

        return batteryStateManager.isCharging();
    }

    public BatteryDataManager getDatabaseManager() {
        return databaseManager;
    }

    public JunkCleanManager getJunkCleanManager() {
        return junkCleanManager;
    }

    public NotifiManager getNotifiManger() {
        return notifiManager;
    }

    /**
     * Defaults to true when the screen manager is missing, so callers treat an unknown state as
     * screen on.
     */
    public boolean isScreenOn() {
        if (screenStateManager != null) {
            return screenStateManager.isScreenOn();
        }
        return true;
    }

    public double getCurrentMilliPower() {

        return currentPowerManager.getCurrentMilliPower();
    }

    /**
     * Every client receives the same binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On API 26 and above the channel must exist before a notification can be posted to it, so
        // it is created first and then the foreground notification is shown; any exception is
        // swallowed so manager setup below still runs.
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                String NOTIFICATION_CHANNEL_ID = "666";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "battery4", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                // Passing null sound and attributes makes the channel silent; lights and badge are
                // also turned off.
                notificationChannel.setSound(null, null);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                showForegroundNotification();
            }
        } catch (Exception ignored) {
        }

        // Runs first, so database setup precedes the creation of every manager below.
        DbHelperHolder.init(this);

        // Managers are created in this fixed order, each from initInstance(this); only three of
        // them also get register(this).
        databaseManager = BatteryDataManager.initInstance(this);
        screenStateManager = ScreenStateManager.initInstance(this);
        notifiManager = NotifiManager.initInstance(this);
        currentPowerManager = CurrentPowerManager.initInstance(this);
        junkScanNotifier = HeartbeatManager.initInstance(this);
        batteryStateManager = BatteryChargeManager.initInstance(this);
        batteryAveragePowerManager = AveragePowerManager.initInstance(this);
        shortcutBadgeManager = BadgeManager.initInstance(this);
        floatWindowManager = CustomizeToastManager.initInstance(this);
        powerReceiverManager = ConsumptionMonitor.initInstance(this);
        // Registration happens right after creation, before the next manager is built.
        powerReceiverManager.register(this);
        unlockManager = LowBatteryNotifier.initInstance(this);
        unlockManager.register(this);
        junkCleanManager = JunkCleanManager.initInstance(this);
        batteryStatsManager = OverheatNotifier.initInstance(this);
        batteryStatsManager.register(this);
    }

    @Override
    public void onDestroy() {

        // Each null check covers a manager that onCreate never reached; databaseManager and
        // junkCleanManager get no unregister call here.
        if (batteryStateManager != null) {
            batteryStateManager.unregister();
        }

        if (screenStateManager != null) {
            screenStateManager.unregister();
        }

        if (notifiManager != null) {
            notifiManager.unregister();
        }

        if (junkScanNotifier != null) {
            junkScanNotifier.unregister();
        }

        if (currentPowerManager != null) {
            currentPowerManager.unregister();
        }

        if (batteryAveragePowerManager != null) {
            batteryAveragePowerManager.unregister();
        }

        if (shortcutBadgeManager != null) {
            shortcutBadgeManager.unregister();
        }
        if (floatWindowManager != null) {
            floatWindowManager.unregister();
        }

        if (unlockManager != null) {
            unlockManager.unregister();
        }

        if (batteryStatsManager != null) {
            batteryStatsManager.unregister();
        }

        if (powerReceiverManager != null) {
            powerReceiverManager.unregister();
        }

        // cancelAll with this service as tag cancels only requests tagged with this object.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }

        try {
            // kill unregisters every callback and makes later register calls on the list return
            // false; exceptions are swallowed so super.onDestroy still runs.
            junkScanCallbacks.kill();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.support.af.ia.core.ChannelManager.onServiceRestart();
        // Below API 26 a bare Notification is posted without a channel; both branches use the same
        // foreground id, so either path occupies one notification slot.
        if (Build.VERSION.SDK_INT < 26) {
            Notification notification = new Notification(R.drawable.app_logo, "Foreground Service Started.", System.currentTimeMillis());
            startForeground(10019, notification);
        } else {
            showForegroundNotification();
        }

        // The base implementation's return value decides how the system restarts the service after
        // it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    private void showForegroundNotification() {
        NotificationCompat.Builder builder;
        // The channel id must match the one created in onCreate on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(this, "666");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(R.drawable.about_logo);
        builder.setContentText(getString(R.string.running));
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses the pending intent with the same request code and replaces
        // its extras, so repeated calls do not create new intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Calling startForeground again with the same id replaces the existing notification
        // instead of adding a second one.
        startForeground(10019, notification);
    }

    public void refreshNotify() {
        if (notifiManager != null) {
            notifiManager.notificationRefresh();
        }
    }


    /**
     * Does nothing when the manager is not built yet.
     */
    public void sendJunkScanNotification() {

        if (junkScanNotifier != null)
            junkScanNotifier.sendJunkScanNotify();
    }

    public void updateJunkBadge() {
        if (shortcutBadgeManager != null) {
            shortcutBadgeManager.updateJunkCleanBadge();
        }
    }

    private boolean autoSaverAvailable = true;

    /**
     * Passes the current reading to the average-power manager; dropped silently if that manager is
     * missing.
     */
    public void updateAveragePower(double currentAmp) {
        if (batteryAveragePowerManager != null) {
            batteryAveragePowerManager.saveBatteryAveragePower(currentAmp);
        }
    }

    public boolean needAutoSaveAvailable() {
        return autoSaverAvailable;
    }

    /**
     * Zero until updateLastUnlockTime or updateLastunlockType is first called, through the binder
     * or directly.
     */
    private long lastUnlockTime = 0;
    private int lastUnlockType = 0;

    /**
     * Stores wall-clock milliseconds, so a change of the device clock shifts later comparisons.
     */
    public void updateLastUnlockTime() {
        lastUnlockTime = System.currentTimeMillis();
    }

    public void updateLastunlockType(int type) {
        lastUnlockType = type;
    }

    public long getLastUnlockTime() {
        return lastUnlockTime;
    }

    public int getLastUnlockType() {
        return lastUnlockType;
    }

    /**
     * Hands the window to floatWindowManager, which decides whether and when it is shown.
     */
    public void wantShow(FloatingWindow floatingWindow) {
        floatWindowManager.wantShow(floatingWindow);
    }

    /**
     * 获得volley的请求队列
     */
    public RequestQueue getQueue() {
        // Built once with the application context and reused on later calls.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        // The Volley cache is cleared on every call, so each caller starts without previously
        // cached responses.
        requestQueue.getCache().clear();
        return requestQueue;
    }

    /**
     * Returns null if called before onCreate has built the badge manager.
     */
    public BadgeManager getShortcutBadgeManager() {
        return shortcutBadgeManager;
    }
}
