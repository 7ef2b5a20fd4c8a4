// Stand-in for the session cookie hook of the app's extended Volley: JsonObjectRequest hands it its outgoing and incoming headers.
package com.android.volley.zskd.ext;

import java.util.Map;

public interface ICookieUtil {
    /** Reads the headers of an answer (e.g. Set-Cookie). */
    void checkSessionCookie(Map<String, String> headers);

    /** Adds the session headers (e.g. Cookie) to a request's headers. */
    void addSessionCookie(Map<String, String> headers);
}
