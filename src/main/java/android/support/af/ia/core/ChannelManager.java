package android.support.af.ia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import android.support.af.ia.util.AppInfoUtil;
import android.support.af.ia.util.CryptoUtil;
import android.support.af.ia.util.DateUtil;
import android.support.af.ia.util.ProcessUtil;
import android.support.af.ia.request.BasePostRequest;
import android.support.af.ia.request.ChannelRequest;
import android.support.af.ia.e.ChannelData;
import android.support.af.ia.e.PrefsHelper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for channel attribution and launch and server-time bookkeeping. Each cached field
 * mirrors a PrefsHelper value, and zero or empty means "not loaded yet", so the getters reread the
 * stored value whenever a field still holds that sentinel.
 */
public class ChannelManager {
    
    /**
     * Built at class load with no Looper argument, so it binds to the looper of the thread that
     * first touches ChannelManager. The retries in postChannel run on that thread.
     */
    private static final Handler                 handler          = new Handler();
    private static       String                   channel          = "";
    private static       String                   subChannel       = "";
    private static       long                     firstLaunchTime  = 0;
    private static       long                     firstServerTime  = 0;
    private static       long                     lastServerTime   = 0;
    private static       int                      firstInstallVersion = 0;
    private static       long                     launchNumber     = 0;
    private static       long                     serverOffset     = 0;
    private static       String                   countryCode      = "";
    private static       Boolean                  basePosting      = null;
    
    private static RequestQueue requestQueue;
    private static ChannelReceiver channelReceiver;
    
    private static InstallReferrerClient   referrerClient;
    private static InstallReferrerStateListener referrerListener;
    private static int referrerAttempt;
    
