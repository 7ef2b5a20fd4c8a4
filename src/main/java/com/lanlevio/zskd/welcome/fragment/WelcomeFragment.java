/*
 * Hosts three swipeable list pages (notices, job info, on-site recruitment) in a ViewPager that is
 * kept in step with a CustomRadioGroup footer, loading each page's data only when it is first
 * shown. A java.util.Timer posts to a UI handler, which starts three AsyncTasks that fetch each
 * page's newest server id; isVisibleNewTimer compares that id with the one saved in shared
 * preferences and badges the footer tab when it is larger. Tapping the smart-center view either
 * opens a login page or, once logged in, queues a request on LocalThread, whose JSON result
 * returns through LocalHandler to handleLoginSmartCenter. strSchoolName, read from the job-hunter
 * JSON, is shared by the requests and the preference keys, and the static isChangedSchool flag
 * makes the next onFragmentVisible reload everything for a new school.
 */
package com.lanlevio.zskd.welcome.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.PageAdapter;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.me.SmCenterFragment;
import com.lanlevio.zskd.fragment.me.SmCenterGuideFragment;
import com.lanlevio.zskd.fragment.me.SmCenterLoginFragment;
import com.lanlevio.zskd.info.fragment.HotCityFragment;
import com.lanlevio.zskd.widget.CustomRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements HotCityFragment.OnSelectedListener so that the city picker opened by
 * showHotCitySelcet reports its choice back through onHotCitySelected.
 */
public class WelcomeFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {
    public String TAG = "WelcomeFragment";
    /**
     * Footer labels. Their order must match the order the pages are added to mViewList, because
     * footer index i selects pager page i, and the badge code uses fixed indices 0, 1 and 2 for
     * notice, info and recruitment.
     */
    private String[] itemText = {"重要通知", "招聘信息", "现场招聘"};

	View mViewLoading = null;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	
	private CustomRadioGroup footer;
    private ViewPager viewpager = null;
    /**
     * Page views in pager order: notice, info, recruitment.
     */
    private List<View> mViewList = new ArrayList<>();
    private View pageNotice = null;
    private NoticePage noticePage = null;
    private View pageInfo = null;
    private InfoPage infoPage = null;
    private View pageRecruitment = null;
    private RecruitmentPage recruitmentPage = null;
    /**
     * Created in initService during onCreateView. A Handler built without a Looper binds to the
     * constructing thread, so its messages are handled on the UI thread.
     */
    private LocalHandler mHandler = null;
    
    private HotCityFragment mHotCityFragment = null;
    
    private View mViewSmCenter = null;
    private View mImgSmCenter = null;
    private SmCenterFragment mZHZXFragment = null;	
	
