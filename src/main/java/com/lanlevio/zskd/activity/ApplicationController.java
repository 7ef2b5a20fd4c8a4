/*
 * An Application subclass that holds process-wide state: server addresses, the wifi-only flag read
 * by VolleyUtil, the logged-in user and job-hunter JSON, and a shared list background. onCreate
 * stores the instance, so getInstance returns null until the framework has created the
 * application. The static showDataError helpers turn NSTATE result codes into dialog messages.
 * getDateByCondition turns a Chinese range label into a timestamp string.
 */
package com.lanlevio.zskd.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lanlevio.mobile.util.DeviceUtil;
import com.lanlevio.mobile.util.JPushUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.zskd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ApplicationController extends Application {
	public static String SERVER_URL = "http://mobile.campusapp.example";
	
	public static String FILE_SVR_URL = "http://file1.campusapp.example";
	
	public static String SERVER_URL_SHARE_CLS = "http://mobile.campusapp.example/mobile.n";	
	
	public final static String IMAGE_SAVE_FOLDER = Environment.getExternalStorageDirectory() +"/zskd/images";	
    
    public static String DOMAIN = "";
	
    /**
     * Read by VolleyUtil.sendRequest; a value of 1 makes requests return NSTATE 99999 unless the
     * connection type is wifi.
     */
    public static int netLimit = 0;		//0不限制连接类型，1只wifi下更新
        
    private static ApplicationController sInstance = null;
    
    private static StateListDrawable mDrawbleListBg = null;

    private static String mUserGXSJ = ""; 
    
    public static JSONObject jsonDefaultResume = null;
    
    public static final String MSG_ACTION = "com.lanlevio.zskd.ReceiverAction";
	
    private JSONObject mUser = null;	
	private JSONObject mJobHunter = null;
	
	static final String TAG = "ApplicationController";
		
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helper initialisation below, so getInstance already returns this
        // object while those helpers run.
        sInstance = this;
		   
        // 初始化提示     
        ToastUtil.inital();
        
        /**实例化默认美化界面 */
        initListBgDrawable();       
        
        DeviceUtil.getInstance().getDeviceId();
        /**极光推送初始化*/
        JPushUtil.getInstance().initJPushService();
    }
    
    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }
    
	public void setUser(JSONObject user) {		
		mUser = user;				
	}

	public JSONObject getUser_2() {		
		return mUser;				
	}
	
	public void setJobHunter(JSONObject jsonJobHunter) {		
		mJobHunter = jsonJobHunter;				
	}

	public JSONObject getJobHunter() {		
		return mJobHunter;				
	}

	/**
	 * 当前用户是否持有非空token
	 */
	public boolean hasToken() {
		// True only when a user is set and its strToken is non-null and non-empty; VolleyUtil
		// relies on this before adding the token cookies.
		boolean bFlag = false;
		if (mUser != null) {
			String strToken = JsonUtil.getString(mUser, "strToken");
			if (strToken != null && strToken.length() > 0) {
				bFlag = true;
			}
		}
		return bFlag;
	}	

	public String getUserId_2() {
		// Falls back to "0" when no user is set, unlike the getters below, which return null.
		return mUser == null ? "0" : JsonUtil.getString(mUser, "lUserId");
	}
	
	public String getSchoolName() {
		return mJobHunter == null ? null : JsonUtil.getString(mJobHunter, "strSchoolName");
	}
	
	public String getDeviceToken() {
		return mUser == null ? null : JsonUtil.getString(mUser, "SBDM");
	}
	
	public void initListBgDrawable() {
    	ColorDrawable bgColor = new ColorDrawable(getResources().getColor(R.color.transparent));
    	mDrawbleListBg = new StateListDrawable();
    	// Only the pressed state is mapped, to a transparent colour, so pressed items show no
    	// visible highlight.
    	mDrawbleListBg.addState(new int[] { android.R.attr.state_pressed }, bgColor);
    }
    
    public static StateListDrawable getStateListDrawable(){
    	return mDrawbleListBg;
    }
    
    /**检测网络是否连接*/
    public boolean getNetConnected(){
    	boolean bWifi = NetUtil.isWifiConnected(this.getApplicationContext());
    	boolean bMobileConnect = NetUtil.isMobileConnected(this.getApplicationContext());
    	return bWifi || bMobileConnect;
    }    
    
    /**broadcastRecevier 发送数据 */
    public void broadCastDbMsg(android.os.Bundle postData){
    	// Receivers registered for MSG_ACTION get the bundle under the "postData" extra.
    	Intent intent = new Intent(MSG_ACTION);  
		intent.putExtra("postData", postData);
		sendBroadcast(intent);
    }
    
    public static void exitSystem(){
	   android.os.Process.killProcess(android.os.Process.myPid());  
       System.exit(0);
    }
       
    public static void setUserGXSJ(String gxsj){
    	mUserGXSJ = gxsj;
    }
    
    public static String getUserGXSJ() {
    	// Turns a null stored through setUserGXSJ into an empty string.
    	if(mUserGXSJ==null)mUserGXSJ = "";
    	return mUserGXSJ;
	}
	
	public static void showDataError(Bundle data,Context context){
		int nState = data.getInt("NSTATE");
		
		showDataError(nState,context);
	}
	
	public static void showDataError(int nState){
		// Uses the main activity instance as the dialog context, so that activity must already
		// exist.
		showDataError(nState, FragmentMainActivity.getInstance());
	}
	
	public static void showDataError(int nState,Context context){
		// 99999 is the code VolleyUtil.sendRequest sets itself for a failed or wifi-blocked
		// request. Codes not listed here fall through to the same timeout message used for 99999
		// and 1.
		if(nState==99999){
			/**
			 * 无网络连接 
			 */
			Log.e(TAG, "无网络...");
			ToastUtilDialog.getInstance().toShowMsg("请求超时，请检查网络...", context);
		}else if(nState==1){
			ToastUtilDialog.getInstance().toShowMsg("请求超时，请检查网络...", context);
		}else if(nState==6){
			Log.e(TAG, "用户身份已失效...");
			ToastUtilDialog.getInstance().toShowMsg("用户身份已失效，请重新登录...", context);
		}else if(nState==-205){
			ToastUtilDialog.getInstance().toShowMsg("该手机号已被注册...", context);
		}else if(nState==-206){
			ToastUtilDialog.getInstance().toShowMsg("手机号不存在...", context);
		}else if(nState==-202){
			ToastUtilDialog.getInstance().toShowMsg("验证码异常...", context);
		}else if(nState==-203){
			ToastUtilDialog.getInstance().toShowMsg("验证码过期，请重新获取...", context);
		}else if(nState==-204){
			ToastUtilDialog.getInstance().toShowMsg("密码错误...", context);
		}else if(nState==500){
			ToastUtilDialog.getInstance().toShowMsg("服务器数据异常，请稍后尝试...", context);
		}else if(nState==-1){
			ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了...", context);
		}else if(nState==400){
			ToastUtilDialog.getInstance().toShowMsg("请求参数异常...", context);
		}else if(nState==-301){
			ToastUtilDialog.getInstance().toShowMsg("职位申请失败,邮件发送失败..", context);		
		}else if(nState==-302){
			ToastUtilDialog.getInstance().toShowMsg("职位申请失败，一周内不能重复申请...", context);		
		}
		else if(nState==-401){
			ToastUtilDialog.getInstance().toShowMsg("简历格式错误...", context);
		}else if(nState==-402){
			ToastUtilDialog.getInstance().toShowMsg("简历过大...", context);
		}else if(nState==-403){
			ToastUtilDialog.getInstance().toShowMsg("没有上传简历数据...", context);
		}else if(nState==-404){
			ToastUtilDialog.getInstance().toShowMsg("简历数据不存在...", context);
		}else if(nState==-301){
			ToastUtilDialog.getInstance().toShowMsg("简历投递失败...", context);
		}
		else{			
			ToastUtilDialog.getInstance().toShowMsg("请求超时，请检查网络...", context);	 
		}
	}

	public String getDateByCondition(String txt) {
		// txt must be non-null, since it is compared with equals.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Ranges count today as one of the days: "近三天" goes back 2 days, "近一周" 6 and "近一月" 29.
		// Example: on the 10th, "近三天" gives the 8th at 00:00:00.
		Calendar calendar = Calendar.getInstance();
		if (txt.equals("当天")||txt.equals("当前")) {
			// 当天/当前不偏移日期
		}else if(txt.equals("近三天")){
			calendar.add(Calendar.DATE, -2);

		}else if(txt.equals("近一周")){
			calendar.add(Calendar.DATE, -6);

		}else if(txt.equals("近一月")){
			calendar.add(Calendar.DATE, -29);

		}
		Date date = calendar.getTime();
		String strDate=sdf.format(date);
		// Only "当前" yields the end of today. Every other label, including unrecognised text that
		// leaves the date unchanged, yields the start of the day.
		if (txt.equals("当前")) {
			strDate+=" 23:59:59";
		}else{
			strDate+=" 00:00:00";
		}
		
		return strDate;
	}
}
