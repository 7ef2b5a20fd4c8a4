/*
 * Wraps one lazily created Volley queue and turns its asynchronous POST callbacks into a blocking
 * call that returns a JSONObject. It also builds the Cookie header, from the first Set-Cookie
 * header and from the logged-in user held by ApplicationController, and addSessionCookie writes
 * that header into outgoing requests. All callers share the cookie fields through getInstance, and
 * invalidCookie resets them. ApplicationController.onCreate must have run before the first
 * getInstance call, because the context is read from it.
 */
package com.lanlevio.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.zskd.ext.ICookieUtil;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.interfaze.ILoginService;
import com.lanlevio.zskd.service.ResumeService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil implements ICookieUtil{
	
    public static final String DEFAULT_TAG = "VolleyParttens";
    
    private static String TAG = "VolleyUtil";
 
    private static VolleyUtil mInstance = null;
    
    private static Context context = null;
 
    private String mCookies = "";
    private String mCookieToken = "";
    private String mCookieUser = "";
    
    public boolean bShowHttpLog = true;    
    private boolean bNotifyError = true;
 
    private RequestQueue mRequestQueue = null; 
    public ILoginService mLoginService = null;
    
    /**
     * Creates the instance and reads the application context only on the first call; later calls
     * return the same object.
     */
    public static VolleyUtil getInstance(){
    	if(mInstance == null) {
    		mInstance = new VolleyUtil();
    		context = ApplicationController.getInstance().getApplicationContext();
    	}
    	return mInstance;    	
    }
    
    public void registerLoginService (ILoginService loginService){
    	mLoginService = loginService;		
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
 
        return mRequestQueue;
    }
 
    public <T> void addToRequestQueue(Request<T> req, String strTag) {
    	if (strTag.length() != 0) {
    		req.setTag(strTag);
    	}
        addToRequestQueue(req);
    }

    /**
     * Every request added through either overload ends up tagged DEFAULT_TAG, so
     * cancelPendingRequests(DEFAULT_TAG) cancels all of them.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // 统一使用默认tag
        req.setTag(DEFAULT_TAG);
        getRequestQueue().add(req);
    }
 
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

	@Override
	public void checkSessionCookie(Map<String, String> headers) {
		// Captures the server session cookie only while mCookies is empty. Example:
		// "JSESSIONID=ab; Path=/" gives sessionToken "JSESSIONID=ab" and the trimmed rest
		// "Path=/", so mCookies becomes "JSESSIONID=ab;Path=/;". Without a semicolon, "a=b"
		// becomes "a=b;;".
		if (mCookies.length() == 0 && headers.containsKey("Set-Cookie")) {
            String rawCookies = headers.get("Set-Cookie");
            
            int semicolon = rawCookies.indexOf(";");
            String sessionToken = semicolon >= 0 ? rawCookies.substring(0, semicolon) : rawCookies;
            String sessionCookie = semicolon >= 0 ? rawCookies.substring(sessionToken.length() + 1) : "";
            sessionCookie = sessionCookie.trim();
 
            mCookies = sessionToken + ";" + sessionCookie + ";";
        }
        
        // Appends the user cookies once a user with a token exists and no token has been stored
        // yet. The bind cookie is added only when the per-user preference keyed by the user id
        // holds exactly "true".
        if (mCookieToken.length() == 0 && ApplicationController.getInstance().hasToken()) {
        	
        	JSONObject user = ApplicationController.getInstance().getUser_2();
        	String token = JsonUtil.getString(user, "strToken");
 
            if (token != null)
            	mCookieToken = token;
            
        	mCookieUser = JsonUtil.getString(user, "lUserId");        	
        	String cookieToken = "jobhuntertoken=" + mCookieToken;
        	String cookieUserId = "luserid=" + mCookieUser;
        	String cookieOS = "os=android";  
        	String cookieAppVersion = "appversion=" + VersionUtil.getVersionName(); 
        	
        	mCookies += cookieToken + ";" + cookieUserId + ";" + cookieOS + ";" + cookieAppVersion + ";";
        	
        	String strBind = SharedPreferencesUtil.getSharePreference(context, mCookieUser, "bind");        	
        	if (!StringUtil.isEmpty(strBind) && strBind.equals("true")){
        		String cookieBind = "bind=" + strBind;
        		mCookies += cookieBind + ";";
        	}  
        
        }
	}
	
	/**
	 * 处理cookie认证，附加Cookie与platform请求头
	 */
	@Override
	public void addSessionCookie(Map<String, String> headers) {
		// Rebuilds the cookie string before the Cookie header is set. The platform header is
		// written on every call, even when there are no cookies.
		checkSessionCookie(headers);
        
        if (mCookies.length() != 0) {
            headers.put("Cookie", mCookies);
        }
        
        headers.put("platform", "Andriod"); 	 		
	}
	
	/**
	 * Clearing all three fields makes the next checkSessionCookie take the session part from the
	 * next Set-Cookie header and reread the token from the current user.
	 */
	public void invalidCookie(){		
		mCookies = "";
		mCookieToken = "";
		mCookieUser = "";		
	}
	
	public JSONObject sendRequest(String url, HashMap<String, String> params, Handler handler, int msgId, boolean bVerify) {
		if (!bShowHttpLog) {
			String strParams = "";
			if (params != null) {
				strParams = params.toString();
			}
			Log.e(TAG, "post url:" + url + "\n params:" + strParams);
		}
		
		/**判断本地是否设定‘仅wifi’模式下更新	 */
		JSONObject jsonResult;
		// In wifi-only mode, any connection type other than 1 returns NSTATE 99999 at once without
		// sending. That is the same code a failed request gets.
		if(ApplicationController.netLimit == 1){
			int netTpye = NetUtil.getConnectedType(context);
			// 1 表示wifi连接
			if(1!=netTpye ){
				Log.w(TAG, "仅wifi模式下更新，type "+netTpye);
				jsonResult = new JSONObject();
				JsonUtil.put(jsonResult, "NSTATE", 99999);
				return jsonResult;
			}
		}
				
		JsonObjectRequest.setCookieUtil(this);
		
		JSONObject json = null;
		if (params != null) {
			json = new JSONObject(params);
		}
		
		ResponseListenerImpl<JSONObject> listener = new ResponseListenerImpl<JSONObject>(); 
		ErrorListenerImpl errorListener = new ErrorListenerImpl();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				url, json,
				listener, errorListener, params);
		
		// After queuing, the loop below blocks the calling thread, checking every 10 ms until
		// either listener holds a result. When a handler is given, it receives a message whose
		// what is msgId on each pass.
		addToRequestQueue(request);
	    
		// 轮询等待响应或错误
		while (listener.getResponse() == null && errorListener.getError() == null) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = msgId;
				handler.sendMessage(msg);
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		jsonResult = new JSONObject();
		// A response takes precedence over an error. NSTATE 6 shows a login-expired toast, but the
		// response is still returned unchanged.
		if (listener.getResponse() != null) {
			jsonResult = listener.getResponse();
			int errorCode = JsonUtil.getInt(jsonResult, "NSTATE");
			if (errorCode == 6) {
				 String msg = "用户未登录，或身份验证已过期，请重新发送请求";
	             ToastUtil.toShowMsg(msg);
	             Log.e(TAG, "post url:" + url + "\n 用户未登录");
			}
		}else {
			// A failed request yields NSTATE 99999 plus a strMsg that names the url.
			VolleyError error = errorListener.getError();
			try {				
				JsonUtil.put(jsonResult, "NSTATE", 99999);
				String msg = error.getMessage();
				jsonResult.put("strMsg", "网络请求超时，请稍后再试"  + " url:" + url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonResult;
	}
	
	public JSONObject sendRequest(String url, boolean bVerify) {
		return sendRequest(url, null, null, 0, bVerify);
	}
	
	public JSONObject sendRequest(String url) {
		return sendRequest(url, null, null, 0, true);
	}
	
	public JSONObject sendRequest(String url, HashMap<String, String> params, boolean bVerfiy) {
		return sendRequest(url, params, null, 0, bVerfiy);
	}
	
	/**
	 * 默认以 bVerify 为 true 发送请求
	 */
	public JSONObject sendRequest(String url, HashMap<String, String> params) {
		return sendRequest(url, params, null, 0, true);
	}


	public String getCookie(){
		return mCookies;
		
	}
	
	public String getUserCookie(){
		
		return "luserid=" + mCookieUser;
	}
	
	public String getTokenCookie(){
		
		return "jobhuntertoken=" + mCookieToken;
	}
	
	
	public String getTokenCookie2(){
		
		return mCookieToken;
	}
	
	/**
	 * When a token exists but no job hunter is cached, this fetches one synchronously through
	 * ResumeService and caches cdoItem only when NSTATE is 0.
	 */
	private void authFileter(){
		if (ApplicationController.getInstance().hasToken() && ApplicationController.getInstance().getJobHunter() == null) {
            ResumeService resumeService = new ResumeService();
            JSONObject jsonResult = resumeService.getJobHunter();
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                JSONObject jsonJobHunter = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
                ApplicationController.getInstance().setJobHunter(jsonJobHunter);
            }
        }
	}
}
