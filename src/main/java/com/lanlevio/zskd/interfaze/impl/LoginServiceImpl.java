/*
 * Performs a login by copying MOBILE and PASSWORD from the given JSON into form parameters. It
 * sends them to "/login.m" under ApplicationController.SERVER_URL and returns the JSON the request
 * utility yields.
 */
package com.lanlevio.zskd.interfaze.impl;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.interfaze.ILoginService;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginServiceImpl implements ILoginService {
	
	private final static String TAG="LoginService";
	
	public JSONObject onLogin(JSONObject postData) {
		final String strMOBILE=JsonUtil.getString(postData, "MOBILE");
		final String strPASSWORD=JsonUtil.getString(postData, "PASSWORD");
		// This empty object is overwritten by the request result below, so callers get exactly
		// what sendRequest returns.
		JSONObject jsonRet=new JSONObject();
		String strURL=ApplicationController.SERVER_URL+"/login.m";
		
		HashMap<String,String> requestParams=new HashMap<String,String>();
		requestParams.put("MOBILE", strMOBILE);
		requestParams.put("PASSWORD", strPASSWORD);
		
		jsonRet=VolleyUtil.getInstance().sendRequest(strURL,requestParams);
		
		return jsonRet;
	}
}
