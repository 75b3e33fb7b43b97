/*
 * Keeps a long-lived local service that starts and binds BatteryRemoteService and acts as the
 * bridge from this process to that service. When the binder connects, it pushes the stored
 * settings across once, writing defaults to preferences for any switch that has never been set.
 * After that, it forwards each EventBus event to the matching remote call and turns a few
 * broadcasts into preference writes. The remote interface is null while disconnected, so every
 * forwarding path checks it first. On API 26 and above, the service also keeps itself in the
 * foreground with a notification.
 */
package com.privira.battery.service;

import de.greenrobot.event.EventBus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.af.ia.core.ChannelManager;
import android.support.v4.app.NotificationCompat;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.activity.MainActivity;
import com.privira.battery.event.EmptyBean;
import com.privira.battery.event.EmptyMarker;
import com.privira.battery.event.EmptyRecord;
import com.privira.battery.event.SwitchConfig;
import com.privira.battery.event.SwitchFlag;
import com.privira.battery.event.SwitchHolder;
import com.privira.battery.event.SwitchOption;
import com.privira.battery.event.SwitchToggle;
import com.privira.battery.event.TextValue;
import com.privira.battery.event.TimeValue;
import com.privira.battery.event.TypeValue;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.config.ServerConfigHelper;
import com.privira.battery.view.dialog.SettingGuideDialog;

/**
 * 常驻本地服务：启动并绑定远端电池服务，同步本地设置到远端进程，并把事件转发给远端进程。
 */
