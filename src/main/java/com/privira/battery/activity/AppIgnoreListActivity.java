/*
 * Shows the installed apps split into two lists, those on the battery service's whitelist and
 * those that can still be added, and lets the user move apps between them. onCreate binds to
 * BatteryRemoteService, and only once it is connected does LoadDataThread fill installedApps, copy
 * the service's whitelist into whiteApps, derive noWhiteApps, sort both and send message 1. The
 * handler then builds the two adapters on the UI thread. The add button and back key switch mode
 * between the whitelist view (0) and the candidate view (1). The shared listener acts on
 * selectedApp, updating the service, both lists and EventBus subscribers.
 */
package com.privira.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.privira.battery.IBatteryService;
import com.privira.battery.R;
import com.privira.battery.adapter.AppListAdapter;
import com.privira.battery.cache.config.WhiteListItem;
import com.privira.battery.event.StringHolder;
import com.privira.battery.event.TextHolder;
import com.privira.battery.service.BatteryRemoteService;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.util.PermissionUtils;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppIgnoreListActivity extends ThemedActivity {

	private List<WhiteListItem> whiteApps;
	private List<WhiteListItem> installedApps;
	private List<WhiteListItem> noWhiteApps;
	/**
	 * Raw records from findAllWhiteList; only their package names are copied into whiteApps.
	 */
	private List<WhiteListItem> whiteAppsFromService;
	private AppListAdapter whiteAdapter;
	private AppListAdapter noWhiteAdapter;
	private TextView countText;// 白名单总数标题文字显示
	private TextView titleText;// 白名单标题文字显示
	private TextView hintText;// 白名单列表第一项文字提示

	/**
	 * 0 while whiteListView is shown, 1 while noWhiteListView is shown; the add button,
	 * onBackPressed and add's counter text all follow it.
	 */
	public int mode = 0;

	private ImageView backIcon;
	private ImageView addIcon;
	private ListView whiteListView;
	private ListView noWhiteListView;
	private View addButton;
	private View titleLayout;

	private View loadingLayout;

	private IBatteryService batteryService;

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// batteryService is only set here, so loading starts from this callback rather than
			// from onCreate; loadWhiteList, add and delet all call it.
			batteryService = IBatteryService.BatteryServiceStub.asInterface(service);
			LoadDataThread dataThread = new LoadDataThread(AppIgnoreListActivity.this);
			dataThread.start();
		}
	};

	/**
	 * Runs the package-manager and remote calls off the UI thread; the weak reference lets a
	 * finished activity be collected while loading is still running.
	 */
	private static class LoadDataThread extends Thread {

		private WeakReference<AppIgnoreListActivity> activityRef = null;

		public LoadDataThread(AppIgnoreListActivity activity) {
			activityRef = new WeakReference<AppIgnoreListActivity>(activity);
		}

		@Override
		public void run() {
			try {
				if (null != activityRef && null != activityRef.get()) {
					activityRef.get().loadInstalledApps();
					// Order matters: filterNoWhiteApps needs installedApps and whiteApps filled,
					// and both lists must be sorted before message 1 hands them to adapters.
					activityRef.get().loadWhiteList();
					activityRef.get().filterNoWhiteApps();
					activityRef.get().sort(activityRef.get().whiteApps);
					activityRef.get().sort(activityRef.get().noWhiteApps);
					// Any exception in the chain is swallowed, so no message is sent and the
					// loading layout stays visible.
					activityRef.get().handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Created without a Looper during activity construction, so it is bound to the UI thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					countText.setText(whiteApps.size() + "");

					// Adapters wrap the live lists, so later moves in add and delet show after
					// notifyDataSetChanged without rebuilding them.
					whiteAdapter = new AppListAdapter(AppIgnoreListActivity.this, whiteApps, 0);
					noWhiteAdapter = new AppListAdapter(AppIgnoreListActivity.this, noWhiteApps, 1);
					noWhiteAdapter.setListener(listener);
					whiteAdapter.setListener(listener);
					whiteListView.setAdapter(whiteAdapter);
					noWhiteListView.setAdapter(noWhiteAdapter);
					whiteListView.setVisibility(View.VISIBLE);
					noWhiteListView.setVisibility(View.GONE);
					// The add button stays hidden until now, so mode cannot change before
					// noWhiteApps exists.
					addButton.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				} catch (Exception e) {

				}
				break;
			}
		}

	};

	AppListAdapter.ListActionListener listener = new AppListAdapter.ListActionListener() {

		@Override
		public void delet() {
			// Adapters are null before loading finishes and after onBackPressed in mode 0, so
			// clicks then do nothing.
			if (null != noWhiteAdapter && null != whiteAdapter) {
				// Skips an app already in the candidate list, so a repeated click does not add it
				// twice.
				if (!noWhiteApps.contains(selectedApp)) {
					try {
						// A RemoteException is only logged; the app is still moved between the
						// local lists.
						batteryService.deleteWhiteList(selectedApp.getPackageinfo());
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					whiteApps.remove(selectedApp);
					noWhiteApps.add(selectedApp);
					noWhiteAdapter.notifyDataSetChanged();
					whiteAdapter.notifyDataSetChanged();
					countText.setText(whiteApps.size() + "");
					// TextHolder carries the removed package name; add posts a StringHolder with
					// the added one.
					EventBus.getDefault().post(new TextHolder(selectedApp.getPackageinfo()));
				}
			}
		}

		@Override
		public void add() {
			if (null != noWhiteAdapter && null != whiteAdapter) {
				if (!whiteApps.contains(selectedApp)) {
					// New service record; its id is whatever addWhiteList returns, and the
					// description text marks it as added from the whitelist page.
					WhiteListItem whiteListItem = new WhiteListItem();
					whiteListItem.setDescription("白名单页面添加");
					whiteListItem.setTimestamp(System.currentTimeMillis());
					whiteListItem.setType(204);
					whiteListItem.setPackageinfo(selectedApp.getPackageinfo());
					try {
						whiteListItem.setId(batteryService.addWhiteList(whiteListItem));
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					noWhiteApps.remove(selectedApp);
					whiteApps.add(selectedApp);
					noWhiteAdapter.notifyDataSetChanged();
					whiteAdapter.notifyDataSetChanged();
					// add is reached from mode 1, where the counter shows the candidate list, so
					// noWhiteApps' size is shown.
					countText.setText(noWhiteApps.size() + "");
					EventBus.getDefault().post(new StringHolder(whiteListItem.getPackageinfo()));
				}
			}
		}
	};

	// 给加入、删除白名单事件的应用赋值，即点击的应用
	public void setAPP(WhiteListItem item) {
		// Must run before the listener's add or delet, since both act only on selectedApp.
		selectedApp = item;
	}

	@Override
	public void onBackPressed() {
		// Mode 0 closes the screen and releases adapter drawings; mode 1 returns to the whitelist
		// view and restores its count and texts, matching the add button's mode 1 branch.
		if (mode == 0) {
			finish();
			if (noWhiteAdapter != null)
				noWhiteAdapter.clearnDraw();
			if (whiteAdapter != null)
				whiteAdapter.clearnDraw();
			whiteAdapter = null;
			noWhiteAdapter = null;
		} else if (mode == 1) {
			mode = 0;
			whiteListView.setVisibility(View.VISIBLE);
			noWhiteListView.setVisibility(View.GONE);
			countText.setText(whiteApps.size() + "");
			hintText.setText(R.string.debniiqst);
			titleText.setText(R.string.wlistwhitell);
		}
	}

	private WhiteListItem selectedApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.white_list);
		Intent intent = new Intent(this, BatteryRemoteService.class);
		// Binding completes asynchronously; the data load waits for onServiceConnected.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		installedApps = new ArrayList<WhiteListItem>();
		whiteApps = new ArrayList<WhiteListItem>();
		noWhiteApps = new ArrayList<WhiteListItem>();

		backIcon = (ImageView) findViewById(R.id.white_list_titleimg_back);
		BatteryUtils.setbackSvg(backIcon, AppIgnoreListActivity.this, R.xml.back_icon, 24);
		addIcon = (ImageView) findViewById(R.id.white_list_add_img);
		BatteryUtils.setbgSvg(addIcon, this, R.xml.add_icon, 24,
				AppIgnoreListActivity.this.getResources().getColor(R.color.whitesmoke));

		whiteListView = (ListView) findViewById(R.id.white_list);
		whiteListView.setVisibility(View.GONE);
		noWhiteListView = (ListView) findViewById(R.id.nowhite_list);
		noWhiteListView.setVisibility(View.GONE);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		BatteryUtils.setSvg((ImageView) findViewById(R.id.defult_white_list_image), this, R.xml.apk_icon, 24);
		titleText = (TextView) findViewById(R.id.white_list_titleimg_text);
		titleLayout = findViewById(R.id.white_list_title_layout);
		hintText = (TextView) findViewById(R.id.defult_white_list_image_text);
		addButton = findViewById(R.id.white_list_titleimg_add);
		addButton.setVisibility(View.GONE);
		countText = (TextView) findViewById(R.id.defult_white_list_image_count);
		selectedApp = new WhiteListItem();
		// LoadDataThread calls this again, and since it clears installedApps first the list holds
		// no duplicates.
		loadInstalledApps();

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the view and swaps the counter between the two list sizes.
				if (mode == 0) {
					mode = 1;
					noWhiteListView.setVisibility(View.VISIBLE);
					whiteListView.setVisibility(View.GONE);
					countText.setText(noWhiteApps.size() + "");
					hintText.setText(R.string.no_wsdhitelll);
					titleText.setText(R.string.wlistwhitell);
				} else if (mode == 1) {
					mode = 0;
					whiteListView.setVisibility(View.VISIBLE);
					noWhiteListView.setVisibility(View.GONE);
					countText.setText(whiteApps.size() + "");
					hintText.setText(R.string.debniiqst);
					titleText.setText(R.string.wlistwhitell);
				}
			}
		});
		// The title area acts as back, so its effect depends on mode.
		titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
		installedApps.clear();
		installedApps = null;
		whiteAdapter = null;
		if (whiteAppsFromService != null) {
			whiteAppsFromService.clear();
		}
		whiteAppsFromService = null;
		if (whiteApps != null) {
			whiteApps.clear();
		}
		whiteApps = null;
		noWhiteListView = null;
		if (noWhiteApps != null) {
			noWhiteApps.clear();
		}
		noWhiteApps = null;
	}

	/**
	 * Each installed package becomes an item whose type comes from getAppType: 1 system, 2 user,
	 * -1 if the lookup fails.
	 */
	private void loadInstalledApps() {
		PackageManager pm = getApplicationContext().getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		installedApps.clear();
		for (PackageInfo app : apps) {
			int type = -1;
			WhiteListItem item = new WhiteListItem();
			item.setPackageinfo(app.packageName);
			switch (getAppType(app.packageName)) {
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			default:
				type = -1;
				break;
			}
			item.setType(type);
			installedApps.add(item);
		}
	}

	/**
	 * Builds new items from the service records, keeping only the package name and recomputing
	 * type locally so sort can group them. On RemoteException whiteApps is left unchanged.
	 */
	private void loadWhiteList() {
		try {
			whiteAppsFromService = batteryService.findAllWhiteList();
		} catch (RemoteException e) {
			e.printStackTrace();
			return;
		}

		for (WhiteListItem item : whiteAppsFromService) {
			int type = -1;
			WhiteListItem item1 = new WhiteListItem();
			item1.setPackageinfo(item.getPackageinfo());
			switch (getAppType(item.getPackageinfo())) {
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			default:
				type = -1;
				break;
			}
			item1.setType(type);
			whiteApps.add(item1);
		}
	}

	// 1: 系统应用, 2: 用户应用, -1: 未找到
	private int getAppType(String pkgname) {
		int result = -1;
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(pkgname, 0);
			// A preinstalled app that has been updated carries FLAG_UPDATED_SYSTEM_APP and is
			// still counted as system (1).
			if (isSystemApp(info) || isSystemUpdateApp(info)) {
				return 1;
			} else {
				return 2;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isSystemApp(PackageInfo pInfo) {
		return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	public boolean isSystemUpdateApp(PackageInfo pInfo) {
		return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
	}

	/**
	 * Starts from every installed app and removes, by object, those whose name contains this app's
	 * package string, those whose uid is below 10000, and those already whitelisted. For example,
	 * uid 1000 is dropped, while uid 10123 stays unless its name matches a whiteApps entry.
	 */
	private void filterNoWhiteApps() {
		noWhiteApps.addAll(installedApps);
		for (WhiteListItem list : installedApps) {
			final String packageinfo = list.getPackageinfo();
			if (!TextUtils.isEmpty(packageinfo)) {
				if (packageinfo.contains("com.privira.battery")) {
					noWhiteApps.remove(list);
					continue;
				}
				int uid = PermissionUtils.getUidByPkg(AppIgnoreListActivity.this, packageinfo);
				// 系统进程的 uid 小于 10000
				if (uid < 10000) {
					noWhiteApps.remove(list);
					continue;
				}
			}
			for (WhiteListItem item : whiteApps) {
				if (list.getPackageinfo().equals(item.getPackageinfo())) {
					noWhiteApps.remove(list);
				}
			}
		}
	}

	/**
	 * Orders alphabetically through sortPackages, then regroups keeping that order: type -1 first,
	 * then user apps, then system apps. For example, Zeta(user), Alpha(system), Beta(user) becomes
	 * Beta, Zeta, Alpha. Items without a label are dropped because sortPackages leaves them out.
	 */
	public void sort(List<WhiteListItem> aps) {
		List<WhiteListItem> temp = new ArrayList<WhiteListItem>();
		List<WhiteListItem> systemApps = new ArrayList<WhiteListItem>();
		List<WhiteListItem> userApps = new ArrayList<WhiteListItem>();

		List<WhiteListItem> infos = sortPackages(aps);
		int count = infos.size();
		WhiteListItem info = null;
		for (int i = 0; i < count; i++) {
			info = infos.get(i);
			switch (info.getType()) {
			case 2:
				userApps.add(info);
				break;
			case 1:
				systemApps.add(info);
				break;
			default:
				temp.add(info);
			}
		}
		aps.clear();
		aps.addAll(temp);
		aps.addAll(userApps);
		aps.addAll(systemApps);
	}

	/**
	 * Keys are label plus package name, so two apps sharing a label stay distinct. The Collator
	 * orders them by the current locale's rules. If one package name appears twice, both keys are
	 * equal, so the map returns the later item for both.
	 */
	public List<WhiteListItem> sortPackages(List<WhiteListItem> packages) {
		final List<WhiteListItem> infoList = new ArrayList<WhiteListItem>();
		Map<String, WhiteListItem> mAppLabelList = new HashMap<String, WhiteListItem>();
		final List<String> infoName = new ArrayList<String>();
		for (int i = 0; i < packages.size(); i++) {
			if (!TextUtils.isEmpty(packages.get(i).getPackageinfo())) {
				final String name = BatteryUtils.getNameByPackage(this, packages.get(i).getPackageinfo());
				if (!TextUtils.isEmpty(name)) {
					String forSortName = name + packages.get(i).getPackageinfo();
					mAppLabelList.put(forSortName, packages.get(i));
					infoName.add(forSortName);
				}
			}
		}
		// Copied into an array because Arrays.sort with a Collator needs one.
		final String[] typeArray = new String[infoName.size()];
		for (int i = 0; i < infoName.size(); i++) {
			typeArray[i] = infoName.get(i);
		}
		Arrays.sort(typeArray, Collator.getInstance(getResources().getConfiguration().locale));
		for (int i = 0; i < typeArray.length; i++) {
			infoList.add(mAppLabelList.get(typeArray[i]));
		}
		return infoList;
	}
}
