/*
 * Runs the launch screen: it fetches server-side app configuration, restores or creates the local
 * user, then opens FragmentMainActivity, forwarding any push-notification details from the
 * launching intent. Work is split between two threads. PreLoginHandler, created on the main
 * thread, turns delayed messages into events queued on PreLoginThread. That thread does the
 * network and database work and posts SHOW_MAIN back to the handler, so the next screen starts on
 * the main thread. The services, mUser and mHandler are shared by both threads, and
 * UpdateDialogListener calls back into toUpdateApp or cancelUpdate.
 */
package com.lanlevio.zskd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.DeviceUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.service.ConfigService;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.service.UserService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PreLoginActivity extends Activity {
    static  final String TAG = "PreLoginActivity";
    /**
     * Codes 1, 3 and 5 are handler message codes; 2 and 4 are ACTION values for events queued to
     * PreLoginThread, whose switch handles only those two.
     */
    static final int SHOW_MAIN = 1;
    static final int CHECK_LOCAL_AUTH = 2;
    static final int MSG_ON_WELCOME = 3;
    static final int GET_CONFIG_DATA = 4;
    static final int MSG_HANDLE_CONFIG = 5;

    private UserService mUserService = null;
    private ResumeService mResumeService = null;
    private PreLoginThread mThread = null;
    private Handler mHandler = null;
    /**
     * Written on PreLoginThread by checkLocalAuth and null until that check has run.
     */
    JSONObject mUser = null;
    Set<String> tags = new HashSet<String>();
    private ConfigService mConfigService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "oncreate..");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_login);
        initService();

        // Automatic activity tracking is turned off so that onPageStart and onPageEnd in onResume
        // and onPause record this screen under TAG.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig( this );
        AnalyticsConfig.enableEncrypt(true);

        // The config message is posted with no delay and this one after 500 ms, so GET_CONFIG_DATA
        // reaches the thread's queue before CHECK_LOCAL_AUTH.
        Message msg = new Message();
        msg.what = MSG_ON_WELCOME;
        mHandler.sendMessageDelayed(msg, 500);

        Message configMessage = new Message();
        configMessage.what = MSG_HANDLE_CONFIG;
        mHandler.sendMessageDelayed(configMessage, 0);

        // The same empty object resets the selected location for both the Position and CampusRecr
        // keys on every launch.
        JSONObject jsonSelecteLocation = new JSONObject();
        SchoolConfigSp.getInstance().setSelectedLocation("Position",jsonSelecteLocation);
        SchoolConfigSp.getInstance().setSelectedLocation("CampusRecr",jsonSelecteLocation);

        ToastUtilDialog.getInstance().inital();
    }

    public void initService() {
        mConfigService = new ConfigService();
        mResumeService = new ResumeService();
        mUserService = new UserService();
        // The thread starts before mHandler is assigned; that is fine because it only touches
        // mHandler from checkLocalAuth, which runs after an event the handler itself queues.
        mThread = new PreLoginThread();
        mThread.start();
        // Built on the main thread, so handleMessage runs there and showMain can start an
        // activity.
        mHandler = new PreLoginHandler();
    }

    public void showMain(Bundle data) { // 显示主界面，判断是否点击消息推送进入，若是则直接显示详情界面
        Log.i("LoginActivity", "免登陆..");
        Intent intent = new Intent();
        // getBoolean yields false when the key is absent.
        Boolean bShowGuide = data.getBoolean("bShowGuide");
        intent.putExtra("bShowGuide",bShowGuide);
        Intent dataIntent = getIntent(); // 判断是否由推送消息进入该Activity
        String  type = dataIntent.getStringExtra("type");
        // Without a type extra only bShowGuide is forwarded.
        if(type != null) {
            if(type.equals("consultDetail")) { // 资讯推送消息
                String URL = dataIntent.getStringExtra("URL");
                String strTitle = dataIntent.getStringExtra("strTitle");
                String strContent = dataIntent.getStringExtra("strContent");
                intent.putExtra("type", type);
                intent.putExtra("URL", URL);
                intent.putExtra("strTitle", strTitle);
                intent.putExtra("strContent", strContent);
            }else if(type.equals("infoDetail")||type.equals("inquiryDetail")) { // 求职信息或招聘信息推送
                String lId =dataIntent.getStringExtra("lId");
                intent.putExtra("type",type);
                intent.putExtra("lId",lId);
            }else{
                // Any other push type forwards just the type, with no further extras.
                intent.putExtra("type", type);
            }
        }
        intent.setClass(this, FragmentMainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // Finishing removes the launch screen from the back stack, so Back from the main screen
        // does not return here.
        this.finish();
    }

    /**
     * Runs on the main thread; the blocking request itself happens later in getConfigData on
     * PreLoginThread.
     */
    public void toGetConfigData() {
        Bundle event = new Bundle();
        event.putInt("ACTION", GET_CONFIG_DATA);
        mThread.addEvent(event);
    }

    public void getConfigData(){
        Log.e("PreLoginActivty","getConfigData");
        JSONObject jsonResult=new JSONObject();
        String loginURL = ApplicationController.SERVER_URL_SHARE_CLS;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strTransName", "getAppConfig");
        params.put("strServiceName", "ConfigService");

        // The response is returned synchronously, which is why this method is only reached through
        // PreLoginThread.
        jsonResult= VolleyUtil.getInstance().sendRequest(loginURL, params);
        // NSTATE 0 means success; any other state leaves all stored config untouched.
        int state = JsonUtil.getInt(jsonResult, "NSTATE");
        if (state == 0) {
            // Each of the five sections is saved only when the server's nVersion differs from the
            // stored one or none is stored. For example, stored "3" and server "4" updates, while
            // "4" and "4" skips. A section missing from the response is left as it is.
            if(jsonResult.has("PositionHotWords")) { // 职位热词
                JSONObject jsonPosition = JsonUtil.getJSONOBject(jsonResult, "PositionHotWords");
                String strVersion = JsonUtil.getString(jsonPosition, "nVersion");
                String strDbVersion = mConfigService.getConfigVersion("PositionHotWords");
                if (strDbVersion==null||!strDbVersion.equals(strVersion))
                    mConfigService.updateUserInfo(jsonPosition);
            }

            if(jsonResult.has("CampusRecrHotWords")) {
                JSONObject jsonCampuseRec = JsonUtil.getJSONOBject(jsonResult, "CampusRecrHotWords");
                String strVersion = JsonUtil.getString(jsonCampuseRec, "nVersion");
                String strDbVersion = mConfigService.getConfigVersion("CampusRecrHotWords");
                if (strDbVersion==null||!strDbVersion.equals(strVersion))
                    mConfigService.updateUserInfo(jsonCampuseRec);
            }

            if(jsonResult.has("EduType")) {
                JSONObject jsonEduType = JsonUtil.getJSONOBject(jsonResult, "EduType");
                String strVersion = JsonUtil.getString(jsonEduType, "nVersion");
                String strDbVersion = mConfigService.getConfigVersion("EduType");
                if (strDbVersion==null||!strDbVersion.equals(strVersion))
                    mConfigService.updateUserInfo(jsonEduType);
            }

            if(jsonResult.has("WorkExp")) {
                JSONObject jsonWorkExp = JsonUtil.getJSONOBject(jsonResult, "WorkExp");
                String strVersion = JsonUtil.getString(jsonWorkExp, "nVersion");
                String strDbVersion = mConfigService.getConfigVersion("WorkExp");
                if (strDbVersion==null||!strDbVersion.equals(strVersion))
                    mConfigService.updateUserInfo(jsonWorkExp);
            }
            if(jsonResult.has("WorkType")) {
                JSONObject jsonWorkType = JsonUtil.getJSONOBject(jsonResult, "WorkType");
                String strVersion = JsonUtil.getString(jsonWorkType, "nVersion");
                String strDbVersion = mConfigService.getConfigVersion("WorkType");
                if (strDbVersion==null||!strDbVersion.equals(strVersion))
                    mConfigService.updateUserInfo(jsonWorkType);
            }
        }
    }

    /**
     * Fired 500 ms after onCreate; queues the local login check on PreLoginThread.
     */
    public void onWelcome() {
        Bundle event = new Bundle();
        event.putInt("ACTION", CHECK_LOCAL_AUTH);
        mThread.addEvent(event);
    }
    // 取消更新后继续检查本地登录信息
    public void cancelUpdate(){
        Bundle event = new Bundle();
        event.putInt("ACTION", CHECK_LOCAL_AUTH);
        mThread.addEvent(event);
    }

    // 确认更新：交由友盟更新组件下载新版本
    public void toUpdateApp(){
        UmengUpdateAgent.forceUpdate(this);
    }

    /**
     * Besides returning the latest stored user, this makes it the application's current user; a
     * null result leads checkLocalAuth to create an anonymous user.
     */
    public JSONObject getLocalAuth() {
        JSONObject user = mUserService.getLatestUser();
        ApplicationController.getInstance().setUser(user);
        return user;
    }

    /**
     * Creates the anonymous user with lUserId "0" and a code made of the device id, a pipe and the
     * current time in milliseconds. It then reads that user back and makes it current.
     */
    public void initDeviceInfo() {
        String deviceId = DeviceUtil.getInstance().getDeviceId();
        String initTime = String.valueOf(System.currentTimeMillis());
        String token = deviceId + "|" + initTime;
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "strCode", token);
        JsonUtil.put(data, "lUserId", "0");
        mUserService.addUser(data);
        JSONObject user = mUserService.getUser("0");
        ApplicationController.getInstance().setUser(user);
    }

    /**
     * Worker whose threadProc receives each event bundle queued through addEvent.
     */
    class PreLoginThread extends ThreadExt {
        ConfigService configService = null;
        public PreLoginThread() {
            configService = new ConfigService();
        }

        @Override
        public void threadProc(Bundle event) {
            // An event without ACTION reads as 0 and matches no case.
            Integer action = event.getInt("ACTION");
            switch (action) {
                case CHECK_LOCAL_AUTH:
                    checkLocalAuth();
                    break;
                case GET_CONFIG_DATA:
                    PreLoginActivity.this.getConfigData();
                    break;
            }
        }

        /**
         * Queues the same CHECK_LOCAL_AUTH event as onWelcome and cancelUpdate.
         */
        public void checkUpdate(){
            Bundle event = new Bundle();
            event.putInt("ACTION", CHECK_LOCAL_AUTH);
            PreLoginActivity.this.mThread.addEvent(event);
        }

        public void checkLocalAuth() {
            // Read before getLocalAuth, so a first launch, where initDeviceInfo is about to add
            // the anonymous user, still counts as having no user and shows the guide.
            boolean bHasUser = mUserService.hasUser();
            Boolean bShowGuide = true;
            mUser = getLocalAuth();
            if (mUser == null) {
                initDeviceInfo();
            } else {
                String userId = JsonUtil.getString(mUser, "lUserId");//用户匿名不需要关心这个。
                // The anonymous user skips the job-hunter and binding lookups.
                if("0".equals(userId)){
                }else {
                    ApplicationController.getInstance().setUser(mUser);
                    JSONObject jsonResult = mResumeService.getJobHunter();
                    int nState = JsonUtil.getInt(jsonResult,"NSTATE");
                    // On success the job-hunter record is cached and the bind state is saved as
                    // bindCode in the LoginFragment preferences. On failure bindCode is cleared to
                    // an empty string.
                    if(nState == 0){
                        JSONObject jsonJobHunter = JsonUtil.getJSONOBject(jsonResult,"cdoItem");
                        ApplicationController.getInstance().setJobHunter(jsonJobHunter);
                        JSONObject jsonBind = mResumeService.getIsBind();
                        if(jsonBind!=null){
                            String strBindCode = JsonUtil.getString(jsonBind,"nBind");
                            SharedPreferencesUtil.setSharePreference(getApplicationContext(),
                                    "bindCode", strBindCode, "LoginFragment");
                        }
                    }else{
                        SharedPreferencesUtil.setSharePreference(getApplicationContext(),
                                "bindCode","","LoginFragment");
                    }
                }
            }

            // Posted through mHandler because showMain starts an activity and must run on the main
            // thread.
            Message msg = new Message();
            msg.what = SHOW_MAIN;
            Bundle data = new Bundle();
            // True only when no user was stored before this check began.
            data.putBoolean("bShowGuide", !bHasUser ? bShowGuide : false);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        Log.e(TAG, "onresume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    class PreLoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_WELCOME:
                    onWelcome();
                    break;
                case SHOW_MAIN:
                    showMain(msg.getData());
                    break;
                case MSG_HANDLE_CONFIG:
                    toGetConfigData();
                    break;
            }
            // Codes not matched above reach the base Handler, which does nothing with them.
            super.handleMessage(msg);
        }
    }

    /**
     * Only logs the response code of a JPush tag or alias request.
     */
    TagAliasCallback callback = new TagAliasCallback(){

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);
        }

    };
}
