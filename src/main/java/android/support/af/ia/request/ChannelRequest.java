package android.support.af.ia.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/**
 * The base post plus the install referrer; rejudge marks a resend of a stored referrer.
 */
public class ChannelRequest extends BasePostRequest {

    private final String referrer;
    private final boolean rejudge;

    public ChannelRequest(Context context, String referrer, boolean rejudge, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
        this.referrer = referrer;
        this.rejudge = rejudge;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("referrer", referrer);
        params.put("rejudge", rejudge ? "1" : "0");
        return params;
    }
}
