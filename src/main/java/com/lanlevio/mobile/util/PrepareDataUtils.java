/*
 * Logs in synchronously through VolleyUtil: reads credentials from a JSON object, posts them to
 * the server's login endpoint and reports success when the response's NSTATE is 0, handing the
 * response to saveData first. A missing "loginid" or "password" key raises JSONException, which is
 * logged and yields false.
 */
package com.lanlevio.mobile.util;

import android.util.Log;

import com.lanlevio.zskd.activity.ApplicationController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareDataUtils {

    private static final String TAG = "PreloginDataUtils";

    private  static  PrepareDataUtils mInstance = null;

    /**
     * Creates one shared instance on first use and returns it on later calls.
     */
    public  static PrepareDataUtils getInstance(){
        if (mInstance == null ){
            mInstance = new PrepareDataUtils();
        }
        return  mInstance;
    }

    public boolean doLogin(JSONObject jsonUser){
        boolean  bReturn = false;
        try {
            String loginId = jsonUser.getString("loginid");
            String password = jsonUser.getString("password");
            String strURL = ApplicationController.SERVER_URL + "/login.m";
            HashMap<String, String> params = new HashMap<String, String>();
            // The credentials are sent under the parameter names code and pwd, not under the JSON
            // key names they were read from.
            params.put("code", loginId);
            params.put("pwd", password);
            VolleyUtil.getInstance().invalidCookie();
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, params, false);
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            // Any NSTATE other than 0 returns false without calling saveData.
            if ( nState == 0){
                saveData(jsonResult);
                bReturn = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "method->doLogin error \n" + e.getMessage());
        }
        return  bReturn;
    }

    private  void  saveData(JSONObject jsonResult){

    }
}
