/*
 * Shows the notifications gathered by NotificationMonitorService as a list, with a clear-all
 * button, a settings entry for picking apps to filter, and an ad slot. A broadcast with the
 * notification-complete action runs refreshNotifications, which compares the service's static
 * filteredNotifications with the last snapshot and rebuilds the list when they differ, then posts
 * a delayed handler message that decides whether clear-all shows. Ads are tried in the order of
 * adPriorityList: getPriorityAd starts at index 0, and each load failure raises adFailCount and
 * tries the next entry. init must run before the settings dialog can open, because it stores the
 * context and loads the app list on a background thread. onResume either asks the service for
 * notifications, when this app is an enabled notification listener, or shows a single settings
 * item.
 */
package com.privira.battery.activity.center;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.af.ia.core.AdPriorityManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.privira.battery.model.AppInfo;
import com.privira.battery.model.NotificationInfo;
import com.privira.battery.adapter.NotificationAdapter;
import com.privira.battery.R;
import com.privira.battery.service.NotificationMonitorService;
import com.privira.battery.util.config.ServerConfigHelper;
import com.privira.battery.util.AdConfigUtils;
import com.privira.battery.util.NativeAdBinder;
import com.privira.battery.util.PreferencesProvider;
import com.privira.battery.util.AdRequestFactory;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.dialog.NotificationSettingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>
 * 类描述:充电通知栏
 */
@SuppressLint("NewApi")
public class NotificationFragment extends Fragment implements NotificationSettingDialog.SortAppListener {
    /**
     * Set by init; getInstalledApp reads it, so init has to run before the app list can be built.
     */
    private Context context;
    private ImageView settingImage;
    private ListView notificationList;
    private NotificationAdapter notificationAdapter;
    /**
     * Snapshot from the last refresh that refreshNotifications compares against the service list;
     * it stays null until the first refresh.
     */
    private List<NotificationInfo> notifications;//获取的通知栏消息
    /**
     * Backing list of the adapter, so it is cleared and refilled rather than replaced; it holds
     * the notifications plus, at times, one ad holder item or one settings item at index 0.
     */
    private List<NotificationInfo> displayedNotifications;
    private View settingLayout;
    private View clearAllButton;
    private ImageView backIcon;

    //广播接收器 接收通知栏消息状态
    private NotificationReceiver receiver = new NotificationReceiver();

