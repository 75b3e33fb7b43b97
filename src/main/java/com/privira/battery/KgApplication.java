/*
 * Application object for every process of the app: onCreate stores the instance behind
 * getInstance, starts SdkCore in each process, then runs setup chosen by the current process name,
 * one set for the main process and another for the ":base" process; any other name gets only
 * SdkCore. It also holds in-process state that screens share through getInstance: result and "out"
 * interstitial ads, each stamped with the time it was set, the last junk list, and saved
 * package-name lists. Both settings strings read here default to "0".
 */
package com.privira.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.af.ia.core.ChannelManager;
import android.support.af.ia.core.SdkCore;
import android.support.af.ia.e.PrefsHelper;
import android.support.v4.util.LongSparseArray;

import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.privira.battery.junk.JunkSectionItemNode;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.SettingChangeNotifier;
import com.privira.battery.util.ads.AdController;
import com.privira.battery.util.font.FontManager;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class KgApplication extends android.support.multidex.MultiDexApplication {

	/**
	 * Null until onCreate has run; each process has its own copy.
	 */
	private static KgApplication instance;

	private InterstitialAd admobInterstitial;
	private com.facebook.ads.InterstitialAd fbInterstitial;

	private InterstitialAd outAdmobInterstitial;
	private com.facebook.ads.InterstitialAd outFbInterstitial;
	public static boolean initialized;
	Activity screenSaverActivity = null;

	/**
	 * Keyed by the second the list was saved.
	 */
	private LongSparseArray<List<String>> savedPkgNames = new LongSparseArray<>();
	private long cacheScanTime = 0;
	private List<NativeAd> cacheItems = null;
	private long apkScanTime = 0;
	private List<NativeAd> apkItems = null;
	private long adScanTime = 0;
	private List<NativeAd> adItems = null;
	private long residuleScanTime = 0;
	private List<NativeAd> residuleItems = null;
	private long currentScanTime = 0;
	private NativeAd currentScanItem = null;
	private long lastResultInterstitialLoadTime = 0;
	private ArrayList<JunkSectionItemNode> junks = null;
	private long lastOutInterstitialTime = 0;

	private String findCurrentProcessName(Context context) {
		// Stays empty when no running process has our pid or the lookup throws, which makes both
		// process checks in onCreate fail.
		String currentProcessName = "";
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
				if (processInfo.pid == pid) {
					currentProcessName = processInfo.processName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return currentProcessName;

	}

	public static KgApplication getInstance() {
		return instance;
	}

	public static boolean showInstalledAppDetails(Context context, String packageName, int requestCode) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 9 the system details screen takes a package: URI; older releases need the
		// settings class and an extra whose key is "pkg" on API 8 and the longer name below that.
		if (apiLevel >= 9) { // 2.3 and above
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // below 2.3
			final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		// The context must be an Activity here; true comes back only when startActivity returned
		// without an exception, false when the context is null or finishing.
		if (context != null && !((Activity) context).isFinishing()) {
			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void addSavePkgNameList(List<String> pkgNames) {
		// Seconds, not milliseconds: two lists saved in the same second share one key and the
		// later replaces the earlier.
		long timestamp = System.currentTimeMillis() / 1000;
		savedPkgNames.put(timestamp, pkgNames);
	}

	public ArrayList<JunkSectionItemNode> getJunks() {
		return junks;
	}

	public double getLastPower() {
		// Stored as text under "last_power"; a missing value reads as 0.0, and a non-numeric one
		// makes parseDouble throw NumberFormatException.
		return Double.parseDouble(PreferencesProvider.getLocalStatShared(this).getString("last_power", "0"));
	}

	public long getLastResultInterstitialLoadTime() {
		return lastResultInterstitialLoadTime;
	}

	public InterstitialAd getResultAdmobInterstitial() {
		return admobInterstitial;
	}

	public com.facebook.ads.InterstitialAd getResultFbInterstitial() {
		return fbInterstitial;
	}

	public boolean isCelsiusLocal() {
		// "0" or no value means Celsius; any other stored value gives false.
		if(PreferencesProvider.getLocalSettingShared(this).getString("temperature_type", "0").equals("0")) {
			return true;
		}
		return false;
	}

	public boolean isCelsiusRemote() {
		// Same rule as isCelsiusLocal, read from the remote settings store.
		if(PreferencesProvider.getRemoteSettingShared(this).getString("temperature_type", "0").equals("0")) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs in every process, before the process-specific setup below.
		SdkCore.init(this, new SdkCore.ChannelCallback() {
			@Override
			public void onChannelChanged() {
				// LocalService sends these to the service process on EmptyMarker.
				PreferencesProvider.getLocalStatShared(KgApplication.this).edit().putString("channel", ChannelManager.getCh()).putString("sub_ch", ChannelManager.getSubCh())
						.putString("referrer", PrefsHelper.getManager(KgApplication.this).getString("key_referrer_20190225", "")).commit();
				de.greenrobot.event.EventBus.getDefault().post(new com.privira.battery.event.EmptyMarker());
			}
			@Override
			public void onServerParamRequested(boolean b) {

			}
		});
		if ("com.privira.battery".equals(findCurrentProcessName(this))) {
			new FlurryAgent.Builder().withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY");
			// first_launch_time is written only on the first start that finds it absent, so later
			// starts keep the earliest time.
			if (!PreferencesProvider.getLocalStatShared(this).contains("first_launch_time")) {
				PreferencesProvider.getLocalStatShared(this).edit()
						.putLong("first_launch_time", System.currentTimeMillis()).commit();
			}
			FontManager.init(getAssets(), "hb_icon.ttf");
		}
		if ("com.privira.battery:base".equals(findCurrentProcessName(this))) {
			if (!PreferencesProvider.getRemoteStatShared(this).contains("first_launch_time")) {
				PreferencesProvider.getRemoteStatShared(this).edit()
						.putLong("first_launch_time", System.currentTimeMillis()).commit();
			}
			// Ad and settings-change machinery starts only in the ":base" process.
			AdController.getInstance().init(this);
			SettingChangeNotifier.init(this);
		}

	}


	public void resetResultInterstitial() {
		this.admobInterstitial = null;
		this.fbInterstitial = null;
		this.lastResultInterstitialLoadTime = 0;
	}

	public void setFbInterstitialAd(com.facebook.ads.InterstitialAd fbInterstitialAd) {
		this.fbInterstitial = fbInterstitialAd;
		// Setting an ad stamps the time in milliseconds, readable through
		// getLastResultInterstitialLoadTime; resetResultInterstitial sets it back to 0.
		this.lastResultInterstitialLoadTime = System.currentTimeMillis();
	}

	public void setJunks(ArrayList<JunkSectionItemNode> junks) {
		this.junks = junks;
	}

	public void setOutAdmobInterstitial(InterstitialAd interstitialAd) {
		this.outAdmobInterstitial = interstitialAd;
		// Both out setters share one timestamp, so whichever ran last sets it.
		this.lastOutInterstitialTime = System.currentTimeMillis();
	}

	public void setOutFbInterstitialAd(com.facebook.ads.InterstitialAd fbInterstitialAd) {
		this.outFbInterstitial = fbInterstitialAd;
		this.lastOutInterstitialTime = System.currentTimeMillis();

	}

	public void setResultAdmobInterstitial(InterstitialAd interstitialAd) {
		this.admobInterstitial = interstitialAd;
		this.lastResultInterstitialLoadTime = System.currentTimeMillis();
	}

	public void setScreenSaverActivity(Activity activity) {
		this.screenSaverActivity = activity;
	}

}