	/**
	 * Spinner shown while the smart-center login request runs. It is dismissed only in
	 * handleLoginSmartCenter.
	 */
	private ProgressDialog mProgressDialog = null;
	private SmCenterLoginFragment mZHZXLoginFragment = null;
	/**
	 * School name from the job-hunter JSON. It is sent as a request parameter and is part of each
	 * preference key. It stays null until checkSchoolConfig finds a job hunter.
	 */
	private String strSchoolName = null;
	private SmCenterGuideFragment mZHZXGuideFragment = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.info_detail, null);
		
		// Must run before initView, which may post MSG_HANDLE_DELAY to mHandler. Without this
		// order mHandler would still be null there.
		initService();
		initView();
		
		return mRootView;
	}
	
	/**
	 * Starts the worker thread that receives login events and creates the handler that receives
	 * their results.
	 */
	public void initService() {
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}
	
	/**
	 * Binds the smart-center view, builds the three pages and wires the pager to the footer. It
	 * reads the school config, then triggers a first data load and the polling timer, but only for
	 * a logged-in, bound user.
	 */
	public void initView() {

		mViewSmCenter = mRootView.findViewById(R.id.viewDesc);
		mImgSmCenter = mRootView.findViewById(R.id.viewCloseLetter);
		mViewSmCenter.setOnClickListener(onViewClickListener);
		
		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		setViewLoading(mViewLoading, R.id.header);
		
		noticePage = new NoticePage(getActivity(),this);
		Log.e(TAG, "notice page init");
		pageNotice = noticePage.init();
		
		infoPage = new InfoPage(getActivity(),this);
		pageInfo = infoPage.init();
		
		recruitmentPage = new RecruitmentPage(getActivity(),this);
		pageRecruitment = recruitmentPage.init();
		
		// This order defines the page indices (0, 1, 2) used by LocalHandler, onPageSelected and
		// onHotCitySelected.
		mViewList.add(pageNotice);
		mViewList.add(pageInfo);
		mViewList.add(pageRecruitment);
		
        footer = (CustomRadioGroup) mRootView.findViewById(R.id.blockCollection);
        for (int i = 0; i < itemText.length; i++) {
            footer.addItem(itemText[i]);
        }
        
        PageAdapter adapter = new PageAdapter(mViewList, getActivity());
        viewpager = (ViewPager) mRootView.findViewById(R.id.block4);

        MainBodyPageChangeListener pageChangeListener = new MainBodyPageChangeListener(footer);
        viewpager.setOnPageChangeListener(pageChangeListener);
        viewpager.setAdapter(adapter);
        // Syncs the footer with the pager's starting page, which is 0 on a fresh adapter.
        footer.setCheckedIndex(viewpager.getCurrentItem());
        // Together with MainBodyPageChangeListener this makes the link two-way: a footer tap moves
        // the pager, and a swipe moves the footer.
        footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged() {  // 选中按钮时跳转到相应分页
                viewpager.setCurrentItem(footer.getCheckedIndex());
            }
        });
        
		mProgressDialog = new ProgressDialog(this.getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("登录中，请稍后");
		// Not cancelable, so the user cannot close it while the request is still pending.
		mProgressDialog.setCancelable(false);
		// Sets strSchoolName before the data load and the timer below, since both send it to the
		// server.
		checkSchoolConfig();   //读取当前学校配置
		
		//已绑定时加载当前分页数据
		strBind = SharedPreferencesUtil.getSharePreference(getActivity().getApplicationContext(), "bindCode", "LoginFragment");
		if (ApplicationController.getInstance().hasToken()&&strBind.equals("1")) {
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			// A zero delay still goes through the message queue, so the current page loads on a
			// later loop pass, after onCreateView has returned.
			mHandler.sendMessageDelayed(message, 0);
		}
        // Does nothing unless the same token and bindCode "1" condition holds.
        startTimer();

	}
	
	/**
	 * When a job hunter is present, it stores it back, takes its school name and applies that
	 * school's cached config. With no job hunter, strSchoolName keeps its previous value.
	 */
	private void checkSchoolConfig(){
		JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
		if(jsonJobHunter != null){
			ApplicationController.getInstance().setJobHunter(jsonJobHunter);
			strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
			JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
			if(jsonSchool != null){
				setSchoolConfig(jsonSchool);
			}			
		}
	}
	
	/**
	 * Only ever makes the smart-center image visible, never hides it; onFragmentVisible hides it
	 * first when the school changes. The match needs commas on both sides: ",a,jygl," matches, but
	 * "jygl" alone does not.
	 */
	private void setSchoolConfig(JSONObject jsonSchool){
		if(jsonSchool.has("strService") && JsonUtil.getString(jsonSchool, "strService").contains(",jygl,"))
			mImgSmCenter.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Delegates to the notice page, creating one if initView has not yet run.
	 */
	public void showDetailById(String lId){
		if(noticePage == null) noticePage = new NoticePage(getActivity(),this);
		noticePage.showDetailById(lId);
	}
	
    @Override
    public void onFragmentHidden() {
    	super.onFragmentHidden();
    	Log.e(TAG,"onFragmentHidden");
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	Log.e(TAG,"onHiddenChanged");
    	if(this.isVisible()==false){
    		Log.e(TAG,"false");
    	}else{
    		Log.e(TAG,"true");
    	}
    	
    }	
    
    /**
     * The timer restart is a no-op if it is already running. If the school changed, it reloads
     * config and the data of all three pages. Otherwise it lazily loads only the current page, and
     * unlike initView this path does not check the token or the bind flag.
     */
    @Override
    public void onFragmentVisible() {
    	super.onFragmentVisible();
    	Log.e(TAG,"onFragmentVisible");
    	startTimer();
    	
    	if(strSchoolName ==null){
    		checkSchoolConfig();
    	}
    	
    	// The static flag is set through setChangedSchool and cleared below once it has been
    	// handled. Being static, it is shared by every instance.
    	if(getIsChangedSchool()==true){
    		JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
    		if(jsonJobHunter == null){
    			ToastUtil.toShowMsg("请重新登录");
    			
    		}else{
    			ApplicationController.getInstance().setJobHunter(jsonJobHunter);
    			strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
    			
    			resetChangSchool();

    			// Reset before applying the new school's config, because setSchoolConfig can only
    			// turn the image on.
    			mImgSmCenter.setVisibility(View.GONE);    			
    			JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
    			if(jsonSchool != null){
    				setSchoolConfig(jsonSchool);
    			}
    			//刷新
    			if(noticePage != null){
    				noticePage.setBannerTypeNone();
    				noticePage.setIsBannerHide();
    				noticePage.getDataList();
    			}
    			if(infoPage!= null){
    				infoPage.getDataList();
    			}
    			if(recruitmentPage!=null){
    				recruitmentPage.getDataList();
    			}        			
    		}
    		
    	}else{
    		//加载当前分页数据
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			mHandler.sendMessageDelayed(message, 0);
    	}
    }
    
    /**
     * Static, so a change flagged while this fragment is hidden is seen on its next
     * onFragmentVisible.
     */
    private static boolean isChangedSchool = false;
    public static boolean getIsChangedSchool(){
    	return isChangedSchool;
    }
    public static void setChangedSchool(){
    	isChangedSchool = true;
    }
    public static void resetChangSchool(){
    	isChangedSchool = false;
    }
    /**
     * Creates and registers the city picker once, then reuses it. Each call overwrites the "type"
     * argument before the picker is shown.
     */
    public void showHotCitySelcet(String strInfoType) {
        if (mHotCityFragment == null) {
        	mHotCityFragment = new HotCityFragment();
        	mHotCityFragment.setBackFragment(this);
        	mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
            mHotCityFragment.setArguments(new Bundle());
        }
      
        mHotCityFragment.setZIndex(1);
        mHotCityFragment.getArguments().putString("type", strInfoType);

        this.OnInfoClick(mHotCityFragment, this);
    }
    
    /**
     * 城市选择回调
     */
	@Override
	public void onHotCitySelected(String strInfoType, JSONObject location) {
		int intCurrentItem;
		if (viewpager != null) {
			intCurrentItem = viewpager.getCurrentItem();
			if (intCurrentItem == 1) { //招聘信息
				infoPage.onHotCitySelected(location);
			} else if (intCurrentItem == 2) { //现场招聘
				recruitmentPage.onHotCitySelected(location);
			}
		}
	}
	
    /**
     * If the stored flag is "loginOK", it logs in directly with the saved credentials. Otherwise
     * it opens the login page with the school name, code and logo, which happens only when
     * strSchoolName is non-empty.
     */
    public void showWisdom() {
		String flag = SharedPreferencesUtil.getSharePreferenceFlag(getActivity());
		if(flag.equals("loginOK")){
			// While the dialog is showing a request is pending, so a second tap sends nothing
			// more.
			if(!mProgressDialog.isShowing()){
	        	mProgressDialog.setProgress(0);
				mProgressDialog.show();
				toLoginSmartCenter();
			}
		    
		}else{
			if(strSchoolName !=null &&(!strSchoolName.equals(""))){
				JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
				String strSchoolCode = JsonUtil.getString(jsonSchool, "strSchoolCode");
				String strLogoBig = JsonUtil.getString(jsonSchool, "strLogoBig");
				
		   		// The login fragment is created and registered once. Later calls only refresh its
		   		// arguments.
		   		if (mZHZXLoginFragment == null) {
		   			mZHZXLoginFragment = new SmCenterLoginFragment();
		   			mZHZXLoginFragment.setBackFragment(this);
		            FragmentMainActivity.getInstance().addPage2Fragment(mZHZXLoginFragment);
		            mZHZXLoginFragment.setArguments(new Bundle());
		        }
	   		mZHZXLoginFragment.getArguments().putString("title", strSchoolName);
	   		mZHZXLoginFragment.getArguments().putString("code", strSchoolCode);
	   		mZHZXLoginFragment.getArguments().putString("url", strLogoBig);
	   		this.OnInfoClick(mZHZXLoginFragment, WelcomeFragment.this);
			}

		}
    }
	/**
	 * Hands an event bundle to mThread, whose threadProc dispatches on its "ACTION" value to
	 * loginSmartCenter.
	 */
	public void toLoginSmartCenter() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_LOGIN_SMART_CENTER);
		mThread.addEvent(event);
	}	
	@SuppressWarnings("unchecked")
	public void loginSmartCenter() {
		String url = ApplicationController.SERVER_URL + "/authLogin.m";
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("strStudentName", SharedPreferencesUtil.getSharePreferenceName(getActivity()));
		mapParams.put("strCode", SharedPreferencesUtil.getSharePreferenceStuNumber(getActivity()));
		mapParams.put("strSchoolCode", SharedPreferencesUtil.getSharePreferenceSchoolCode(getActivity()));		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, mapParams);
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_LOGIN_SMART_CENTER);
		msg.setData(retData);
		mHandler.sendMessageDelayed(msg, 700);
	}
	
	/**
	 * The dialog is dismissed first, whatever the outcome. NSTATE 0 or 1 opens the guide page with
	 * four URLs, 2 means no such student, 3 means the phone number does not match, and 404 shows
	 * the server's RESULT_TEXT. Any other value goes to showDataError.
	 */
	public void handleLoginSmartCenter(Bundle retData) {
		mProgressDialog.dismiss();
    	mProgressDialog.setProgress(0);
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");

		if (nState == 0||nState == 1) { //登录成功
			Log.e(TAG, "loginOK");
			String strUrl0 = JsonUtil.getString(jsonResult, "strUrl0");
			String strUrl1 = JsonUtil.getString(jsonResult, "strUrl1");
			String strUrl2 = JsonUtil.getString(jsonResult, "strUrl2");
			String strUrl3 = JsonUtil.getString(jsonResult, "strUrl3");
			// The list always holds exactly four entries in the order strUrl0 to strUrl3, whatever
			// values JsonUtil returns for them.
			ArrayList<String> urlList = new ArrayList<String>();
			urlList.add(strUrl0);
			urlList.add(strUrl1);
			urlList.add(strUrl2);
			urlList.add(strUrl3);
	
		   		if (mZHZXGuideFragment == null) {
		   			mZHZXGuideFragment = new SmCenterGuideFragment();
		   			mZHZXGuideFragment.setBackFragment(this);
		            FragmentMainActivity.getInstance().addPage2Fragment(mZHZXGuideFragment);
		            mZHZXGuideFragment.setArguments(new Bundle());
		        }
		   		mZHZXGuideFragment.setZIndex(1);
		   		mZHZXGuideFragment.getArguments().putString("title", SharedPreferencesUtil.getSharePreferenceSchoolName(getActivity()));
		   		mZHZXGuideFragment.getArguments().putString("url", SharedPreferencesUtil.getSharePreferenceSchoolLogo(getActivity()));
		   		mZHZXGuideFragment.getArguments().putStringArrayList("strUrl", urlList);
		   		this.OnInfoClick(mZHZXGuideFragment, WelcomeFragment.this);
		}else if(nState == 2){
			String strMsg = "未查询到该学生信息";
			ToastUtil.toShowMsg(strMsg);
		}else if(nState == 3){
			String strMsg = "手机号匹配不上";
			ToastUtil.toShowMsg(strMsg);	
		}else if(nState == 404) {
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtil.toShowMsg(strMsg);
		}else {
			ApplicationController.showDataError(nState);
		}
	}
	
	/**
	 * Created when the fragment is constructed and bound to that thread. It receives what=1 from
	 * WelcomeTask, which runs on the Timer's own thread, and starts the three id-fetch tasks from
	 * here rather than from the timer thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new GetNoticeMaxIdTask().execute();
				new GetInfoMaxIdTask().execute();
				new GetRecruitmentMaxIdTask().execute();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Both are null when polling is stopped. startTimer and stopTimer keep them set or cleared
	 * together.
	 */
	private TimerTask task = null;
	private Timer timer = null;
	
	private String strBind = null;
	/**
	 * Re-reads bindCode on each call. It schedules only for a logged-in user with bindCode "1",
	 * and only when no timer exists, so the calls from initView, onFragmentVisible and onResume
	 * never stack timers. The first poll comes after 2000 ms, then every 180000 ms (3 minutes).
	 */
	public void startTimer(){
		Log.e("strBind", strBind+"strBind");
		strBind = SharedPreferencesUtil.getSharePreference(getActivity().getApplicationContext(), "bindCode", "LoginFragment");
		if(ApplicationController.getInstance().hasToken()&&strBind.equals("1")){
			if(timer == null || task ==null){
				timer = new Timer();
				task = new WelcomeTask();
				timer.schedule(task, 2000,180000);
				Log.e(TAG, "startTimer");
			}		
		}
	}
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so both fields are cleared and the
	 * next startTimer builds a new one.
	 */
	public void stopTimer(){
		if(timer!=null||task!=null){
			timer.cancel();
			timer.purge();
			timer = null;
			task = null;
			Log.e(TAG, "StopTimer");
		}
	}
    /**
     * Polling and the banner cycle stop while paused; onResume restarts both.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	Log.e(TAG, "onPause");
    	stopTimer();  
    	if(noticePage != null){
	    	noticePage.stopBannerCycle();
	    }    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Log.e(TAG, "onResume");
    	startTimer();
    	if(noticePage != null){
	    	noticePage.startBannerCycle();
	    }    	
    }
    
	/**
	 * Asks the server for the newest notice id for the current school. Only NSTATE 0 passes lMaxId
	 * on to the badge check.
	 */
	class GetNoticeMaxIdTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strURL = ApplicationController.SERVER_URL + "/getSchoolAnMaxId.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strSchoolName", strSchoolName);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,
					mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				String noticeId = JsonUtil.getString(jsonResult,
						"lMaxId");
				Log.e(TAG, "notice获得："+noticeId);
				isVisibleNewTimer(noticeId, "notice");
			}
		}
	}
	/**
	 * Same endpoint as the recruitment task, with strInfoType "Position", for the info tab.
	 */
	class GetInfoMaxIdTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strURL = ApplicationController.SERVER_URL + "/getSchoolInfoMaxId.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strSchoolName", strSchoolName);
			mapParams.put("strInfoType", "Position");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,
					mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				String infoId = JsonUtil.getString(jsonResult,
						"lMaxId");
				Log.e(TAG, "info获得："+infoId);
				isVisibleNewTimer(infoId, "info");
			}
		}
	}
	/**
	 * Same endpoint with strInfoType "CampusRecr", for the recruitment tab.
	 */
	class GetRecruitmentMaxIdTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strURL = ApplicationController.SERVER_URL + "/getSchoolInfoMaxId.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strSchoolName", strSchoolName);
			mapParams.put("strInfoType", "CampusRecr");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,
					mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				String recruitmentId = JsonUtil.getString(jsonResult,
						"lMaxId");
				Log.e(TAG, "recruitment获得："+recruitmentId);
				isVisibleNewTimer(recruitmentId, "recruitment");
			}
		}
	}
	

	/**
	 * Compares the server's newest id with the id stored under key+userId+strSchoolName, where a
	 * missing value counts as -1. Example: stored "" becomes -1 and server "57" is larger, so 57
	 * is stored and the tab count is set to 1. The next call with "57" is equal, so the count is
	 * set to -1. A smaller server id changes nothing. The preference is written only while footer
	 * exists.
	 */
	public void isVisibleNew(String maxId,String key) {
		if (ApplicationController.getInstance().hasToken()) {
			String userId = ApplicationController.getInstance().getUserId_2();
			String keyGroup = key+userId+strSchoolName;
			String strId = SharedPreferencesUtil.getSharePreference(
					getActivity(), keyGroup, TAG);
			String localId = strId;
			if (localId.equals("")) {
				localId = String.valueOf("-1");
			}
			// Returns before parsing, so an empty id leaves both the preference and the badge
			// untouched.
			if (StringUtil.isEmpty(maxId)) {
				return;
			}
			long lMaxId = Long.parseLong(maxId);
			long lLocalId = Long.parseLong(localId);

			if(lMaxId>lLocalId){
				
				Log.e("lMaxId"+lMaxId, lLocalId+"lLocalId");
				if(footer!=null){
					SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId,
							TAG);
					if(key.equals("notice")){
						footer.setItemNewsCount(0, 1);
					}else if(key.equals("info")){
						footer.setItemNewsCount(1, 1);
					}else if(key.equals("recruitment")){
						footer.setItemNewsCount(2, 1);
					}
				}				
			}
			
			if(lMaxId==lLocalId){
				if(footer!=null){
					SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId,
							TAG);
					if(key.equals("notice")){
						footer.setItemNewsCount(0, -1);
					}else if(key.equals("info")){
						footer.setItemNewsCount(1, -1);
					}else if(key.equals("recruitment")){
						footer.setItemNewsCount(2, -1);
					}
				}
			}
		}
	}
	
	/**
	 * Same comparison as isVisibleNew, used by the polling tasks. A larger id stores it and sets
	 * the tab count to 1. An equal id only rewrites the stored value and leaves the badge alone,
	 * so a badge set here stays until other code changes it.
	 */
	public void isVisibleNewTimer(String maxId,String key) {
		Log.e(TAG, key+maxId);
		if (ApplicationController.getInstance().hasToken()) {
			String userId = ApplicationController.getInstance().getUserId_2();
			String keyGroup = key+userId+strSchoolName;
			String strId = SharedPreferencesUtil.getSharePreference(
					getActivity(), keyGroup, TAG);
			String localId = strId;
			if (localId.equals("")) {
				localId = String.valueOf("-1");
			}
			if (StringUtil.isEmpty(maxId)) {
				return;
			}
			long lMaxId = Long.parseLong(maxId);
			long lLocalId = Long.parseLong(localId);

			if(lMaxId>lLocalId){									
				if(footer!=null){
					SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId,
							TAG);
					if(key.equals("notice")){
						Log.e(TAG, "notice得到新消息");
						footer.setItemNewsCount(0, 1);
					}else if(key.equals("info")){
						Log.e(TAG, "info得到新消息");
						footer.setItemNewsCount(1, 1);
					}else if(key.equals("recruitment")){
						Log.e(TAG, "recruitment得到新消息");
						footer.setItemNewsCount(2, 1);
					}
				}				
			}
			
			if(lMaxId==lLocalId){
				if(footer!=null){
					SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId,
							TAG);
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer thread and only posts what=1, so all further work starts on the handler's
	 * thread.
	 */
	class WelcomeTask extends TimerTask{
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
	
   View.OnClickListener onViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.viewDesc:
				showWisdom();
				break;
					
			}
		}
	};
    
    /**
     * MSG_HANDLE_DELAY loads the current page only if it has not loaded yet.
     * MSG_LOGIN_SMART_CENTER carries the worker's login result. These codes are separate from the
     * what=1 used by the other handler.
     */
    class LocalHandler extends Handler{
        public static final int MSG_HANDLE_DELAY = 0;
        public static final int MSG_LOGIN_SMART_CENTER = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch(what){
			case MSG_HANDLE_DELAY:
				if (viewpager != null) {
					int count = viewpager.getCurrentItem();
					if (count == 0) {
						if(!noticePage.isLoadedData()){
							noticePage.getDataList();
						}
					} else if (count == 1) {
						if(!infoPage.isLoadedData()){
							infoPage.getDataList();
						}
					} else if (count == 2) {
						if(!recruitmentPage.isLoadedData()){
							recruitmentPage.getDataList();
						}
					}
				}

				break;
			case MSG_LOGIN_SMART_CENTER:
				handleLoginSmartCenter(msg.getData());
				break;				
			
			}
		}
    	
    }
	
    /**
     * Runs loginSmartCenter when an event with ACTION_LOGIN_SMART_CENTER arrives from
     * toLoginSmartCenter.
     */
    class LocalThread extends ThreadExt{
    	public static final int ACTION_LOGIN_SMART_CENTER = 0;
    	
    	@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_LOGIN_SMART_CENTER:
				loginSmartCenter();
				break;
			}			
		}
    }
    
    private LocalThread mThread = null;
    
    /**
     * Moves the footer highlight during a swipe and lazy-loads a page when it becomes selected.
     */
    public class MainBodyPageChangeListener implements ViewPager.OnPageChangeListener {

        private CustomRadioGroup customRadioGroup;

        public MainBodyPageChangeListener(CustomRadioGroup radioGroup) {
            this.customRadioGroup = radioGroup;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports position as the left page of the pair on screen. If it equals the
            // checked index, the drag is toward the right neighbour; otherwise it is toward the
            // left one. Example: with 1 checked, position 1 and offset 0.3 blend tabs 1 and 2,
            // while position 0 and offset 0.7 blend tabs 0 and 1.
            if (positionOffset != 0) {
                // 如果positionOffset不为0，说明有偏移量，就需要改变导航栏的位置，和滑动动画
                int effectItemLeft;
                int effectItemRight;
                if (position == customRadioGroup.getCheckedIndex()) {
                    //向右滑动：当前选中项与其右侧一项渐变
                    effectItemLeft = customRadioGroup.getCheckedIndex();
                    effectItemRight = customRadioGroup.getCheckedIndex() + 1;
                } else {
                    //向左滑动：当前选中项与其左侧一项渐变
                    effectItemLeft = customRadioGroup.getCheckedIndex() - 1;
                    effectItemRight = customRadioGroup.getCheckedIndex();
                }
                customRadioGroup.itemChangeChecked(effectItemLeft, effectItemRight, positionOffset);
            } else {
                // 如果positionOffset为0，说明没有偏移量，切换完成了，需要把导航栏放正
                customRadioGroup.setCheckedIndex(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    if(!noticePage.isLoadedData()){
                    	noticePage.getDataList();
                    }
                    
                    break;
                
                case 1:
                    if(!infoPage.isLoadedData()){
                    	infoPage.getDataList();
                    }
                    
                    break;
                
                case 2:{
                    if(!recruitmentPage.isLoadedData()){
                    	recruitmentPage.getDataList();
                    }
                    
                    break;
                    
                }
            }
        }
    }
    
}
