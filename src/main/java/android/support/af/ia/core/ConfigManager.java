package android.support.af.ia.core;

import android.support.af.ia.e.PrefsHelper;
import android.support.af.ia.request.BasePostRequest;
import android.support.af.ia.util.DateUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Asks the config server once a day; the outcome reaches the app through
 * ChannelCallback.onServerParamRequested.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private ConfigManager() {
        tryRefreshData(false);
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * force is true after a channel change and skips the once-a-day check. Only a reply records
     * the day, so a failed request is tried again at the next start.
     */
    public void tryRefreshData(boolean force) {
        final PrefsHelper prefs = PrefsHelper.getManager(SdkCore.context);
        final int today = DateUtil.getTodayDayInYear();
        if (!force && prefs.getInt("used_day_config", 0) == today) {
            return;
        }
        ChannelManager.getRequestQueue().add(new BasePostRequest(SdkCore.context, 1,
                "https://config.backend.example/biz20180703.aspx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        prefs.put("used_day_config", today);
                        notifyApp(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyApp(false);
                    }
                }));
    }

    private void notifyApp(boolean success) {
        if (SdkCore.channelCallback != null) {
            SdkCore.channelCallback.onServerParamRequested(success);
        }
    }
}
