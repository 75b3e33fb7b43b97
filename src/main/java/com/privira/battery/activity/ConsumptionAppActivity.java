/*
 * Lists apps passed in as heavy battery users and lets the user stop the selected ones. onCreate
 * binds to the battery service, fills the list from the intent and wires the stop button. Each
 * onResume drops apps that are no longer running and refreshes the count. Stopping needs the
 * accessibility service and the overlay permission; when either is missing, a guide dialog is
 * shown instead, and its callbacks open the matching settings screen.
 */
package com.privira.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.adapter.HighConsumptionAdapter;
import com.privira.battery.junk.ContentHolder;
import com.privira.battery.manager.PowerBoostWindow;
import com.privira.battery.model.AppGroup;
import com.privira.battery.model.AppStat;
import com.privira.battery.model.HighConsumptionApp;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.service.KgAccessibilityService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PermissionUtils;
import com.privira.battery.view.SwitchView;
import com.privira.battery.view.dialog.SettingGuidePopupDialog;
import com.privira.battery.view.dialog.SystemSettingGuideDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsumptionAppActivity extends ThemedActivity implements SystemSettingGuideDialog.SystemSettingGuideListener, SettingGuidePopupDialog.PopupListener {

	private ImageView returnImage;

	private ListView appList = null;
	private HighConsumptionAdapter consumptionAdapter = null;
	private List<HighConsumptionApp> highConsumptions = null;
	private TextView powerConsumingNumber = null;
	private TextView stopButton = null;

	/**
	 * Null until onServiceConnected runs; it is passed to PowerBoostWindow in whatever state it
	 * has at click time.
	 */
	private IBatteryService remoteService = null;
	/**
	 * Bound in onCreate with BIND_AUTO_CREATE and unbound in onDestroy.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName s) {

		}

		@Override
		public void onServiceConnected(ComponentName s, IBinder service) {
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
		}
	};
	private long timestamp = 0L;

	@SuppressWarnings("unchecked")
	private void loadAppList() {
		List<HighConsumptionApp> dataList = (List<HighConsumptionApp>) getIntent()
				.getSerializableExtra("high_consumptions");
		if (dataList != null) {
			highConsumptions = new ArrayList<>(dataList);
		} else {
			highConsumptions = new ArrayList<>();
		}

		consumptionAdapter = new HighConsumptionAdapter(this, highConsumptions);
		appList.setAdapter(consumptionAdapter);
	}

	private void updateCount() {
		powerConsumingNumber.setText(highConsumptions.size() + "");
	}

	@Override
	public void onBackPressed() {
		// SINGLE_TOP reuses a MainActivity already on top instead of stacking a new one.
		Intent intent = new Intent(ConsumptionAppActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent service = new Intent(this, BatteryRemoteService.class);
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.activity_consumpion_apps);

		appList = (ListView) findViewById(R.id.app_list);
		loadAppList();

		powerConsumingNumber = (TextView) findViewById(R.id.power_consuming_number);
		updateCount();
		stopButton = (TextView) findViewById(R.id.bt_high_consumpion_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One holder wraps one AppGroup; records are filled after the holder is added,
				// which works because the holder keeps a reference to the same group. count stays
				// 0.
				List<ContentHolder<AppGroup>> contentList = new ArrayList<>();
				AppGroup appGroup= new AppGroup();
				appGroup.count = 0;
				appGroup.records =  new ArrayList<AppStat>();
				ContentHolder<AppGroup> content = new ContentHolder<>();
				content.setContent(appGroup);
				contentList.add(content);
				for (HighConsumptionApp app : highConsumptions) {
					// Only selected entries are added.
					if (app.selected) {
						AppStat appStat = new AppStat();
						appStat.packageName = app.name;
						appStat.icon = app.appIcon;
						appGroup.records.add(appStat);
					}
				}
				// With nothing selected, the click does nothing.
				if(appGroup.records.size() > 0) {
					if (KgAccessibilityService.isEnabled(ConsumptionAppActivity.this) ) {
						if(!PermissionUtils.allowAlertWindowPermission(ConsumptionAppActivity.this)){
							SettingGuidePopupDialog popupDialog = new SettingGuidePopupDialog(
									ConsumptionAppActivity.this);
							popupDialog.setListener(ConsumptionAppActivity.this);
							popupDialog.show();
						}else{
							PowerBoostWindow window = new PowerBoostWindow(ConsumptionAppActivity.this, contentList, 0, 0, 0.0, remoteService);
							window.init();
							window.doBoost();
						}
					} else {
						SystemSettingGuideDialog systemSettingDialog = new SystemSettingGuideDialog(
								ConsumptionAppActivity.this);
						systemSettingDialog.setListener(ConsumptionAppActivity.this);
						systemSettingDialog.show();
						// The text is set after show().
						systemSettingDialog.setContent(getString(R.string.battegicry_St12rong_poasdswer_2));
					}
				}
			}
		});
		findViewById(R.id.imgReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		returnImage = (ImageView) findViewById(R.id.imgReturn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared and dropped when the screen is destroyed.
		if (highConsumptions != null) {
			highConsumptions.clear();
			highConsumptions = null;
		}

		// unbindService throws when the connection is not registered, so any exception is ignored.
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	public void onPopupWindowCancel() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Iterator.remove prunes during the walk without a ConcurrentModificationException. For
		// example, with 5 listed apps of which 2 have stopped, the count shows 3.
		Iterator<HighConsumptionApp> iterator = highConsumptions.iterator();
		while (iterator.hasNext()) {
			HighConsumptionApp app = iterator.next();
			if(!BatteryUtils.isAppRunning(this,app.name)) {
				iterator.remove();
			}
		}
		consumptionAdapter.notifyDataSetChanged();
		updateCount();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSystemSettingCancel() {

	}

	@Override
	public void openPopupWindow() {
		PermissionUtils.openAppPremissionActivity(this);
	}

	@Override
	public void opensystemsting() {
		// The guide toast is shown only when the accessibility settings screen was actually
		// opened.
		if (KgAccessibilityService.showAccessibilitySettings(this)) {
			settingGuildmakeToast(this).show();
		}
	}

	/**
	 * Builds a long-duration custom toast that spans the width of the screen at the bottom and
	 * shows the guide layout with its switch set to on.
	 */
	public Toast settingGuildmakeToast(Context context) {
		// 加载Layout
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.setting_package_uasestate_authorize, null);
		SwitchView switchTotal = (SwitchView) layout.findViewById(R.id.switch_total);
		switchTotal.setOpened(true);
		toast.setView(layout);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		return toast;
	}
}
