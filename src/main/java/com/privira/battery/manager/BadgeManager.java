/*
 * Keeps the battery service's badge counters in memory, loads them from the remote-stat shared
 * preferences when the single instance is built, and writes them all back through saveBadges after
 * each change. The optimizable count adds up device settings that score as wasteful and the
 * running non-system user apps. It is recomputed on a worker thread only while it is zero, and it
 * is the value shown on the launcher badge. A JSON record keyed by month marks the days on which
 * charge maintenance finished. A receiver registered in the constructor clears the optimizable
 * count or one day's entry, and unregister drops both the receiver and the cached instance.
 */
package com.privira.battery.manager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.privira.battery.model.AppStat;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.DeviceStateUtils;
import com.privira.battery.util.IgnoreListUtils;
import com.privira.battery.util.PreferencesProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeManager {

	private BatteryRemoteService batteryService;

	/**
	 * Set by initInstance and reset to null by unregister, so the next initInstance call builds a
	 * fresh manager and reloads from preferences.
	 */
	private static BadgeManager instance;
	private int optimizableBadgeCount = 0;
	private int powerProtectBadgeCount = 0;
	private int todayUsageBadgeCount = 0;
	private int currentProtectBadgeCount = 0;
	private int junkCleanBadgeCount = 0;
	/**
	 * Holds JSON shaped as {monthKey: {dateKey: 1, ...}}, where the month key comes from
	 * getTodayMMyyyy and the date key from getTodayDate; an empty string means there is no record.
	 */
	private String toady_finish_charge_maintain_badge  =  "";

	BroadcastReceiver badgeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Besides zeroing the badge, this records when it was cleared and zeroes the widget's
			// stored count, so the widget stops showing the old total.
			if ("hb_action_remove_optimizable".equals(action)) {
				removeOptimizableBadge();
				PreferencesProvider.getRemoteStatShared(batteryService)
				.edit().putLong("last_remove_optimize_badge", System.currentTimeMillis()).commit();
				PreferencesProvider.getRemoteStatShared(context).edit().putInt("widget_enable_optimize_count", 0).commit();
			} 
			else if("hb_action_remove_finish_charge_maintain".equals(action)){
				// The "date" extra names the day key to drop from the current month's object.
				removeFinishChargeBadgeByDate(intent
						.getStringExtra("date"));
			}
		}
	};

	private BadgeManager(BatteryRemoteService _batteryService) {
		this.batteryService = _batteryService;
		optimizableBadgeCount = PreferencesProvider.getRemoteStatShared(
				batteryService).getInt(
				"badge_optimizable_count", 0);
		todayUsageBadgeCount = PreferencesProvider.getRemoteStatShared(
				batteryService).getInt(
				"badge_today_usage_count", 0);
		powerProtectBadgeCount = PreferencesProvider.getRemoteStatShared(
				batteryService).getInt(
				"badge_power_protect_count", 0);
		currentProtectBadgeCount = PreferencesProvider.getRemoteStatShared(
				batteryService).getInt(
				"badge_current_protect_count", 0);
		toady_finish_charge_maintain_badge = PreferencesProvider.getRemoteStatShared(
				batteryService).getString(
				"this_month_finish_charge_maintain", "");
		junkCleanBadgeCount = PreferencesProvider.getRemoteStatShared(
				batteryService).getInt(
				"badge_junk_clean_count", 0);
		// Reapplies the stored optimizable count to the launcher badge at startup.
		saveBadges();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("hb_action_remove_optimizable");
		iFilter.addAction("hb_action_remove_finish_charge_maintain");
		// The receiver stays registered on the service until unregister is called.
		batteryService.registerReceiver(badgeReceiver, iFilter);
	}

	/**
	 * Collects running user apps from processes first, then from services, with one entry per
	 * package. Each entry carries its pid.
	 */
	private List<AppStat> getOptimizableProcesses() {
		ActivityManager actMgr = (ActivityManager) batteryService
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pkgMgr = batteryService.getPackageManager();
		AppStat appStat;
		List<AppStat> appStats = new ArrayList<AppStat>();
		List<RunningAppProcessInfo> procInfos = actMgr.getRunningAppProcesses();
		Set<String> visited = new HashSet<String>();
		// Stays null when the service has no database manager, and then no whitelist filtering
		// happens.
		List<String> defaultWhiteList = null;
		ApplicationInfo appInfo;
		int pid;
		String name;
		PackageInfo pkgInfo;
		if (batteryService.getDatabaseManager() != null) {
			defaultWhiteList = batteryService.getDatabaseManager().findAllWhiteListPkgName();
		}
		for (int i = 0; i < procInfos.size(); i++) {
			pid = procInfos.get(i).pid;
			name = procInfos.get(i).processName;

			try {
				// The process name is used as a package name; a process whose name is not a
				// package name makes getPackageInfo throw, and the catch below skips it.
				if (defaultWhiteList != null && defaultWhiteList.size() > 0
						&& defaultWhiteList.contains(name)) {
					continue;
				}
				pkgInfo = pkgMgr.getPackageInfo(name, PackageManager.GET_SIGNATURES);
				if (BatteryUtils.isThisASystemPackage(pkgMgr, pkgInfo)) {
					continue;
				}
				appInfo = pkgMgr.getApplicationInfo(name, 0);
				// Excludes any package whose lowercased name contains this app's package name, any
				// input method, and the must-ignore system list.
				if (name.toLowerCase().contains(batteryService.getPackageName())
						|| BatteryUtils.isInputMethodApp(batteryService, name)
						|| IgnoreListUtils.getMustIgnoreSysPkg().contains(name)) {
					continue;
				}
				appStat = new AppStat();
				appStat.packageName = name;
				appStat.title = appInfo.loadLabel(pkgMgr).toString();
				appStat.pid = pid;
				// Recording the package here lets the service loop skip apps already counted from
				// their processes.
				visited.add(appStat.packageName);
				appStats.add(appStat);
			}
			catch (Exception e) {
				continue;
			}
		}

		// Asking for Integer.MAX_VALUE services returns every running service.
		List<RunningServiceInfo> serviceInfos = actMgr.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo runningServiceInfo : serviceInfos) {
			pid = runningServiceInfo.pid;
			name = runningServiceInfo.service.getPackageName();
			if (defaultWhiteList != null && defaultWhiteList.size() > 0
					&& defaultWhiteList.contains(name)) {
				continue;
			}
			try {
				pkgInfo = pkgMgr.getPackageInfo(name, PackageManager.GET_SIGNATURES);
				if (BatteryUtils.isThisASystemPackage(pkgMgr, pkgInfo)) {
					continue;
				}
				if (name.toLowerCase().contains(batteryService.getPackageName())
						|| BatteryUtils.isInputMethodApp(batteryService, name)
						|| IgnoreListUtils.getMustIgnoreSysPkg().contains(name)) {
					continue;
				}
				// The duplicate check runs after the filters, so an app found in the process loop
				// keeps that process's pid.
				if (visited.contains(name)) {
					continue;
				}
				appInfo = pkgMgr.getApplicationInfo(name, 0);
				appStat = new AppStat();
				appStat.title = appInfo.loadLabel(pkgMgr).toString();
				appStat.packageName = name;
				appStat.pid = pid;
				visited.add(appStat.packageName);
				appStats.add(appStat);
			}
			catch (Exception e) {
				continue;
			}
		}
		return appStats;
	}

	/**
	 * Persists all badge values, but only if applying the launcher count succeeds.
	 */
	private void saveBadges() {
		// The launcher badge shows the optimizable count; the other counts are only persisted.
		int count = optimizableBadgeCount;
		// When applyCount fails, nothing is persisted, although the in-memory fields already hold
		// the new values.
		boolean status = com.privira.battery.badge.BadgeManager.applyCount(batteryService, count);
		if (status) {
			PreferencesProvider.getRemoteStatShared(batteryService).edit()
					.putInt("badge_optimizable_count",
							optimizableBadgeCount).commit();
			PreferencesProvider.getRemoteStatShared(batteryService).edit()
					.putInt("badge_today_usage_count",
							todayUsageBadgeCount).commit();
			PreferencesProvider.getRemoteStatShared(batteryService).edit()
					.putInt("badge_power_protect_count",
							powerProtectBadgeCount).commit();
			PreferencesProvider.getRemoteStatShared(batteryService).edit()
					.putInt("badge_current_protect_count",
							currentProtectBadgeCount).commit();
			
			PreferencesProvider.getRemoteStatShared(batteryService).edit()
			.putString("this_month_finish_charge_maintain",
					toady_finish_charge_maintain_badge).commit();
			
			PreferencesProvider.getRemoteStatShared(batteryService).edit()
					.putInt("badge_junk_clean_count",
							junkCleanBadgeCount).commit();
		}
	}

	/**
	 * Once an instance exists, the argument is ignored and the cached manager is returned.
	 */
	public static BadgeManager initInstance(BatteryRemoteService _batteryService) {
		if(instance != null)
			return instance;
		instance = new BadgeManager(_batteryService);
		return instance;
	}
	
	/**
	 * Keeps only the current month, so {"052024":{...},"062024":{...}} becomes {"062024":{...}}
	 * when the current month key is "062024"; a record without the current month becomes empty.
	 */
	public void clearOtherMonthChargeMaintainRecord(){
		if(TextUtils.isEmpty(toady_finish_charge_maintain_badge))
			return;
		try {
			JSONObject jsonObject = new JSONObject(toady_finish_charge_maintain_badge);
			String todayMMyyyy = BatteryUtils.getTodayMMyyyy();
			if(jsonObject.has(todayMMyyyy)){
				JSONObject object = jsonObject.getJSONObject(todayMMyyyy);
				JSONObject newJson = new JSONObject();
				newJson.put(todayMMyyyy, object);
				toady_finish_charge_maintain_badge = newJson.toString();
			}
			else
				toady_finish_charge_maintain_badge = "";
			saveBadges();
		} catch (JSONException e) {
			// Malformed JSON leaves the string as it was, and nothing is saved.
			e.printStackTrace();
		}
	}

	public String getCurrentTodayFinishChargeMaintenanceBadge() {
		return toady_finish_charge_maintain_badge;
	}

	public int getOptimizableBadge() {
		return optimizableBadgeCount;
	}

	/**
	 * Scores one point per wasteful setting: manual brightness, a screen timeout over 30 s,
	 * Bluetooth on, and sync on. For example, manual brightness with a 60 s timeout, Bluetooth off
	 * and sync on gives 2.
	 */
	public int getOptimizeCount() {
		int score = 0;
		try {
			boolean autoBrightness = DeviceStateUtils.isAutoBrightness(batteryService);
			int intervalMS = DeviceStateUtils.getScreenOffTimeout(batteryService);
			boolean bluetoothEnabled = DeviceStateUtils.getBluetoothStatus();
			boolean onBackgroundDataEnabled = DeviceStateUtils.getSyncStatus(batteryService);
			if (!autoBrightness) {
				score++;
			}
			if (intervalMS > 30000) { // > 30s
				score++;
			}
			if (bluetoothEnabled) {
				score++;
			}
			if (onBackgroundDataEnabled) {
				score++;
			}
			// Mobile data counts as a fifth point only on KitKat or earlier.
			if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT){
				boolean mobileDataEnabled = DeviceStateUtils.getMobileDataState(batteryService,null);
				if(mobileDataEnabled){
					score++;
				}
			}
			if (score < 0) {
				score = 0;
			}
		}
		catch (Exception e) {
		}
		// If a state read throws, the score counted up to that point is returned: 0 when one of
		// the first four reads fails, at most 4 when the mobile data read fails.
		return score;
	}

	/**
	 * Only the current month's object loses the key. If that month is absent, the record is
	 * re-serialized unchanged and still saved.
	 */
	public void removeFinishChargeBadgeByDate(String date) {
		try {
			if(TextUtils.isEmpty(toady_finish_charge_maintain_badge))
				return;
			JSONObject jsonObject = new JSONObject(toady_finish_charge_maintain_badge);
			String todayMMyyyy = BatteryUtils.getTodayMMyyyy();
			if(jsonObject.has(todayMMyyyy)){
				JSONObject object = jsonObject.getJSONObject(todayMMyyyy);
				object.remove(date);
				jsonObject.put(todayMMyyyy, object);
			}
			toady_finish_charge_maintain_badge = jsonObject.toString();
			saveBadges();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Saving and the notification refresh happen only when the count actually changes from a
	 * positive value.
	 */
	public void removeOptimizableBadge() {
		if (optimizableBadgeCount > 0) {
			optimizableBadgeCount = 0;
			saveBadges();
			if(batteryService.getNotifiManger() != null){
				batteryService.getNotifiManger().notificationRefresh();
			}
		}
	}
	/**
	 * The instance is cleared before unregistering, and any failure to unregister, for example
	 * when the receiver is already unregistered, is swallowed.
	 */
	public void unregister() {
		instance = null;
		try{			
			batteryService.unregisterReceiver(badgeReceiver);
		}catch(Exception e){}		
	}




	/**
	 * The junk-clean counter works as a 0/1 flag. Only the change from 0 saves the counters and
	 * refreshes the notification.
	 */
	public void updateJunkCleanBadge() {
		if(junkCleanBadgeCount == 0){
			junkCleanBadgeCount = 1;
			saveBadges();
			if(batteryService.getNotifiManger() != null){
				batteryService.getNotifiManger().notificationRefresh();
			}
		}
		
	}

	/**
	 * Recomputes only while the count is zero, on a separate thread. The new total goes to the
	 * launcher badge and to widget_enable_optimize_count.
	 */
	public void updateOptimizableBadge() {
		// A nonzero count is never recomputed here; it must first be reset by
		// removeOptimizableBadge. Example: 2 setting points plus 3 running apps gives a total of
		// 5.
		if(optimizableBadgeCount == 0){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<AppStat> optimizeProcesses = getOptimizableProcesses();
						int optimizeFuncCount = getOptimizeCount();
						int total = optimizeFuncCount;
						if (optimizeProcesses != null && optimizeProcesses.size() > 0) {
							total += optimizeProcesses.size();
						}
						// The field is written from the worker thread, without synchronization
						// against callers on other threads.
						optimizableBadgeCount = total;
						saveBadges();
						if(batteryService.getNotifiManger() != null){
							batteryService.getNotifiManger().notificationRefresh();
						}
						// The widget gets the same total both by broadcast and through
						// widget_enable_optimize_count.
						Intent intent = new Intent("hb_action_widget_optimize_count");
						intent.putExtra("widget_optimize_count", total);
						batteryService.sendBroadcast(intent);
						PreferencesProvider.getRemoteStatShared(batteryService).edit().putInt("widget_enable_optimize_count", total).commit();
					}
					catch (Exception e) {
					}
				}

			}).start();
		}	
	}



	/**
	 * Sets today's date key to 1 inside the current month's object and creates that object if it
	 * is missing. Entries for other months stay until clearOtherMonthChargeMaintainRecord trims
	 * them.
	 */
	public void updateTodayFinishChargeMaintain() {
		try {
			JSONObject jsonObject;
			if(TextUtils.isEmpty(toady_finish_charge_maintain_badge))
				jsonObject = new JSONObject();
			else
				jsonObject = new JSONObject(toady_finish_charge_maintain_badge);
			String todayMMyyyy = BatteryUtils.getTodayMMyyyy();
			JSONObject object = null;
			if(jsonObject.has(todayMMyyyy))
				object = jsonObject.getJSONObject(todayMMyyyy);
			else
				object = new JSONObject();
			object.put(BatteryUtils.getTodayDate(), 1);
			jsonObject.put(todayMMyyyy, object);
			toady_finish_charge_maintain_badge = jsonObject.toString();
			saveBadges();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
