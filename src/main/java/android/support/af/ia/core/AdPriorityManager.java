package android.support.af.ia.core;

import android.support.af.ia.e.PrefsHelper;
import android.support.af.ia.request.BasePostRequest;
import android.support.af.ia.util.DateUtil;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad source order per placement ("facebook", "admob", "admob_banner", "admob_interstitial",
 * "none"). The server's order is kept in prefs; a placement it gave none for uses the local order.
 */
public class AdPriorityManager {

    private static AdPriorityManager instance;

    private final Map<String, String[]> defaults = new HashMap<>();

    private AdPriorityManager() {
        defaults.put("SPLASH_PAGE", new String[]{"admob_interstitial", "facebook", "none"});
        defaults.put("MAIN_PAGE", new String[]{"facebook", "admob_banner", "none"});
        defaults.put("SAVE_RESULT", new String[]{"admob", "facebook", "admob_banner", "none"});
        defaults.put("CHARGING_MONITOR", new String[]{"admob_banner", "admob", "none"});
        defaults.put("CHARGING_MONITOR_NOTIFICATION", new String[]{"admob", "admob_banner", "none"});
        defaults.put("AUTO_SAVE", new String[]{"admob_banner", "admob", "none"});
        defaults.put("RESULT_INTERSTITIALAD", new String[]{"admob", "facebook", "none"});
        defaults.put("O_S", new String[]{"admob_banner", "none"});
    }

    public static synchronized AdPriorityManager getInstance() {
        if (instance == null) {
            instance = new AdPriorityManager();
        }
        return instance;
    }

    public void getAdPriorityData() {
        getAdPriorityData(false);
    }

    /**
     * Fetches the server's order once a day, or at once when forced after a channel change. A
     * failed request keeps what is stored.
     */
    public void getAdPriorityData(boolean force) {
        final PrefsHelper prefs = PrefsHelper.getManager(SdkCore.context);
        final int today = DateUtil.getTodayDayInYear();
        if (!force && prefs.getInt("used_day_priority", 0) == today) {
            return;
        }
        ChannelManager.getRequestQueue().add(new BasePostRequest(SdkCore.context, 1,
                "https://config.backend.example/biz20180703.aspx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("code") == 0) {
                                prefs.put("key_ad_priority", json.getJSONObject("priority").toString());
                                prefs.put("used_day_priority", today);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, null));
    }

    /**
     * A new list on each call, since callers insert into it. localOnly skips the server's order.
     * An unknown placement with no server order gives an empty list.
     */
    public List<String> getPriorityList(String placement, boolean localOnly) {
        List<String> list = new ArrayList<>();
        if (!localOnly) {
            try {
                String stored = PrefsHelper.getManager(SdkCore.context).getString("key_ad_priority", "{}");
                JSONArray array = new JSONObject(stored).optJSONArray(placement);
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (Exception e) {
            }
        }
        if (list.isEmpty() && defaults.containsKey(placement)) {
            list.addAll(Arrays.asList(defaults.get(placement)));
        }
        return list;
    }
}
