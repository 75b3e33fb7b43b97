/*
 * Keeps one service-bound instance that listens for battery, close-system-dialog and
 * "stop_trickle_action" broadcasts, and turns each battery change into stored level rows, a
 * per-charge record and a trickle countdown. On each ACTION_BATTERY_CHANGED the receiver computes
 * the percentage and compares the plug state with the persisted "last_charge_status" to decide
 * whether to open ChargingMonitorActivity. It saves a BatteryStatus row when level or state
 * changed, then lets EXTRA_STATUS decide whether charging continues and whether ChargeTrickleTimer
 * runs. While charging, samples collect as JSON in shared preferences under recordId until
 * finishRecord writes them to the charge record; the constructor closes any JSON left from an
 * earlier run.
 */
package com.privira.battery.manager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.privira.battery.KgApplication;
import com.privira.battery.R;
import com.privira.battery.activity.ChargingMonitorActivity;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.cache.config.BatteryPowerDao;
import com.privira.battery.cache.config.ChargeRecordDao;
import com.privira.battery.cache.config.DaoFactory;
import com.privira.battery.model.BatteryStatus;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.config.ServerConfigHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电管理类，用来管理充电时一些逻辑，以充电时间维度为导向
 * 如：充满时候推送，涓流充电状态统计
 */
@SuppressLint("NewApi")
public class BatteryChargeManager {

	/**
	 * Owning service; it supplies the Context for the receiver, preferences and notifications,
	 * plus the screen-lock state and the badge manager.
	 */
	private BatteryRemoteService service;

	/** 是否处于涓流阶段 */
	private boolean trickleRunning = false;

	/** 记录涓流是否结束 */
	private boolean trickleFinished = false;
	/** 充电记录ID */
	private long recordId = -1;

	/**
	 * 上一次记录的电量值
	 */
	private int lastLevel = 0;

	/**
	 * Set by initInstance and cleared by unregister, so a later service start builds a fresh
	 * instance.
	 */
	private static BatteryChargeManager sInstance;
	/**
	 * Package names of launcher activities; the receiver reloads them before each isHome check.
	 */
	private List<String> homePackages = null;
	/**
	 * First set from the plug state, then overridden by EXTRA_STATUS; at 100% after the trickle
	 * has finished it becomes false, which closes the open record.
	 */
	private boolean charging = false;
	private SharedPreferences prefs;
	/**
	 * Plug state from the previous broadcast (1 plugged, 0 not), read from preferences so a
	 * transition is still detected after a restart.
	 */
	private int lastChargeStatus = 0;
	/**
	 * Created in the constructor; it handles only message 400, the delayed retry of a failed
	 * broadcast.
	 */
	private Handler handler;

	/**
	 * Stays -1 until the constructor loads the newest saved BatteryStatus; it is used to skip
	 * duplicate rows.
	 */
	private int lastRecordedLevel = -1;
	private int energyOverall = 1;// 当前电量百分比