    //接收Service广播刷新通知栏UI
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; each broadcast with the registered action just
            // reruns the comparison against the service list.
            refreshNotifications();
        }

    }

    private FrameLayout admobLayout;
    private AdView bannerAdView;
    private RelativeLayout adContainer;

    /**
     * Ad source names tried in order ("admob", "admob_banner", "none"), indexed by adFailCount;
     * loadAdPriorityList falls back to a single "admob_banner" entry.
     */
    private List<String> adPriorityList;
    private List<AppInfo> installedApps;
    private List<AppInfo> filteredApps;
    private long lastAdLoadTime = 0;
    /**
     * Start time of the last native ad request, used to allow at most one native request per two
     * minutes.
     */
    private long lastNativeAdTime = 0;

    /**
     * Set by the init thread only when at least one app was found; the settings click does nothing
     * until then.
     */
    private boolean appsLoaded = false;

    /**
     * Built on the thread that creates the fragment, so messages sent from the scheduleUiRefresh
     * worker thread are handled where the views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // An empty list hides clear-all, but only while the activity is still alive.
                if (notifications.size() == 0) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        clearAllButton.setVisibility(View.GONE);
                    }
                } else {
                    // Clear-all shows if at least one non-null notification is clearable; any
                    // exception leaves the button as it was.
                    boolean isShow = false;

                    try {
                        for (int i = 0; i < notifications.size(); i++) {
                            if (notifications.get(i) != null) {
                                if (notifications.get(i).isClearable()) {
                                    isShow = true;
                                    break;
                                }
                            }
                        }

                        if (isShow)
                            clearAllButton.setVisibility(View.VISIBLE);
                        else
                            clearAllButton.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    private BackListener backListener;
    /**
     * Index into adPriorityList of the ad source to try next; reset to 0 by getPriorityAd.
     */
    private int adFailCount = 0;

    public interface BackListener {
        void goBack();
    }

    /**
     * 获取通知栏内容
     */
    private NotificationInfo toNotificationItem(StatusBarNotification sbn) {
        // Title and text come from the standard notification extras keys; the large icon is kept
        // when present, otherwise only the package name is stored. Any exception yields null,
        // which refreshNotifications skips.
        NotificationInfo notificationItem = null;
        try {
            notificationItem = new NotificationInfo();
            Bundle extras = sbn.getNotification().extras;
            notificationItem.setNotificationTitle(extras.getString("android.title"));
            notificationItem.setNotificationContent(String.valueOf(extras.getCharSequence("android.text")));
            Bitmap largeIcon = sbn.getNotification().extras.getParcelable("android.largeIcon");
            if (largeIcon != null) {
                notificationItem.setNotificationIcon(sbn.getNotification().extras.<Bitmap>getParcelable("android.largeIcon"));
            } else {
                notificationItem.setPackageName(sbn.getPackageName());
            }
            notificationItem.setIsClearable(sbn.isClearable());
            notificationItem.setPendingIntent(sbn.getNotification().contentIntent);
            notificationItem.setNotification(sbn);
        } catch (Exception e) {
            e.printStackTrace();
            notificationItem = null;
        }
        return notificationItem;
    }

    /**
     * Replaces whatever is in admobLayout with the newly filled native ad view and shows the
     * layout.
     */
    private void showNativeAd(UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getActivity()).inflate(R.layout.admob_swipe_native_ad, null);
        NativeAdBinder.populateUnifiedNativeAdView(nativeAd, adView);
        admobLayout.removeAllViews();
        admobLayout.addView(adView);
        admobLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the ad source at position n; an n past the end ends the chain quietly. Example: list
     * ["admob", "admob_banner"]: a failed native load raises adFailCount to 1 and the banner is
     * tried next. Unknown names do nothing.
     */
    private void loadAdAt(int n) {
        try {
            if(n >= adPriorityList.size())
                return;

            String id = "admob_banner";
            try{
                // If the lookup throws, the banner default set just above is used.
                id = adPriorityList.get(n);
            }catch(Exception e){

            }
            if("admob".equalsIgnoreCase(id)){
                // Throttle of 2 * 60 * 1000 = 120000 ms; the timestamp is taken when the request
                // starts, not when it succeeds.
                if(System.currentTimeMillis() - lastNativeAdTime > 2 * 60 * 1000) {
                    loadNativeAd();
                    lastNativeAdTime = System.currentTimeMillis();
                }
            }else if("admob_banner".equalsIgnoreCase(id)) {
                // The banner view is created and loaded only once; later calls that land here
                // while it exists do nothing.
                if (bannerAdView == null) {
                    initBannerAd();
                    loadBannerAd();
                }
            }else if("none".equalsIgnoreCase(id)){
                hideAdContainer();
            }
        }catch(Exception e){

        }
    }

    /**
     * A refresh is needed when the counts differ, or when any snapshot item's
     * StatusBarNotification is no longer in the service list; with an empty snapshot, any service
     * item is enough. Example: 3 old and 3 new where one was replaced fails the contains check, so
     * a rebuild runs.
     */
    private void refreshNotifications(){
        //通知刷新新数据
        boolean needRefresh = false;
        if(notifications != null && notifications.size() > 0){
            //以前通知不为空
            if(NotificationMonitorService.filteredNotifications.size() != notifications.size()){
                needRefresh = true;
            }else{
                for(int i = 0; i < notifications.size(); i++){
                    if(!NotificationMonitorService.filteredNotifications.contains(notifications.get(i).getNotification())){
                        needRefresh = true;
                        break;
                    }
                }
            }
        }else{
            //以前通知为空
            if(NotificationMonitorService.filteredNotifications.size() > 0){
                needRefresh = true;
            }
        }

        if(needRefresh) {
            notifications = new ArrayList<NotificationInfo>();
            NotificationInfo holder = null;
            // The loop keeps the last item carrying a Facebook ad and its index, so it can be put
            // back after the list is rebuilt.
            int facebookAdPos = 0;
            for(int i = 0; i < displayedNotifications.size(); i++){
                if(displayedNotifications.get(i).getFacebookAd() != null) {
                    holder = displayedNotifications.get(i);
                    facebookAdPos = i;
                }
            }
            displayedNotifications.clear();
            for (int i = 0; i < NotificationMonitorService.filteredNotifications.size(); i++) {
                NotificationInfo item = toNotificationItem(NotificationMonitorService.filteredNotifications.get(i));
                if (item != null) {
                    notifications.add(item);
                    displayedNotifications.add(item);
                }
            }
            // The ad goes back to its old index if that still fits, otherwise it is appended.
            // Example: ad at index 5 with 3 new notifications means it is added at index 3.
            if(holder != null){
                if(displayedNotifications.size() == 0 || facebookAdPos > displayedNotifications.size() - 1) {
                    displayedNotifications.add(holder);
                }else{
                    displayedNotifications.add(facebookAdPos, holder);
                }
            }
            notificationAdapter.notifyDataSetChanged();
            // Clear-all visibility is decided afterwards through the handler, from the new
            // snapshot.
            scheduleUiRefresh();
        }
    }

    private void hideAdContainer(){
        if(admobLayout != null)
            admobLayout.setVisibility(View.GONE);
    }

    /**
     * 加载admob原生广告
     */
    private void loadNativeAd() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The ad unit id is chosen by AdConfigUtils for the charging-monitor key.
        String adid = AdConfigUtils.getAdmobNativeRandomAdId("CHARGING_MONITOR");
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adid);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The ad may arrive after the screen closed, so nothing is shown then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (unifiedNativeAd == null)
                    return;

                try {
                    showNativeAd(unifiedNativeAd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the failure callback does anything: it moves the priority chain on to the next
        // source.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                adFailCount++;
                loadAdAt(adFailCount);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * admob banner
     */
    private void initBannerAd() {
        bannerAdView = new AdView(getActivity());
        bannerAdView.setAdSize(AdSize.O00000oO);
        // Ad unit id comes from server config, with an empty string as the default.
        String adid = ServerConfigHelper.getAdmobBannerAdId("CHARGING_MONITOR_NOTIFICATION", "");
        bannerAdView.setAdUnitId(adid);
        bannerAdView.setAdListener(new BannerAdListener());
    }

    private void loadBannerAd() {
        if (bannerAdView != null) {
            new AdRequest.Builder().build();

            AdRequest request = AdRequestFactory.getAdRequestBuilder().build();
            bannerAdView.loadAd(request);
        }
    }
    /**
     * Listener for the banner; success moves the banner into adContainer and failure moves the
     * priority chain on.
     */
    class BannerAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            adFailCount++;
            loadAdAt(adFailCount);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (bannerAdView != null) {
                if (admobLayout != null) {
                    // A loaded banner takes the place of any native ad shown before.
                    admobLayout.setVisibility(View.GONE);
                }
                bannerAdView.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                // Removing first keeps a repeated load from adding a view that already has a
                // parent, which addView rejects with an exception.
                adContainer.removeView(bannerAdView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Banner is pinned to the bottom center of adContainer.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(bannerAdView, layoutParams);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    }

    /**
     * Waits 50 ms on a new thread, then sends message 1 so the handler re-checks clear-all
     * visibility.
     */
    private void scheduleUiRefresh(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void loadAdPriorityList(){
        if(getActivity() == null){
            return;
        }
        try {
            // Exceptions leave the list unchanged, and the check below turns a null or empty
            // result into the banner default.
            adPriorityList = AdPriorityManager.getInstance().getPriorityList("CHARGING_MONITOR_NOTIFICATION", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(adPriorityList == null || adPriorityList.size() == 0){
            adPriorityList = new ArrayList<String>();
            adPriorityList.add("admob_banner");
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, and returns true if any of them belongs to this package; an empty
     * or missing setting gives false.
     */
    public static boolean isEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void animationSettingsIcon(){
        if(notificationAdapter != null){
            // The adapter's icon animation runs only while notification access is off; its
            // failures are ignored.
            if(!isEnabled(getActivity())){
                try{
                    notificationAdapter.iconAnimation();
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, so a repeat call after onDestroy is
     * absorbed here.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a new list of user-installed apps on each call, skipping this app and system apps
     * except one named package. Apps whose package name appears in the saved filter string (plain
     * substring match) are marked enabled, added to filteredApps and placed at the front.
     */
    public List<AppInfo> getInstalledApp() {
        installedApps = new ArrayList<>();
        filteredApps = new ArrayList<>();

        String filteApp = PreferencesProvider.getLocalSettingShared(context).
                getString("notification_filter_app", "");

        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo item = apps.get(i);
            if (context.getPackageName().equalsIgnoreCase(item.packageName) ||
                    (((item.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                            && !"com.tencent.mobileqq".equalsIgnoreCase(item.packageName))) {

            } else {
                AppInfo ai = new AppInfo();
                ai.label = (String) item.loadLabel(context.getPackageManager()).toString();
                ai.packageName = item.packageName;
                try {
                    // Icon loading failures of any kind leave the icon null instead of dropping
                    // the app.
                    ai.icon = item.loadIcon(context.getPackageManager());
                } catch (Throwable t) {
                    ai.icon = null;
                }
                if(filteApp.contains(item.packageName)){
                    ai.enabled = true;
                    filteredApps.add(ai);
                    installedApps.add(0, ai);
                }else {
                    installedApps.add(ai);
                }
            }
        }
        return installedApps;
    }

    /**
     * Restarts the ad chain from the first priority entry, and only when server config allows ads.
     */
    public void getPriorityAd() {
        if (ServerConfigHelper.isSlShowAd()) {
            adFailCount = 0;
            loadAdAt(adFailCount);
        }
    }

    public void init(Context context, BackListener mBackListener) {
        this.backListener = mBackListener;
        this.context = context;
        // The app scan can be slow, so it runs off the calling thread; appsLoaded tells the click
        // handler when the lists are ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                installedApps = getInstalledApp();
                if(installedApps != null && installedApps.size() > 0){
                    appsLoaded = true;
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privira.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        // Registered here so broadcasts keep arriving for the whole fragment lifetime, not only
        // while it is visible.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made anew on each view creation and handed to the new adapter below.
        displayedNotifications = new ArrayList<NotificationInfo>();

        View view = inflater.inflate(R.layout.fragment_chargingmonitor_notification, container, false);
        backIcon = (ImageView) view.findViewById(R.id.notify_back_icon);
        BatteryUtils.setbackSvg(backIcon, getActivity(), R.xml.back_icon, 24.0F);

        settingImage = (ImageView) view.findViewById(R.id.notify_setting_img);
        BatteryUtils.setbackSvg(settingImage, getActivity(), R.xml.notification_setting_icon, 18.0F);
        clearAllButton = view.findViewById(R.id.delete_all_btn);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment only sends the clear-all broadcast; it does not change its own
                // lists here.
                getActivity().sendBroadcast(new Intent("com.privira.battery.ACTION_DELETE_ALL_NOTIFICATION"));
            }
        });
        view.findViewById(R.id.notification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backListener != null)
                    backListener.goBack();
            }
        });

        settingLayout = view.findViewById(R.id.nogification_setting);
        // Hidden until notification access is granted; onResume shows it again once access is on.
        if (!isEnabled(getActivity())) {
            settingLayout.setVisibility(View.GONE);
        }

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the background app scan finishes are ignored.
                if(appsLoaded){
                    //需要弹出筛选应用列表
                    NotificationSettingDialog dialog = new NotificationSettingDialog(getActivity(), installedApps, filteredApps, NotificationFragment.this);
                    dialog.show();
                }
            }
        });

        notificationList = (ListView) view.findViewById(R.id.notificationList);
        notificationAdapter = new NotificationAdapter(getActivity(), displayedNotifications);
        notificationList.setAdapter(notificationAdapter);

        admobLayout = (FrameLayout) view.findViewById(R.id.layout_admob);
        adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);

        // Only the priority list is prepared here; ads start loading when getPriorityAd is called.
        loadAdPriorityList();
        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("QuichChargePage_Notification");
        // With notification access on, clear-all is recomputed from the current snapshot, a
        // leftover settings item at index 0 is removed, and the service is asked to list
        // notifications; its answer arrives through the receiver.
        if (isEnabled(getActivity())) {
            FlurryAgent.logEvent("充电消息通知-已打开授权展示");
            settingLayout.setVisibility(View.VISIBLE);

            boolean isClear = false;

            // notifications is still null before the first refresh, which counts as nothing to
            // clear.
            if (notifications == null || notifications.size() == 0) {
                isClear = false;
            } else {

                for (int i = 0; i < notifications.size(); i++) {
                    if (notifications.get(i).isClearable()) {
                        isClear = true;
                        break;
                    }
                }
            }

            if (isClear)
                clearAllButton.setVisibility(View.VISIBLE);
            else
                clearAllButton.setVisibility(View.GONE);

            if(displayedNotifications != null) {
                if (displayedNotifications.size() > 0) {
                    if (displayedNotifications.get(0).isSettings())
                        displayedNotifications.remove(0);
                }
            }

            notificationAdapter.notifyDataSetChanged();

            getActivity().sendBroadcast(new Intent("com.privira.battery.ACTION_LIST_NOTIFICATION"));
        } else {
            FlurryAgent.logEvent("充电消息通知-未打开授权展示");

            //增加设置Item
            NotificationInfo settingItem = new NotificationInfo();
            settingItem.setIsSettings(true);
            if(displayedNotifications.size() == 0) {
                displayedNotifications.add(0, settingItem);
                notificationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void sortApp() {
        //排序，选中的应用排在前面
        List<AppInfo> sortedApps = new ArrayList<AppInfo>();
        // Enabled apps are each inserted at index 0, which reverses their relative order; example:
        // A (on), B (on), C (off) becomes B, A, C.
        for(int i = 0; i < installedApps.size(); i++){
            if(installedApps.get(i).enabled){
                sortedApps.add(0, installedApps.get(i));
            }else{
                sortedApps.add(installedApps.get(i));
            }
        }
        installedApps = sortedApps;

        // Asks the service to list notifications again after the filter selection changed.
        getActivity().sendBroadcast(new Intent("com.privira.battery.ACTION_LIST_NOTIFICATION"));
    }
}
