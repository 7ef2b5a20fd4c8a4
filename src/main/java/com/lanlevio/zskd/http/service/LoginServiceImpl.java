/*
 * Sends the MOBILE and PASSWORD values read from the given JSON as form parameters to SERVER_URL
 * plus /login.m through the shared VolleyUtil instance and returns its JSON reply.
 */
package com.lanlevio.zskd.http.service;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.interfaze.ILoginService;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginServiceImpl implements ILoginService {
	private static final String TAG="LoginService";
	@Override
	public JSONObject onLogin(JSONObject data){
		String mobile=JsonUtil.getString(data, "MOBILE");
		String password=JsonUtil.getString(data, "PASSWORD");
		JSONObject jsonResult = new JSONObject();
//    	访问网络，获取登录信息
		String loginURL=ApplicationController.SERVER_URL+"/login.m";
		HashMap<String ,String> params = new HashMap<String,String>();
		params.put("MOBILE", mobile);
		params.put("PASSWORD", password);
		// The empty object built above is discarded; callers receive exactly what sendRequest
		// returns.
		jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,params);
		return jsonResult;
	}
}