	/**
	 * Counts down 15 minutes and ticks every 30 s; after cancel() it is replaced with a new timer
	 * rather than restarted.
	 */
	private ChargeTrickleTimer trickleTimer = new ChargeTrickleTimer(
			15 * 60 * 1000, 30 * 1000);

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(final Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				KgApplication application = (KgApplication) service.getApplication();
				// Multiplying before dividing keeps integer precision, e.g. level 150, scale 300
				// gives 100*150/300 = 50.
				int currScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
						0);
				int currRatio = 100 * intent.getIntExtra(
						BatteryManager.EXTRA_LEVEL, 100) / currScale;
				energyOverall = currRatio;
				int currTemper = intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE, 0);

				if (currTemper > 0) {
					// Divides by ten until the value is at most 100, e.g. 315 becomes 31.
					while (currTemper > 100) {
						currTemper /= 10;
					}
				}

				// Read before this broadcast overwrites the key, so it holds the previous state.
				lastChargeStatus = prefs.getInt("last_charge_status", 0);
				// Any of the three plug sources counts as plugged; 0 and any other value fall to
				// default.
				switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)) {
					case BatteryManager.BATTERY_PLUGGED_AC:
					case BatteryManager.BATTERY_PLUGGED_USB:
					case BatteryManager.BATTERY_PLUGGED_WIRELESS:
							charging = true;
							// Unplugged-to-plugged transition: when ServerConfigHelper.isAdUser()
							// is true and the launcher is in front or the screen is locked, the
							// monitor activity opens after 1.5 s.
							if (lastChargeStatus == 0 && ServerConfigHelper.isAdUser()){
								homePackages = loadHomePackages();
								if (isHome()||service.isScreenLocked()){
									try {
										new Handler().postDelayed(new Runnable() {

											@Override
											public void run() {
												Intent intent = new Intent();
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
												intent.setClass(context, ChargingMonitorActivity.class);
												context.startActivity(intent);
											}
										}, 1500 );
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// The stored status has not been updated yet, so a row is saved only
							// when the level or the plug state differs from the last saved one.
							if(lastRecordedLevel == currRatio && prefs.getInt("last_charge_status",0) == (charging ? 1 : 0)){
								//充电状态未变，电量未变不做记录
							}else {
								//充电状态改变或电量改变需要记录
								lastRecordedLevel = currRatio;
								// 转换电量和充电状态结构
								BatteryStatus status = new BatteryStatus();
								status.timestamp = System.currentTimeMillis();
								status.percentage = lastRecordedLevel;
								status.chargingStatus = charging ? 1 : 0;
								// DAO type 9 gives the BatteryPowerDao; a save failure is only
								// logged.
								BatteryPowerDao powerDao = (BatteryPowerDao) DaoFactory
										.getInstance()
										.createItemDao(9);
								try {
									powerDao.saveItem(status);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Persisted after the comparison so the next broadcast sees this state
							// as the previous one.
							prefs.edit().putInt("last_charge_status", 1).commit();
						break;
					default:
						charging = false;
						// Plugged-to-unplugged transition; the same launch check with an 800 ms
						// delay.
						if (lastChargeStatus == 1&&ServerConfigHelper.isAdUser()){
							homePackages = loadHomePackages();
							if (isHome() || service.isScreenLocked()) {
								try {
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent();
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
											intent.setClass(context, ChargingMonitorActivity.class);
											context.startActivity(intent);
										}
									}, 800);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if(lastRecordedLevel == currRatio && prefs.getInt("last_charge_status",0) == (charging ? 1 : 0)){
							//充电状态未变，电量未变不做记录
						}else {
							//充电状态改变或电量改变需要记录
							lastRecordedLevel = currRatio;
							// 转换电量和充电状态结构
							BatteryStatus status = new BatteryStatus();
							status.timestamp = System.currentTimeMillis();
							status.percentage = lastRecordedLevel;
							status.chargingStatus = charging ? 1 : 0;
							BatteryPowerDao powerDao = (BatteryPowerDao) DaoFactory
									.getInstance()
									.createItemDao(9);
							try {
								powerDao.saveItem(status);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						prefs.edit().putInt("last_charge_status", 0).commit();
						break;
				}

				// Dropping to 99% clears the trickle state, so the next time the battery reaches
				// 100% a fresh countdown starts.
				if (currRatio == 99) {
					resetTrickleStatus();
				}

				// The charge status overrides the charging value derived from the plug state
				// above.
				switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1)) {
					case BatteryManager.BATTERY_STATUS_CHARGING:// 在充电
						// At 100% charging counts as ongoing and the trickle timer starts, until
						// the timer has finished; then charging turns false and the record below
						// is closed.
						if (currRatio == 100) {
							if (trickleFinished) {
								charging = false;
							} else {
								charging = true;
								startTrickle();
							}
						} else {
							charging = true;
						}
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						charging = true;
						if (currRatio == 100) {
							if (trickleFinished) {
								charging = false;
							} else {
								charging = true;
								startTrickle();
							}
						} else {
							charging = true;
						}

						break;
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						charging = false;
						break;
					// Falls through into the discharging case on purpose.
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						charging = false;
						// 继续执行放电时的处理
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						trickleRunning = false;
						cancelNotification();
						trickleTimer.cancel();
						// At 100% the timer is rebuilt: 15 minutes if the trickle finished,
						// otherwise the minutes left in "trickle_TIME" from onTick, e.g. 7 left
						// gives a 7-minute timer.
						if (currRatio == 100) {
							if (trickleFinished) {
								trickleTimer = new ChargeTrickleTimer(
										15 * 60 * 1000, 30 * 1000);
							} else {
								int trickle_time = prefs.getInt("trickle_TIME",
										15);
								trickleTimer = new ChargeTrickleTimer(
										trickle_time * 60 * 1000, 30 * 1000);
							}
						}
						break;
				}

				// The first charging broadcast creates the record and its first sample, later ones
				// append only changed levels, and the first non-charging broadcast closes the
				// record.
				if (charging) { // 充电中-记录电量（时间，电量）
					if (recordId == -1){
						//创建时要算入一条数据
						lastLevel = currRatio;
						startRecord(currRatio);
					}else {
						if(currRatio != lastLevel) {
							appendLevelToRecord(currRatio);
							lastLevel = currRatio;
						}
					}
				}else { // 结束充电-电量充满或拔出-要记录一条最后的数据
					if(recordId != -1){
						finishRecord(currRatio);
					}
				}
			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				// The home key produces a screen-boost broadcast.
				if (reason != null && reason.equals("homekey")) {
					service.sendBroadcast(new Intent(
							"com.privira.battery.ACTION_SCREEN_BOOST"));
				}
			} else if (action
					.equals("stop_trickle_action")) {
				charging = false;
			}

		}
	};

	/**
	 * Stores {"id":recordId,"data":[{"<millis>":level},...]} in "charge_record_contain" and
	 * returns the data array as a string, or "" if any step throws.
	 */
	private String appendLevelToRecord(int currRatio) {
		String record = prefs.getString(
				"charge_record_contain", "");
		String levels;
		try {
			JSONObject dataInfo;
			if (TextUtils.isEmpty(record)) {
				dataInfo = new JSONObject();
			}else {
				dataInfo = new JSONObject(record);
			}

			// The id is written only when missing, so an existing record keeps its id.
			if(!dataInfo.has("id")) {
				dataInfo.put("id", recordId);
			}

			JSONArray dataArray;
			if (!dataInfo.has("data")){
				dataArray = new JSONArray();
			}else {
				dataArray = dataInfo.getJSONArray("data");
			}

			JSONObject data = new JSONObject();
			data.put(String.valueOf(System.currentTimeMillis()), currRatio);
			dataArray.put(data);
			dataInfo.put("data", dataArray);
			prefs.edit()
					.putString("charge_record_contain",
							dataInfo.toString()).commit();
			levels = dataArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
			levels = "";
		}
		return levels;
	}

	/**
	 * Appends the final sample, writes all samples to the DB record, clears the JSON, updates the
	 * badge when checkChargeTime passes, then resets recordId so the next charge starts a new
	 * record.
	 */
	private void finishRecord(int currRatio) {
		ChargeRecordDao chargeDao = (ChargeRecordDao) DaoFactory.getInstance().createItemDao(20);
		String levels = appendLevelToRecord(currRatio);
		chargeDao.updateLastRecord(recordId, currRatio, System.currentTimeMillis(), levels);
		prefs.edit().putString("charge_record_contain", "")
				.commit();
		if (chargeDao.checkChargeTime(recordId)) {
			if (service.getShortcutBadgeManager()!=null)
				service.getShortcutBadgeManager().updateTodayFinishChargeMaintain();
		}
		recordId = -1;
	}

	/**
	 * On failure it posts message 400 with a 3 s delay; the handler calls back here, so the send
	 * repeats until it succeeds.
	 */
	private void sendBroadcastSafely(Intent intent){

		try {
			this.service.sendBroadcast(intent);
		} catch (Exception e) {
			// 发送失败时延迟重试
			Message msg = new Message();
			msg.what = 400;
			msg.obj = intent;
			handler.sendMessageDelayed(msg, 3000L);
		}
	}

	/**
	 * Preferences must load first because restoreRecord and lastRecordedLevel depend on them.
	 */
	private BatteryChargeManager(BatteryRemoteService service) {
		this.service = service;
		prefs = PreferencesProvider.getRemoteStatShared(this.service);
		String record = prefs.getString(
				"charge_record_contain", "");
		if (!TextUtils.isEmpty(record)) {
			restoreRecord(record);
		}
		try {
			BatteryPowerDao powerDao = (BatteryPowerDao) DaoFactory
					.getInstance().createItemDao(9);
			List<BatteryStatus> entries = powerDao.findAllItems();
			if (entries != null && entries.size() > 0) {
				lastRecordedLevel = entries.get(entries.size() -1).percentage;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction("stop_trickle_action");
		this.service.registerReceiver(batteryReceiver, intentFilter);
		homePackages = loadHomePackages();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 400) {
					sendBroadcastSafely((Intent) msg.obj);
				}
				super.handleMessage(msg);
			}
		};
		// Restores whether the last trickle countdown completed before this instance was created.
		trickleFinished = prefs.getBoolean(
				"trickle_is_finish", false);
	}

	/**
	 * DAO type 20 gives the ChargeRecordDao; the new row's id becomes recordId, and the first
	 * sample is added to the JSON.
	 */
	private void startRecord(int currRatio) {
		ChargeRecordDao chargeDao = (ChargeRecordDao) DaoFactory.getInstance().createItemDao(20);
		//创建数据库记录
		long time = System.currentTimeMillis();
		recordId = chargeDao.saveNewRecord(BatteryUtils.getDateStringFromLong2(time), currRatio, time);
		//创建个人记录json
		appendLevelToRecord(currRatio);
	}

	/**
	 * 获取系统默认通知音的Uri
	 */
	public static Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * Lazy singleton; once an instance exists, later calls ignore their argument.
	 */
	public static BatteryChargeManager initInstance(BatteryRemoteService service) {
		if (sInstance == null) {
			sInstance = new BatteryChargeManager(service);
		}
		return sInstance;
	}

	/**
	 * Takes the last sample's only key as the time and its value as the level, and writes them
	 * with all samples to the record; the finally block clears the JSON even when parsing fails.
	 */
	private void restoreRecord(String record) {
		ChargeRecordDao chargeDao = (ChargeRecordDao) DaoFactory.getInstance().createItemDao(20);
		try {
			JSONObject dataInfo = new JSONObject(record);
			JSONArray data = dataInfo.getJSONArray("data");
			long id = dataInfo.getInt("id");
			JSONObject lastData = data.getJSONObject(data.length() - 1);
			Iterator<String> it = lastData.keys();
			String key = it.next();
			int bright = lastData.getInt(key);
			long time = Long.valueOf(key);
			chargeDao.updateLastRecord(id, bright, time, data.toString());
			// 使用脏数据更新充电维护
			if (chargeDao.checkChargeTime(id)){
				if (service.getShortcutBadgeManager()!=null)
					service.getShortcutBadgeManager().updateTodayFinishChargeMaintain();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			prefs.edit().putString("charge_record_contain", "")
					.commit();
		}
	}

	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 10033 is the id used by notificationChargingComplete.
		notificationManager.cancel(10033);
	}

	public int getEnergyOverall() {
		return energyOverall;
	}

	public boolean isCharging() {
		return charging;
	}

	/**
	 * Above API 20 it uses BatteryUtils.getProcessNew, otherwise the top task from
	 * getRunningTasks(1); the result is true only when that package is a launcher, and false on a
	 * null service, a failed lookup or no task.
	 */
	public boolean isHome() {
		if (service == null)
			return false;

		if(Build.VERSION.SDK_INT > 20){
			String processNew =null;
			try {
				processNew = BatteryUtils.getProcessNew(service);
			}catch (Exception e){
				return false;
			}

			if (processNew == null){
				return false;
			}
			return homePackages.contains(processNew);
		}else {
			ActivityManager mActivityManager = (ActivityManager) service
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti = mActivityManager
					.getRunningTasks(1);
			if (rti == null || rti.size() == 0) {
				return false;
			}
			return homePackages.contains(rti.get(0).topActivity.getPackageName());
		}
	}

	@SuppressWarnings("deprecation")
	public void notificationChargingComplete() {
		NotificationManager notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder;
		// On API 26 and above the builder is bound to channel "666".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			builder = new NotificationCompat.Builder(this.service,"666");
		}else {
			builder = new NotificationCompat.Builder(this.service);
		}

		builder.setTicker(this.service
				.getString(R.string.tccha));

		builder.setSmallIcon(R.drawable.about_logo);
		builder.setLargeIcon(BitmapFactory.decodeResource(this.service.getResources(),
				R.drawable.app_logo));
		builder.setContentTitle(this.service
				.getString(R.string.tccha));
		builder.setContentText(this.service
				.getString(R.string.ccch));

		builder.setAutoCancel(false);
		builder.setOngoing(true);
		boolean playVoice = PreferencesProvider
				.getRemoteSettingShared(this.service).getBoolean("charge_complete_voice_type", true);
		// Sound and vibration are on unless the setting "charge_complete_voice_type" is false.
		if (playVoice) {
			builder.setSound(getSystemDefultRingtoneUri());
			builder.setVibrate(new long[] { 500L, 200L });
		}
		//设置PendingIntent
		Intent resultIntent = new Intent(this.service, MainActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping opens MainActivity; request code 8 with FLAG_UPDATE_CURRENT reuses one
		// PendingIntent.
		builder.setContentIntent(PendingIntent.getActivity(this.service, 8,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		builder.setGroup("privira.notification.group.charge.complete");
		Notification notification = builder.build();
		// This assignment replaces every flag the builder set, including ongoing, leaving only
		// auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager
				.notify(10033, notification);

	}

	/**
	 * Clears both trickle flags, persists the finished flag as false, tells listeners through
	 * "syn_isfinish_action" and removes the completion notification.
	 */
	public void resetTrickleStatus() {
		trickleTimer.cancel();
		trickleTimer = new ChargeTrickleTimer(15 * 60 * 1000, 30 * 1000);
		trickleRunning = false;
		trickleFinished = false;
		prefs.edit()
				.putBoolean("trickle_is_finish",
						trickleFinished).commit();
		Intent intent_syn = new Intent(
				"syn_isfinish_action");
		intent_syn.putExtra(
				"isfinish_extra",
				trickleFinished);
		sendBroadcastSafely(intent_syn);
		cancelNotification();
		trickleTimer.cancel();
	}

	/**
	 * The running flag stops repeated battery broadcasts at 100% from restarting the timer.
	 */
	public void startTrickle() {
		if (!trickleRunning) {
			trickleRunning = true;
			trickleTimer.start();
		}
	}

	/**
	 * The singleton is cleared first; an unregister failure is ignored.
	 */
	public void unregister() {
		sInstance = null;
		try {
			this.service.unregisterReceiver(batteryReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Inner class so its callbacks can use the manager's preferences, broadcasts and notification.
	 */
	class ChargeTrickleTimer extends CountDownTimer {
		public ChargeTrickleTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Intent intent = new Intent("stop_trickle_action");
			sendBroadcastSafely(intent);
			trickleFinished = true;
			prefs.edit()
					.putBoolean("trickle_is_finish",
							trickleFinished).commit();
			Intent intent_syn = new Intent(
					"syn_isfinish_action");
			intent_syn.putExtra(
					"isfinish_extra",
					trickleFinished);
			intent_syn.putExtra("finish_time_extra", System.currentTimeMillis());
			sendBroadcastSafely(intent_syn);
			notificationChargingComplete();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Intent intent = new Intent(
					"update_countdown_action");
			// Remaining minutes round up, e.g. 90000 ms has remainder 30000 so it gives 1+1 = 2,
			// while 120000 ms gives exactly 2.
			int strTime = (int) (millisUntilFinished % (1000 * 60) != 0 ? millisUntilFinished
					/ (1000 * 60) + 1 : millisUntilFinished / (1000 * 60));
			intent.putExtra("countdown_extra", strTime);
			sendBroadcastSafely(intent);
			// Saved so a timer rebuilt at 100% resumes from the minutes left.
			prefs.edit().putInt("trickle_TIME", strTime)
					.commit();
		}
	}

	/**
	 * 充电中时更新当前充电记录的状态，没有记录时新建一条
	 */
	public void updateChargeRecordState() {
		// Acts only while charging: an open record gets its state updated, otherwise a new record
		// with state 1 and the current percentage is created and its first sample stored.
		if (charging) {
			ChargeRecordDao chargeDao = (ChargeRecordDao) DaoFactory
					.getInstance().createItemDao(20);
			if (recordId != -1) {
				chargeDao.updateRecordState(recordId);
			} else {
				long time = System.currentTimeMillis();
				recordId = chargeDao.saveNewRecord(
						BatteryUtils.getDateStringFromLong2(time),
						energyOverall, time, 1);
				appendLevelToRecord(energyOverall);
			}
		}
	}

	/**
	 * Collects the package of every activity that resolves MAIN/HOME; duplicates are kept.
	 */
	private List<String> loadHomePackages() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = service.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo inf : resolveInfo) {
			names.add(inf.activityInfo.packageName);
		}

		return names;
	}
}