    /**
     * Reloads channel and sub-channel from prefs when "update_ch_action" arrives, so the in-memory
     * copies follow what setCh/setSubCh stored in any process.
     */
    private static class ChannelReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_ch_action".equals(intent.getAction())) {
                loadChannelPrefs();
            }
        }
    }
    
    /**
     * Sends the referrer to the channel endpoint. The "key_is_posting_channel" pref acts as a
     * lock: a call made while one is in flight returns without sending. Both listeners clear it.
     * errorNum counts retries made so far.
     */
    private static void postChannel(final String referrer, final boolean rejudge, final int errorNum) {
        if (PrefsHelper.getManager(SdkCore.context).getBoolean("key_is_posting_channel", false)) {
            return;
        }
        PrefsHelper.getManager(SdkCore.context).put("key_is_posting_channel", true);
        final ChannelRequest request = new ChannelRequest(
                SdkCore.context,
                referrer,
                rejudge,
                1,
                "https://user.backend.example/biz20180703.aspx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            // The server timestamp is in seconds and stored values are in
                            // milliseconds, e.g. 1,000 becomes 1,000,000. First server time is
                            // written only once, and last server time only moves forward.
                            long time = json.getLong("timestamp");
                            if (time > 0) {
                                if (getFirstServerTime() == 0) {
                                    setFirstServerTime(time * 1000);
                                }
                                setLastServerTime(time * 1000);
                            }

                            int code = json.getInt("code");
                            // Only code 0 carries the encrypted "msg" payload. Other codes still
                            // update server time.
                            if (code == 0) {
                                ChannelData cd = parseChannelData(json);
                                String origCh = getCh();
                                String origSubCh = getSubCh();
                                // a channel whose MD5 matches this hash is ignored
                                if (!"b9cfa4908a3166afa335ac1c6b1b4fa7".equalsIgnoreCase(CryptoUtil.MD5Encode(cd.getChannel())) &&
                                        ((cd.getChannel() != null && !cd.getChannel().equals(origCh)) ||
                                        (cd.getSubCh() != null && !cd.getSubCh().equals(origSubCh)))) {
                                    // Both values are applied once either one differs.
                                    // setCh/setSubCh drop empty or "empty" values, so such a field
                                    // keeps its stored value.
                                    setCh(cd.getChannel());
                                    setSubCh(cd.getSubCh());
                                    // The callback is null when init was given none.
                                    if (SdkCore.channelCallback != null) {
                                        SdkCore.channelCallback.onChannelChanged();
                                    }
                                    SdkCore.updateOtherSDK();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even when parsing throws, so a malformed reply does not block
                            // later channel posts.
                            PrefsHelper.getManager(SdkCore.context).put("key_is_posting_channel", false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The lock is released before scheduling so the retry is not turned away
                        // by its own guard. errorNum 0, 1 and 2 each schedule a retry 5 seconds
                        // later, giving at most four attempts.
                        PrefsHelper.getManager(SdkCore.context).put("key_is_posting_channel", false);
                        if (errorNum < 3) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postChannel(referrer, rejudge, errorNum + 1);
                                }
                            }, 5000);
                        }
                    }
                }
        );
        getRequestQueue().add(request);
    }
    
    /**
     * Lazily creates one shared Volley queue, built from the application context.
     */
    static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueue.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(SdkCore.context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }
    
    static void runBasePost() {
        postBaseData();
    }
    
    /**
     * Base post, normally sent once a day. The "is_base_posting_data" pref stops overlapping
     * posts, and basePosting mirrors it in memory for onServiceRestart. "base_post_success" is
     * reset before sending, so an unfinished request leaves it false.
     */
    private static void postBaseData() {
        final PrefsHelper mgr = PrefsHelper.getManager(SdkCore.context);
        boolean isPosting = mgr.getBoolean("is_base_posting_data", false);
        if (!isPosting) {
            mgr.put("is_base_posting_data", true);
            basePosting = true;
            PrefsHelper.getManager(SdkCore.context).put("base_post_success", false);
            BasePostRequest request = new BasePostRequest(
                    SdkCore.context,
                    1,
                                    "https://user.backend.example/biz20180703.aspx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);

                                long time = json.getLong("timestamp");
                                if (time > 0) {
                                    if (getFirstServerTime() == 0) {
                                        setFirstServerTime(time * 1000);
                                    }
                                    setLastServerTime(time * 1000);
                                }

                                int code = json.getInt("code");
                                if (code == 0) {
                                    // Saving today's day-of-year stops onUserActive from posting
                                    // again on the same day.
                                    int curDay = DateUtil.getTodayDayInYear();
                                    PrefsHelper.getManager(SdkCore.context).put("used_day_base", curDay);
                                    PrefsHelper.getManager(SdkCore.context).put("base_post_success", true);
                                }
                                // A non-zero code clears the guard without recording the day, so
                                // the next onUserActive that day tries again.
                                mgr.put("is_base_posting_data", false);
                                basePosting = false;
                            } catch (Exception e) {
                                mgr.put("is_base_posting_data", false);
                                basePosting = false;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mgr.put("is_base_posting_data", false);
                            basePosting = false;
                        }
                    }
            );
            getRequestQueue().add(request);
        }
    }
    
    /**
     * "msg" is an encrypted JSON string holding "ch" and "sub_ch". A missing key throws
     * JSONException, which the response handler catches, leaving the channel unchanged.
     */
    private static ChannelData parseChannelData(JSONObject json) throws JSONException {
        String encryptData = json.getString("msg");
        String data = CryptoUtil.decrypt(encryptData);
        JSONObject jsonData = new JSONObject(data);
        String ch = jsonData.getString("ch");
        String sub_ch = jsonData.getString("sub_ch");
        ChannelData cd = new ChannelData();
        cd.setChannel(ch);
        cd.setSubCh(sub_ch);
        return cd;
    }

    /**
     * rejudge is true only when called from rejudgeChannelData. The first send after install
     * passes false.
     */
    private static void sendReferrer(String referrer, boolean rejudge) {
        postChannel(referrer, rejudge, 0);
    }


    static void retryReferrer(final int num) {
        fetchReferrer(num);
    }

    /**
     * Defaults when nothing is stored are "gp_new" for channel and "empty" for sub-channel.
     */
    private static void loadChannelPrefs() {
        channel = PrefsHelper.getManager(SdkCore.context).getString("key_channel", "gp_new");
        subChannel = PrefsHelper.getManager(SdkCore.context).getString("key_sub_channel", "empty");
    }

    /**
     * The offset is in seconds.
     */
    private static void saveOffset(long offset) {
        PrefsHelper.getManager(SdkCore.context).put("key_offset", offset);
        serverOffset = offset;
    }
    
    static void onReferrer(String referrer) {
        sendReferrer(referrer);
    }
    
    private static void sendReferrer(String referrer) {
        sendReferrer(referrer, false);
    }
    
    /**
     * Reads the install referrer once per install. num counts attempts, and at 3 the client
     * connection is ended with no further tries. Once the referrer pref key exists, even with an
     * empty value, later calls do nothing.
     */
    private static void fetchReferrer(final int num) {
        if (num >= 3) {
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
            return;
        }

        try {

            referrerAttempt = num;
            boolean isFetched = PrefsHelper.getManager(SdkCore.context).contains("key_referrer_20190225");
            if (!isFetched) {

                if (referrerClient == null) {
                    referrerClient = InstallReferrerClient.newBuilder(SdkCore.context).build();
                }

                if (referrerListener == null) {
                    referrerListener = new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int resultCode) {
                            switch (resultCode) {
                                // 0 is the install referrer OK response.
                                case 0:
                                    try {
                                        final String referrer = referrerClient.getInstallReferrer().getInstallReferrer();

                                        // Stored before sending, so the referrer is not fetched
                                        // again. The post runs on a separate thread after a
                                        // one-second pause.
                                        PrefsHelper.getManager(SdkCore.context).put("key_referrer_20190225", referrer);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SystemClock.sleep(1000);
                                                onReferrer(referrer);
                                            }
                                        }).start();
                                    } catch (Exception e) {
                                    }
                                    // The connection is ended after an OK result even when reading
                                    // the referrer threw.
                                    referrerClient.endConnection();
                                    break;
                                // Any other result code retries after 15 seconds.
                                default:
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            retryReferrer(referrerAttempt + 1);
                                        }
                                    }, 15 * 1000);
                                    break;
                            }
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryReferrer(referrerAttempt + 1);
                                }
                            }, 15 * 1000);
                        }
                    };
                }

                referrerClient.startConnection(referrerListener);
            }
        } catch (Exception e) {
        }
    }
    
    private static void fetchReferrerFirst() {
        fetchReferrer(0);
    }
    
    /**
     * Main process only. The base post is re-run when the last one is recorded as unsuccessful and
     * none is in flight in this process. basePosting is null when no post has started since the
     * process began. The stored guard is cleared first because a post from an earlier process may
     * have left it set.
     */
    public static void onServiceRestart() {
        final boolean isMainProcess = ProcessUtil.isMainProcess(SdkCore.context);
        if (isMainProcess && PrefsHelper.getManager(SdkCore.context).contains("base_post_success")) {
            boolean isBasePostSuccess = PrefsHelper.getManager(SdkCore.context).getBoolean("base_post_success", false);
            if (!isBasePostSuccess && (basePosting == null || !basePosting)) {
                PrefsHelper.getManager(SdkCore.context).put("is_base_posting_data", false);
                basePosting = false;
                onUserActive();
            }
        }
    }

    /**
     * The referrer is fetched only in the main process. The receiver is registered in every
     * process so each one picks up channel changes.
     */
    protected static void init() {
        getRequestQueue();
        final boolean isMainProcess = ProcessUtil.isMainProcess(SdkCore.context);
        if (isMainProcess) {
            PrefsHelper.getManager(SdkCore.context).put("key_is_posting_channel", false);
            fetchReferrerFirst();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("update_ch_action");
        channelReceiver = new ChannelReceiver();
        SdkCore.context.registerReceiver(channelReceiver, filter);
    }

    /**
     * First launch time and install version are recorded only while unset. The launch count goes
     * up on every call.
     */
    public static void onAppLaunch() {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(AppInfoUtil.pkgVersion(SdkCore.context));
        }
        
        setLaunchNumber(getLaunchNumber() + 1);
    }

    /**
     * The base post is started on a new thread whenever the stored day differs from today,
     * including the first run, when none is stored.
     */
    public static void onUserActive() {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(AppInfoUtil.pkgVersion(SdkCore.context));
        }

        int day = PrefsHelper.getManager(SdkCore.context).getInt("used_day_base", 0);
        int cd = DateUtil.getTodayDayInYear();

        if (day != cd) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runBasePost();
                }
            }).start();
        }
    }

    /**
     * Server times are stored in milliseconds, so with a first time of 1,000,000 and a last time
     * of 87,400,000 the interval is 86,400,000, exactly one day.
     */
    protected static void rejudgeChannelData() {
        int day = PrefsHelper.getManager(SdkCore.context).getInt("used_day_channel", 0);
        String referrer = PrefsHelper.getManager(SdkCore.context).getString("key_referrer_20190225", "");
        long interval = getLastServerTime() - getFirstServerTime();
        int dayInYear = DateUtil.getTodayDayInYear();
        long oneDay = 24 * 60 * 60 * 1000;

        // resend the stored referrer at most once a day, after a full day of server time has passed
        if (!TextUtils.isEmpty(referrer) && day != dayInYear && interval >= oneDay) {
            // The day is saved before sending, so a failed request is not repeated on the same
            // day.
            PrefsHelper.getManager(SdkCore.context).put("used_day_channel", DateUtil.getTodayDayInYear());
            sendReferrer(referrer, true);
        }
    }

    /**
     * A cached "empty" channel also triggers a reread from prefs. The default is "gp_new".
     */
    public static String getCh() {
        if (TextUtils.isEmpty(channel) || "empty".equals(channel)) {
            channel = PrefsHelper.getManager(SdkCore.context).getString("key_channel", "gp_new");
        }
        return channel;
    }

    public static String getSubCh() {
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = PrefsHelper.getManager(SdkCore.context).getString("key_sub_channel", "empty");
        }
        return subChannel;
    }

    /**
     * Fixed client id passed to TestManager.updateData.
     */
    public static int getClientID() {
        return 122;
    }
    
    /**
     * While the stored value is also 0, every call rereads prefs.
     */
    public static long getFirstLaunchTime() {
        if (firstLaunchTime == 0) {
            firstLaunchTime = PrefsHelper.getManager(SdkCore.context).getLong("key_firstLaunch_time", 0);
        }
        return firstLaunchTime;
    }
    
    public static int getFirstInstallVersion() {
        if (firstInstallVersion == 0) {
            firstInstallVersion = PrefsHelper.getManager(SdkCore.context).getInt("key_first_install_version", 0);
        }
        return firstInstallVersion;
    }
    
    public static long getFirstServerTime() {
        if (firstServerTime == 0) {
            firstServerTime = PrefsHelper.getManager(SdkCore.context).getLong("key_first_server_time", 0);
        }
        return firstServerTime;
    }
    
    public static long getLastServerTime() {
        if (lastServerTime == 0) {
            lastServerTime = PrefsHelper.getManager(SdkCore.context).getLong("key_last_server_time", 0);
        }
        return lastServerTime;
    }
    
    public static long getLaunchNumber() {
        if (launchNumber == 0) {
            launchNumber = PrefsHelper.getManager(SdkCore.context).getLong("key_launch_number", 0);
        }
        return launchNumber;
    }
    
    /**
     * Empty or "empty" in any case is rejected, so a response cannot clear the channel. The
     * broadcast is sent only when the in-memory value changes, and receivers then reload from
     * prefs.
     */
    protected static void setCh(String ch) {
        if (!TextUtils.isEmpty(ch) && !"empty".equalsIgnoreCase(ch)) {
            PrefsHelper.getManager(SdkCore.context).put("key_channel", ch);
            if (!ch.equals(channel)) {
                channel = ch;
                SdkCore.context.sendBroadcast(new Intent("update_ch_action"));
            }
        }
    }
    
    protected static void setSubCh(String sub_ch) {
        if (!TextUtils.isEmpty(sub_ch) && !"empty".equalsIgnoreCase(sub_ch)) {
            PrefsHelper.getManager(SdkCore.context).put("key_sub_channel", sub_ch);
            if (!sub_ch.equals(subChannel)) {
                subChannel = sub_ch;
                SdkCore.context.sendBroadcast(new Intent("update_ch_action"));
            }
        }
    }
    
    protected static void setFirstLaunchTime(long time) {
        if (time > 0) {
            PrefsHelper.getManager(SdkCore.context).put("key_firstLaunch_time", time);
            firstLaunchTime = time;
        }
    }
    
    protected static void setFirstInstallVersion(int version) {
        if (version > 0) {
            PrefsHelper.getManager(SdkCore.context).put("key_first_install_version", version);
            firstInstallVersion = version;
        }
    }
    
    protected static void setFirstServerTime(long time) {
        if (time > 0) {
            PrefsHelper.getManager(SdkCore.context).put("key_first_server_time", time);
            firstServerTime = time;
        }
    }
    
    /**
     * Only a later time is accepted, so last server time never moves back. The offset is device
     * time minus server time in seconds, e.g. device 1,005,000 ms against server 1,000,000 ms
     * gives 5.
     */
    protected static void setLastServerTime(long time) {
        if (time > getLastServerTime()) {
            PrefsHelper.getManager(SdkCore.context).put("key_last_server_time", time);
            lastServerTime = time;
            saveOffset((System.currentTimeMillis() - lastServerTime) / 1000);
        }
    }
    
    protected static void setLaunchNumber(long number) {
        if (number > 0) {
            PrefsHelper.getManager(SdkCore.context).put("key_launch_number", number);
            launchNumber = number;
        }
    }
    
    protected static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            PrefsHelper.getManager(SdkCore.context).put("key_country_code", countryCode);
            ChannelManager.countryCode = countryCode;
        }
    }
}