public class LocalService extends Service {

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, events and
	 * power broadcasts are dropped rather than queued.
	 */
	private IBatteryService remoteService;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Each settings block below has its own try, so a failing call to the remote service
			// or a failing preference read skips only that one setting.
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
			if (remoteService != null) {
				//设置充电加速开关
				try {
					SharedPreferences localSettingShared = PreferencesProvider.getLocalSettingShared(LocalService.this);
					// A key that was never saved means boost charging is on: the code writes true
					// and sends true.
					if (localSettingShared.contains("boost_charging")) {
						if (localSettingShared.getBoolean("boost_charging", true)) {
							remoteService.setBoostChargingSwitcher(true);
						} else{
							remoteService.setBoostChargingSwitcher(false);
						}
					} else {
						localSettingShared.edit().putBoolean("boost_charging", true).commit();
						remoteService.setBoostChargingSwitcher(true);
					}
				} catch (Exception e) {
				}

				// 同步电池容量到远端进程
				try {
					SharedPreferences localStatShared = PreferencesProvider.getLocalStatShared(LocalService.this);
					// Capacity is only pushed when it was saved before; an absent key sends
					// nothing rather than an empty string.
					if (localStatShared.contains("battery_capacity")) {
						String batteryCapacity = localStatShared.getString("battery_capacity", "");
						remoteService.setBatteryCapacity(batteryCapacity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 同步referrer、channel信息到远端进程
				try {
					SharedPreferences spShared = PreferencesProvider.getLocalStatShared(LocalService.this);
					// The presence of "channel" gates the whole call; referrer and sub_ch fall
					// back to "" when they are missing.
					if (spShared.contains("channel")) {
						remoteService.setReferrerPramas(spShared.getString("channel", ""), spShared.getString("referrer", ""), spShared.getString("sub_ch", ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//设置自动省电开关
				try {
					SharedPreferences localSettingShared = PreferencesProvider.getLocalSettingShared(LocalService.this);
					boolean autoSaverSwitcher;
					// On first connect the default comes from the server config and is persisted,
					// so later connects use the stored value even if the server default changes.
					if (localSettingShared.contains("auto_saver")) {
						autoSaverSwitcher = localSettingShared.getBoolean("auto_saver", false);
					} else {
						autoSaverSwitcher = ServerConfigHelper.getAutoBatterySaverSetting().isDefaultOpen();
						localSettingShared.edit().putBoolean("auto_saver", autoSaverSwitcher).commit();
					}
					
					remoteService.setAutoSaverSwitcher(autoSaverSwitcher);
				} catch (Exception e) {
					e.printStackTrace();
				}

				//设置开启低电量提示开关
				try {
					SharedPreferences localSettingShared = PreferencesProvider.getLocalSettingShared(LocalService.this);
					boolean isOpenLowBatterySwitch;
					// Same pattern as auto saver: server default on first run, then the stored
					// choice every time after.
					if (localSettingShared.contains("low_battery_prompt")) {
						isOpenLowBatterySwitch = localSettingShared.getBoolean("low_battery_prompt", false);
					} else {
						isOpenLowBatterySwitch = ServerConfigHelper.isOpenLowBatteryRemind();
						localSettingShared.edit().putBoolean("low_battery_prompt", isOpenLowBatterySwitch).commit();
					}
					remoteService.updateLowBatterySwitch(isOpenLowBatterySwitch);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};

	/**
	 * Uses the channel id created in onCreate on API 26+; the same notification id each time means
	 * later calls replace the notification instead of adding another.
	 */
	private void showForegroundNotification() {
		NotificationCompat.Builder builder;
		if(Build.VERSION.SDK_INT >= 26){
			builder = new NotificationCompat.Builder(this,"666local");
		} else {
			builder = new NotificationCompat.Builder(this);
		}
		builder.setSmallIcon(R.drawable.about_logo);
		builder.setContentText(getString(R.string.running));
		// The tap opens MainActivity; FLAG_UPDATE_CURRENT reuses the request-code-6 PendingIntent
		// and updates its extras.
		builder.setContentIntent(PendingIntent.getActivity(this,6,new Intent(this, MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT));
		startForeground(10019, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so nothing can bind to this service; it only runs as a started service.
		return null;
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// If the remote service is not connected, a power broadcast matches none of the
			// branches and is ignored.
			if ("com.privira.battery.ACTION_BATTERY_POWER_CHANGED".equals(action) && remoteService != null) {
				// 保存远端进程计算的平均功率
				double currentPower;
				try {
					currentPower = remoteService.getAverMilliPower();
					// The double is stored as its String.valueOf text, for example 1234.5 becomes
					// "1234.5", so readers must parse it back.
					PreferencesProvider.getLocalStatShared(LocalService.this).edit().putString("last_power", String.valueOf((currentPower))).commit();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				// 系统语言改变的时候，退出进程
				System.exit(0);
			} else if ("syn_isfinish_action".equals(action)) {
				// Stores the finish flag and the finish time as two separate commits; both default
				// to false and 0 when the extras are absent.
				PreferencesProvider.getLocalStatShared(context).edit()
						.putBoolean("trickle_is_finish", intent.getBooleanExtra(
								"isfinish_extra", false))
						.commit();
				PreferencesProvider.getLocalStatShared(context).edit().putLong("trickle_finish_time",
						intent.getLongExtra("finish_time_extra", 0)).commit();
			} else if ("update_countdown_action".equals(action)) {
				// A missing extra stores 15.
				PreferencesProvider.getLocalStatShared(context).edit()
						.putInt("trickle_TIME",
								intent.getIntExtra("countdown_extra", 15))
						.commit();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Android 8.0 及以上创建通知渠道并显示前台通知
		try{
			// The channel must exist before showForegroundNotification builds against "666local".
			if(Build.VERSION.SDK_INT >= 26){
				NotificationChannel channel = new NotificationChannel("666local","battery4.local",NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableLights(false);
				channel.setShowBadge(false);
				channel.setSound(null,null);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(channel);
				showForegroundNotification();
			}
		}catch (Exception e){}
		// 启动并绑定远端服务
		Intent remoteService = new Intent(this, BatteryRemoteService.class);
		if(Build.VERSION.SDK_INT >= 26){
			// Android 8.0 及以上以前台服务方式启动
			startForegroundService(remoteService);
		} else {
			startService(remoteService);
		}
		bindService(remoteService, serviceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.privira.battery.ACTION_BATTERY_POWER_CHANGED");
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		intentFilter.addAction("syn_isfinish_action");
		intentFilter.addAction("update_countdown_action");
		// API 33 and above require an export flag at registration; NOT_EXPORTED keeps other apps'
		// broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(batteryReceiver, intentFilter);
		}
		// The check prevents a second registration, which EventBus would reject.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		// Teardown runs in the reverse order of setup: EventBus, then the receiver, then the
		// binding.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		unregisterReceiver(batteryReceiver);
		unbindService(serviceConnection);
		super.onDestroy();
	}

	// 自动省电开关
	public void onEventAsync(SwitchOption option) {
		// onEventAsync handlers run on an EventBus background thread, so these binder calls do not
		// block the posting thread.
		try {
			if (remoteService != null) {
				remoteService.setAutoSaverSwitcher(option.isSwitcher());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the capacity text as posted; it is not written to preferences here.
	 */
	public void onEventAsync(TextValue event) {
		try {
			if (remoteService != null) {
				remoteService.setBatteryCapacity(event.text);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(SwitchConfig event) {
		try {
			if (remoteService != null) {
				remoteService.setChargeCompleteNotificationVoice(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(SwitchToggle event) {
		try {
			if (remoteService != null) {
				remoteService.updateLowBatterySwitch(event.isSwitcher());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通知远端进程刷新通知栏
	public void onEventAsync(EmptyBean bean) {
		// Asks the remote service to rebuild its notification; the event carries no data.
		try {
			if (remoteService != null) {
				remoteService.notificationRefresh();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(SwitchFlag event) {
		try {
			if (remoteService != null) {
				remoteService.setNotificationSwitcher(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the connect path, this re-sends the referrer data even when "channel" is absent,
	 * passing "" for each missing key.
	 */
	public void onEventAsync(EmptyMarker event) {
		try {
			if (remoteService != null) {
				SharedPreferences spShared = PreferencesProvider.getLocalStatShared(LocalService.this);
				remoteService.setReferrerPramas(spShared.getString("channel", ""), spShared.getString("referrer", ""), spShared.getString("sub_ch", ""));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the posted total time through unchanged.
	 */
	public void onEventAsync(TimeValue event) {
		try {
			if (remoteService != null) {
				remoteService.saveTotalTime(event.getTime());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(TypeValue event) {
		try {
			if (remoteService != null) {
				remoteService.setTemperatureUnit(event.getType());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only updates the remote switch; the "boost_charging" preference must be saved by whoever
	 * posts the event.
	 */
	public void onEventAsync(SwitchHolder event) {
		try {
			if (remoteService != null) {
				remoteService.setBoostChargingSwitcher(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread because the dialog is built and shown from this handler.
	 */
	public void onEventMainThread(EmptyRecord event) {
		new SettingGuideDialog(this).show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        ChannelManager.onServiceRestart();
		// The notification is posted again on every start command, not only in onCreate, so each
		// start on API 26+ puts the service back in the foreground.
		if (Build.VERSION.SDK_INT >= 26) {
			showForegroundNotification();
		}
		// Keeps Service's default restart behaviour after the process is killed.
		return super.onStartCommand(intent, flags, startId);
	}
}
