// Stand-in for the app's modified Volley JsonObjectRequest: posts its params as the JSON body and passes headers through a shared ICookieUtil.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.zskd.ext.ICookieUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class JsonObjectRequest extends JsonRequest<JSONObject> {
    private static volatile ICookieUtil cookieUtil;
    private final Map<String, String> params;

    public static void setCookieUtil(ICookieUtil util) {
        cookieUtil = util;
    }

    /** The body is {@code body}, or {@code params} as a JSON object when body is null. */
    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, body != null ? body.toString() : params != null ? new JSONObject(params).toString() : null,
                listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        ICookieUtil util = cookieUtil;
        if (util != null) util.addSessionCookie(headers);
        return headers;
    }

    /** Hands the answer's headers to the cookie util, then reads the answer as UTF-8 JSON (not cached). */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        ICookieUtil util = cookieUtil;
        if (util != null && response.headers != null) util.checkSessionCookie(response.headers);
        try {
            // Always UTF-8 and no cache entry, unlike Volley, which takes the charset and cache
            // headers from the answer.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
