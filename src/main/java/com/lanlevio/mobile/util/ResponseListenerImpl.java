/*
 * Keeps the last Volley response it receives so it can be read later through getResponse, which
 * returns null until onResponse has run.
 */
package com.lanlevio.mobile.util;

import com.android.volley.Response;
import com.android.volley.VolleyLog;

public class ResponseListenerImpl<JSONObject> implements Response.Listener<JSONObject>{

    private JSONObject response = null;
    @Override
    public void onResponse(JSONObject response) {
    	VolleyLog.v("Response:%n %s", response.toString());
    	this.response = response;
    }
    
    public JSONObject getResponse() {
		return response;
	}

}
