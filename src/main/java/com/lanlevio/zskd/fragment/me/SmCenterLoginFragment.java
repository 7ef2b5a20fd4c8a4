/*
 * Collects a student number and name, sends them with the school code to the authLogin.m endpoint,
 * and on success stores the login in shared preferences and opens the guide page with four URLs
 * from the reply. Network calls run on LocalThread: UI code queues a Bundle carrying an ACTION
 * code, and the worker's threadProc calls getHunterData or loginSmartCenter. Each of those posts
 * the JSON reply, as a string, to LocalHandler 700 ms later. LocalHandler is built on the UI
 * thread and routes each message to handleGetUser or handleLoginSmartCenter, which update the
 * views. Each time the page becomes visible it clears the fields and reads title, school code and
 * logo URL from its arguments; if the app holds a token, it also fetches the job hunter record to
 * prefill the fields.
 */
package com.lanlevio.zskd.fragment.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyImageUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SmCenterLoginFragment extends BaseFragment{
	public String TAG = "SmCenterLoginFragment";
    View                mContentView = null;
    private EditText    edtSn           = null; 
    private EditText    edtName     = null;
    
    private String              title                             = null;
    /**
     * The school code from the "code" argument. It is sent as strSchoolCode and saved to
     * preferences when login succeeds.
     */
    private String              strCode              = null;
    private String              strUrl                              = null;
    private View                  btnLogin       = null;
    
    /**
     * The guide page is built on the first successful login and reused afterwards. Its arguments
     * are rewritten on every success.
     */
    private SmCenterGuideFragment mZHZXGuideFragment = null;
   
    private LocalThread         mThread        = null;
    private LocalHandler        mHandler       = null;

    private NetworkImageView networkImageView = null;
   
    /**
     * The last cdoItem received from getJobHunter, which is also handed to the application
     * controller.
     */
    private JSONObject          userData       = null;
    private ProgressDialog      mProgressDialog = null;
    
    /**
     * The tooltip block is made visible only by a login reply with NSTATE 3.
     */
    private View                mToolTip = null;
    private TextView            txtToolTip = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container , savedInstanceState);
    	// Marks this as a first-level page. The guide it opens gets z-index 2, so the guide's back
    	// button returns here through the page-2 path.
    	setZIndex(1);
    	// The handler is assigned right after the thread starts. The worker methods read mHandler
    	// only when they post a reply.
    	initService();
        //初始化Layout
        initContent(inflater);
        //初始化view
        initView();
        
        return mRootView;
    }
    
    public void initContent(LayoutInflater inflater){
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.smlogin, null);
        container.addView(mContentView);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        // Back here always uses the page-1 transition, unlike the guide page, which checks
		        // its z-index.
		        FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
            }
        });
    }
    
    public void initView(){
        networkImageView = (NetworkImageView)mContentView.findViewById(R.id.picture);
        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) networkImageView.getLayoutParams();
        // Same banner sizing as the guide page: 210 px high, with the width set to the screen's
        // pixel width below.
        lp.height = 210;
        lp.width = 600;
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        lp.width = width;
        networkImageView.setLayoutParams(lp);
        networkImageView.setDefaultImageResId(R.drawable.school_default);
        networkImageView.setErrorImageResId(R.drawable.school_default);
        
        edtSn           =  (EditText)mContentView.findViewById(R.id.edtSn);
        edtName         =  (EditText)mContentView.findViewById(R.id.edtName);
        
        btnLogin        =  mContentView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(viewOnClickListener);
        
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("登录中，请稍后");
        // The dialog is not cancelable, so it stays up until handleLoginSmartCenter dismisses it.
        // The click handler uses isShowing to block a second login while one is pending.
        mProgressDialog.setCancelable(false);
       
        mToolTip = mContentView.findViewById(R.id.toolTip);
        txtToolTip = (TextView)mContentView.findViewById(R.id.txtToolTip);   
    }
       
    public void initService(){
        mThread = new LocalThread();
        mThread.start();
        mHandler = new LocalHandler();
    }
     
    /**
     * Maps the codes from checkValidation to messages. Any other code leaves the toast text empty.
     */
    private void showErrorMsg(int nCode){
        String strMsg = "";
        switch(nCode){
            case 1:
                strMsg = "请填写学号";
                break;

            case 2:
                strMsg = "请填写姓名";
                break;
              
            default:
                break;
        
        }
        
        ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
    }
    
    /**
     * The number is checked first. An empty number gives 1 whatever the name; number "A123" with
     * an empty name gives 2; both filled gives 0. The text is not trimmed, so spaces count as
     * filled.
     */
    private int checkValidation(){
        int nCode = 0;//0代表 ok
        
        String strSn = edtSn.getText().toString();
        
        String strName = edtName.getText().toString();
        
        if(strSn.length() == 0){
            nCode = 1;
        }else if(strName.length() == 0){
            nCode = 2;
        }
        
        return nCode;
    
    }
    
    private int checkVerifyCode(){
        int nCode = 0;

    	String phoneNumber = "136xxxxxxxx";
        
        if(phoneNumber.length() == 0){
            nCode = 1;
        }
        
        return nCode;
    
    }
    
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
       
        // The fields are cleared every time the page shows, before any prefill from the job hunter
        // reply.
        if(edtSn.length() != 0){
            edtSn.setText("");      
        }
        if(edtName.length() != 0){
            edtName.setText("");
        }
       //刷新界面
         title = getArguments().getString("title");
         strCode = getArguments().getString("code");
         strUrl = getArguments().getString("url");
        setTitle("智慧就业中心");
        VolleyImageUtil.toGetHttpImage(networkImageView, strUrl);
        // The profile is fetched only when a token exists. Its reply fills the name and number
        // through handleGetUser.
        if (ApplicationController.getInstance().hasToken()){
            toGetJobHunter();
        }	        
    }

    @Override
    public void onFragmentHidden() {
       
    }
    
    /**
     * 发起智慧中心登录请求
     */
    public void toLoginSmartCenter(){
    	// Runs on the calling UI thread and only queues the request. The network call itself
    	// happens in loginSmartCenter on the worker.
    	Bundle  event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_LOGIN_SMART_CENTER);
        mThread.addEvent(event);
    }
    
    /**
     * 获取就业信息
     */
    public void toGetJobHunter(){
        Bundle  event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_GET_HUNTER);
        mThread.addEvent(event);
    }

    public void getHunterData(){
        // Runs on the worker thread. The reply JSON is passed as a string because a Bundle cannot
        // carry a JSONObject.
        String url =  ApplicationController.SERVER_URL + "/getJobHunter.m";
        
        JSONObject  jsonResult = VolleyUtil.getInstance().sendRequest(url);
       
        Bundle  retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString()); 

        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_HUNTER);
        msg.setData(retData);
        // sendMessageDelayed posts to the handler's UI thread, so handleGetUser runs there at
        // least 0.7 s later.
        mHandler.sendMessageDelayed(msg,700);//添加延迟0.7秒启动
    }
    
    /**
     *  向后台提交姓名、学号和学校编号进行登录
     */  
    public void loginSmartCenter(){
        String url =  ApplicationController.SERVER_URL + "/authLogin.m";
        HashMap<String, String>  mapParams = new HashMap<String, String>();
        // The field text is read on the worker thread, after the click handler has already checked
        // that both fields are non-empty.
        mapParams.put("strStudentName", edtName.getText().toString());//姓名
        mapParams.put("strCode", edtSn.getText().toString());//学号
        // strCode comes from the "code" argument read in onFragmentVisible, and it is null if that
        // method has not run.
        mapParams.put("strSchoolCode", strCode);//学校code 
        JSONObject  jsonResult = VolleyUtil.getInstance().sendRequest(url, mapParams);

        Bundle  retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_LOGIN_SMART_CENTER);
        msg.setData(retData);
        mHandler.sendMessageDelayed(msg,700);//添加延迟0.7秒启动
    }
    
    public void handleGetUser(Bundle retData){
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        
        // 0 is success, and the user record is also stored app-wide. 1 and 404 show the server's
        // RESULT_TEXT; every other value goes to the controller's generic data-error display.
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if(nState == 0){
            userData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
            ApplicationController.getInstance().setJobHunter(userData);
            
            if(userData.has("strUserName")){
                 String strUserName = JsonUtil.getString(userData, "strUserName");
                 edtName.setText(strUserName);//设置姓名
            }
            
            if(userData.has("strStudentCode")){
            	String  strStudentCode = JsonUtil.getString(userData, "strStudentCode");
            	// An empty student code leaves the field as it was, either cleared or typed by the
            	// user.
            	if(!strStudentCode.equals("")){
            		 edtSn.setText(strStudentCode);//设置学号
            	}
           }
        }else if(nState == 1 || nState==404){
            String  strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        }else{
            ApplicationController.showDataError(nState, getActivity());
        }
      
    }
    
    public void handleLoginSmartCenter(Bundle retData){
        // The dialog is dismissed first, so the spinner goes away on every outcome, success or
        // error.
        mProgressDialog.dismiss();
        mProgressDialog.setProgress(0);
        
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        // Both 0 and 1 count as success. The login flag, number, name, school code, school name
        // and logo URL are all saved before the guide opens.
        if(nState == 0||nState == 1){
        	Log.e(TAG, "loginOK");
            SharedPreferencesUtil.setSharePreferenceFlag(getActivity() , "loginOK");//标记已登录
            SharedPreferencesUtil.setSharePreferenceStuNumber(getActivity() , edtSn.getText().toString());//记录学号
            SharedPreferencesUtil.setSharePreferenceName(getActivity() , edtName.getText().toString());//记录姓名
            SharedPreferencesUtil.setSharePreferenceSchoolCode(getActivity(), strCode);//记录学校编号
            SharedPreferencesUtil.setSharePreferenceSchoolName(getActivity(), title);//记录学校名称
            SharedPreferencesUtil.setSharePreferenceSchoolLogo(getActivity(), strUrl);//记录学校url
           
            String strUrl0 = JsonUtil.getString(jsonResult, "strUrl0");
		    String strUrl1 = JsonUtil.getString(jsonResult, "strUrl1");
		    String strUrl2 = JsonUtil.getString(jsonResult, "strUrl2");
		    String strUrl3 = JsonUtil.getString(jsonResult, "strUrl3");
		    // Order matters because the guide reads index 2 for its check page and index 3 for its
		    // disposition page.
		    ArrayList<String> urlList = new ArrayList<String>();
		    urlList.add(strUrl0);
		    urlList.add(strUrl1);
		    urlList.add(strUrl2);
		    urlList.add(strUrl3);
		   
            // The guide is created and registered with the activity once. Later successes reuse it
            // and only overwrite its arguments.
            if(this.mZHZXGuideFragment == null){
                this.mZHZXGuideFragment = new SmCenterGuideFragment();
                this.mZHZXGuideFragment.setBackFragment(SmCenterLoginFragment.this);
                FragmentMainActivity.getInstance().addPage2Fragment(mZHZXGuideFragment);
                this.mZHZXGuideFragment.setArguments(new Bundle());
            }
            this.mZHZXGuideFragment.getArguments().putString("title", title);//传递标题
            this.mZHZXGuideFragment.getArguments().putString("url", strUrl);//传递logo地址
            this.mZHZXGuideFragment.getArguments().putStringArrayList("strUrl", urlList);//传递四个地址
            
            // With z-index 2, the guide's back button uses the page-2 back transition to return to
            // this page.
            this.mZHZXGuideFragment.setZIndex(2);
            //1.第一页切换二级页面的处理
            OnInfoClick(mZHZXGuideFragment, SmCenterLoginFragment.this);
        }else if(nState == 2){
            String strMsg = "未查询到该学生信息";
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        }else if(nState==3){
            String strMsg = "手机号匹配不上";
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            
            mToolTip.setVisibility(View.VISIBLE);
            // The tooltip text changes only when the reply carries strMobile; otherwise it keeps
            // its previous text.
            if(jsonResult.has("strMobile")){
                String  strMobile = JsonUtil.getString(jsonResult, "strMobile");
                txtToolTip.setText("您当前注册手机号和智慧中心预留("+strMobile+")不一致，请登录本校智慧就业中心修改后重试");
            }
            
        }else if(nState==404){
            String  strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        }else{
            ApplicationController.showDataError(nState, getActivity());
        }
        
        // Any result other than 3 hides a tooltip left from an earlier 3 reply, for example a 3
        // followed by a 0.
        if(nState!=3){
            if(mToolTip.getVisibility() == View.VISIBLE){
                mToolTip.setVisibility(View.GONE);
            }
        }
      
        
    }
    
    View.OnClickListener viewOnClickListener           = new  View.OnClickListener(){
        @Override
        public void  onClick(View v){
            switch(v.getId()){
                case R.id.btnLogin:{
                	//判断输入内容是否合规
                   int nCode = checkValidation();
                   if(nCode != 0){
                       showErrorMsg(nCode);
                       // The break leaves the switch, so no request is sent when validation fails.
                       break;
                   }
                   //判断登录过程
                   if(!mProgressDialog.isShowing()){
                       mProgressDialog.setProgress(0);
                       mProgressDialog.show();
                       toLoginSmartCenter();//启动登录
                  }
                }break;
          
                default:break;
            }
        }
    };
        
    
    @Override
    public void onResume() {
        super.onResume();
    	MobclickAgent.onPageStart(TAG);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(TAG);
    }

   
    /**
     * Constructed without a Looper on the UI thread, so it binds to that thread's looper and the
     * handle methods can safely update views.
     */
    class LocalHandler extends Handler {
        public static final int MSG_GET_HUNTER            = 1;
        public static final int MSG_LOGIN_SMART_CENTER    = 2;
       
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_GET_HUNTER: {
                    handleGetUser(msg.getData());
                }break;
           
                case MSG_LOGIN_SMART_CENTER:{
                	handleLoginSmartCenter(msg.getData());
                }break;
               
                default:break;
            }
           
            super.handleMessage(msg);
        }
    }

    
    /**
     * threadProc switches on the ACTION key of each queued Bundle. The codes match those set in
     * toGetJobHunter and toLoginSmartCenter, and unknown codes are ignored.
     */
    class  LocalThread extends ThreadExt{
        public static final int ACTION_GET_HUNTER            = 1;
        public static final int ACTION_LOGIN_SMART_CENTER    = 2;

        @Override
        public  void  threadProc(Bundle event){
            int  action = event.getInt("ACTION");
            switch(action){
                case ACTION_GET_HUNTER:{
                    getHunterData();
                }break;
              
                case ACTION_LOGIN_SMART_CENTER:{
                	loginSmartCenter();
                }break;
               

                default:break;
            }
        }
       
   }

}
