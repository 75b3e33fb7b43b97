package android.support.af.ia.request;

import android.content.Context;
import android.support.af.ia.core.ChannelManager;
import android.support.af.ia.util.AppInfoUtil;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form post of the install's base data: client, package, version, channel and launch counters.
 */
public class BasePostRequest extends StringRequest {

    protected final Context context;

    public BasePostRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.context = context;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", String.valueOf(ChannelManager.getClientID()));
        params.put("pkg", context.getPackageName());
        params.put("version", String.valueOf(AppInfoUtil.pkgVersion(context)));
        params.put("first_version", String.valueOf(ChannelManager.getFirstInstallVersion()));
        params.put("ch", ChannelManager.getCh());
        params.put("sub_ch", ChannelManager.getSubCh());
        params.put("first_launch_time", String.valueOf(ChannelManager.getFirstLaunchTime()));
        params.put("launch_number", String.valueOf(ChannelManager.getLaunchNumber()));
        return params;
    }
}
