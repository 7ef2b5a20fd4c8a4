/*
 * Volley error callback that logs the message and keeps the last error for getError. It stays null
 * until a failure arrives.
 */
package com.lanlevio.mobile.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class ErrorListenerImpl implements Response.ErrorListener{
	private VolleyError error;
	public ErrorListenerImpl() {
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		VolleyLog.e("Error: ", error.getMessage());
		this.error = error;
	}
	public VolleyError getError(){
		return error;
	}
}
