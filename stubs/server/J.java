// Stand-in for the app's backend server, which cannot be had: small JSON helpers (Android's org.json).
package server;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class J {
    private J() {}

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? "" : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** Envelope A success: NSTATE 0 plus the given fields. */
    static JSONObject ok(Object... kv) {
        JSONObject o = o("NSTATE", 0, "RESULT_TEXT", "", "strMsg", "");
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject err(int code, String text) {
        return o("NSTATE", code, "RESULT_TEXT", text, "strMsg", text);
    }

    /** Envelope B of /rest/v1: return{nCode,strText,strInfo}, response{...}, mirrored NSTATE and RESULT_TEXT. */
    static JSONObject rest(int code, String text, JSONObject response) {
        JSONObject o = o("return", o("nCode", code, "strText", text, "strInfo", code == 0 ? "" : text),
                "NSTATE", code, "RESULT_TEXT", text);
        if (response != null) put(o, "response", response);
        return o;
    }

    static String s(JSONObject o, String k) {
        Object v = o == null ? null : o.opt(k);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    static long l(JSONObject o, String k) {
        try {
            return Long.parseLong(s(o, k).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JSONObject copy(JSONObject o) {
        return parse(o.toString());
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    static JSONObject at(JSONArray a, int i) {
        return a == null ? null : a.optJSONObject(i);
    }
}
