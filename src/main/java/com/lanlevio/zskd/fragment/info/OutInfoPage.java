/*
 * Builds and runs a paged list of position postings inside the host RecruitFragment, with a flow
 * for applying to the postings the user has checked. init inflates the layout, wires the views,
 * and starts a worker thread together with a handler. GetDataTask reloads from page zero and
 * GetNextTask appends the next page into the shared jaData array. PositionAdapter shows jaData
 * together with checkMap, which maps each posting lId to "check_yes" or "check_no". Applying runs
 * a chain: login check, résumé list fetched on the worker, résumé picker dialog, profile check,
 * then résumé send. Each worker step hands its JSON result as a string to LocalHandler, which
 * updates the UI; init must run first because the other methods use base, mThread and mHandler.
 */
package com.lanlevio.zskd.fragment.info;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ResumeListAdapter;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.search.SearchInfoFragment;
import com.lanlevio.zskd.fragment.welcome.adapter.PositionAdapter;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutInfoPage {
	/**
	 * Tip text written into the login popup on every showLoginPop call, whether the dialog is new
	 * or reused.
	 */
	static String strTip = "您需要登录可以继续操作";
	EditText edtEmail;
	EditText edtPosition;
	EditText edtSubject;
	private RecruitFragment fragment = null;
	/**
	 * Maps list-row view ids to the JSON keys shown in them; filled in initData and handed to each
	 * PositionAdapter created by the list tasks.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Next page number to request. A reload resets it to 0, and it only grows when a non-empty
	 * page arrives; e.g. after a reload that returns rows it is 1, so the next-page request sends
	 * "1".
	 */
	private int nPageIndex = 0;
	private View base = null;
	private Context context = null;
	/**
	 * Rows of every loaded page, in order; null until the first reload, and replaced with a fresh
	 * array at the start of each reload; the same array is passed to the adapter.
	 */
	private JSONArray jaData = null;
	private String strSchoolName = null;
	/**
	 * Sent as strInfoType on the list and view-count requests, and passed to the hot-city picker.
	 */
	private String INFO_TYPE = "Position";
	private static final int RES_PAGE_ID = R.layout.welcome_info;
	private ListView actualListView =null;	
	private PositionAdapter mAdapter = null;
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	/**
	 * Last location picked in the hot-city picker; null makes getSelectedHotCity fall back to
	 * strDftLocation.
	 */
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null ;
	private  SearchInfoFragment mSearchInfoFragment = null;
	
	private TextView txtAllCheck = null;
	/**
	 * Keyed by posting lId with values "check_yes" or "check_no"; a missing key counts as
	 * unchecked. Shared with the adapter and read by getStringJsonData when building the apply
	 * request.
	 */
	HashMap<String, String> checkMap = new HashMap<String,String>();
	
	private LocalHandler mHandler = null;
	private LocalThread mThread = null;
	WelcomeDetailDailog dialogResume = null;
	
	/**
	 * Résumés returned by the list request, filled in handleGetResumeList and shown in the picker
	 * dialog.
	 */
	private JSONArray mResumeList = null;
	private LoginFragment mLoginFragment = null;
	private ResumeService mResumeService = null;
	
	private TextView mViewTd =null;
	private InfoDetailFragment mInfoDetailFragment = null;
	private PullToRefreshListView mPullRefreshListView;
	private  ProgressDialog mProgressDialog = null;
	private static final String TAG = "OutInfoPage";
	/**
	 * Row index of the picked résumé in the picker, or -1 when none is picked; tapping the same
	 * row again resets it.
	 */
	private int checkPosition = -1;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	/**
	 * Location set through onDftHotCitySelected, used whenever no picked location supplies a name.
	 */
	private String strDftLocation = null;
	
	
	/**
	 * Only stores its references; init must be called before the page is used.
	 */
	public OutInfoPage(Context context,RecruitFragment fragment){
		this.context = context;
		this.fragment = fragment ;
	}
	/**
	 * initData and initViewPage run before initService, so the layout and views exist before the
	 * worker thread can post results that touch them.
	 */
	public View init() {
		base = fragment.getActivity().getLayoutInflater()
				.inflate(RES_PAGE_ID, null);
		initData();
		initViewPage();
		initService();
		shareUtil = new ShareUtil(fragment.getActivity());

	
		return base;
	}

	/**
	 * The no-argument Handler binds to the looper of the calling thread, so worker results are
	 * handled on that thread.
	 */
	public void initService() {
		mResumeService = new ResumeService();
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}

	/**
	 * True once a reload has run and not been cleared by emptyData.
	 */
	public boolean isLoadedData(){ 
		if(jaData == null){
			return false;
		}else{
			return true ; 
		}
	}
	public void emptyData(){
		if(jaData != null){
			jaData = null;
		}
	}
	/**
	 * Reloads from page 0; only the first JSONObject is read, and only its strKeyword entry, which
	 * is sent as a keyword filter.
	 */
	public void getDataList(JSONObject... params){
		new GetDataTask().execute(params);	
	} 
	
	/**
	 * Requests page nPageIndex and appends it, taking the same optional keyword parameter as
	 * getDataList.
	 */
	public void getNextDataList(JSONObject... params){
		new GetNextTask().execute(params);
	} 
	
	/**
	 * The school name is read only for a logged-in user. The list tasks read their own school name
	 * from ApplicationController, not from this field.
	 */
	public void initData() {
		if (ApplicationController.getInstance().hasToken()) {
			JSONObject jsonUser = ApplicationController
					.getInstance().getJobHunter();
			if(jsonUser != null){
				strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}

		mMapLayout.put(R.id.txtTitle, "strTitle");
		mMapLayout.put(R.id.blockKeyword, "strKeywords");
		mMapLayout.put(R.id.txtPublishTime, "strPublishTime");
		mMapLayout.put(R.id.txtViewCount, "nViewCount");
		

	}

	public void initViewPage() {
		
		 // One non-cancelable spinner is created here and reused by every résumé-send attempt; its
		 // isShowing state guards against starting a second send chain.
		 mProgressDialog  = new ProgressDialog(fragment.getActivity());  
		 mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		 mProgressDialog.setMessage("投递中，请稍后");  
		 mProgressDialog.setCancelable(false);
		 
		mViewNoNetWork = base.findViewById(R.id.no_network);
		mViewNoInfo = base.findViewById(R.id.no_info);
		mViewContent = base.findViewById(R.id.viewCottent);
		
		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		mViewTd = (TextView) base.findViewById(R.id.txtTd);
		mViewTd.setOnClickListener(onViewClickListener);
		
		txtAllCheck = (TextView) base.findViewById(R.id.txtAllCheck);
		txtAllCheck.setOnClickListener(onViewClickListener);
		
		mViewAddress = base.findViewById(R.id.viewAddress);
		txtAddress = (TextView) base.findViewById(R.id.txtAddress);
		mViewAddress.setOnClickListener(onViewClickListener);
		
		mPullRefreshListView = (PullToRefreshListView) base.findViewById(R.id.pull_refresh_list);
		// Pulling is disabled as soon as a refresh starts and is re-enabled only in the started
		// task's onPostExecute, so two pulls cannot run at once.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int currMode) {
				mPullRefreshListView.setPullToRefreshEnabled(false);
				// 1: pulled down (reload), 2: pulled up (next page)
				if(currMode == 1){
					new GetDataTask().execute();
				}else if(currMode == 2){
					new GetNextTask().execute();
				}
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		OnPtlItemClickListener  listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController.getStateListDrawable());
		

	}
	
	/**
	 * Dispatches clicks for the apply button, the select-all toggle, both placeholder views and
	 * the location bar.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.txtTd:
					// getStringJsonData returns null when no loaded posting is checked, so
					// applying needs at least one checked row.
					String strJaData =  getStringJsonData();
					if(strJaData==null){
						ToastUtilDialog.getInstance().toShowMsg("请选择要投递的职位",fragment.getActivity());
					}else{
						toApplyPosition();
					}
					break ;
				case R.id.txtAllCheck:
					if(mAdapter!=null){
						// The toggle decides its direction from its own label text and then swaps
						// the label.
						if(txtAllCheck.getText().toString().trim().equals("全选")){
							mAdapter.checkAllOrCancel("check_yes");
							txtAllCheck.setText("取消全选");
							
							// checkMap is taken back from the adapter so later reads see the
							// checks it just set. The apply label gets the count of "check_yes"
							// values; e.g. 3 checked rows give the label with "3" appended.
							checkMap =  mAdapter.getCheckMap();
							if(checkMap!=null){
								int length = 0 ;
								for (String tag : checkMap.values()){
									if(tag.equals("check_yes")){
										length +=1 ;
									}
								}
								
								String strCount = String.valueOf(length);
								mViewTd.setText("投递"+strCount);
							}
							
						}else if(txtAllCheck.getText().toString().trim().equals("取消全选")){
							// Clearing the map unchecks everything, since a missing key reads as
							// unchecked.
							checkMap.clear();
							mAdapter.checkAllOrCancel("check_no");
							txtAllCheck.setText("全选");
							mViewTd.setText("投递");
						}
					}
					break ;
				case R.id.no_network:
					toRefresh();
					break ;
				case R.id.no_info:
					toNoDataRefresh();
					break ;
				case R.id.viewAddress:
					OutInfoPage.this.showHotCitySelcet(INFO_TYPE);
					break ;
				default:
					break ;
			}
		}
	};
	/**
	 * Opens the detail page for a posting. The title is passed as both strTitle and strText, and
	 * strEmail becomes the flag "isEmpty" when the address is empty or lacks "@", otherwise
	 * "notEmpty". The full posting is also passed as a JSON string.
	 */
	public void toInfoDetailFragment(JSONObject data) {
		
		String strSharedUrl = JsonUtil.getString(data, "strURL");
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strText = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
		String strEmail = JsonUtil.getString(data, "strEmail");
		
		// Created and registered with the main activity only once; later calls reuse it and
		// overwrite the same arguments Bundle.
		if(mInfoDetailFragment == null){
			mInfoDetailFragment = new InfoDetailFragment();
			mInfoDetailFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mInfoDetailFragment);
			mInfoDetailFragment.setArguments(new Bundle());
		}
		mInfoDetailFragment.setZIndex(1);
		mInfoDetailFragment.getArguments().putString("strSharedUrl", strSharedUrl);
		mInfoDetailFragment.getArguments().putString("strTitle", strTitle);
		mInfoDetailFragment.getArguments().putString("strText", strText);
		mInfoDetailFragment.getArguments().putString("strUrl", strUrl);
		if(StringUtil.isEmpty(strEmail)||
				strEmail.contains("@")==false){
			mInfoDetailFragment.getArguments().putString("strEmail", "isEmpty");
			
		}else{
			mInfoDetailFragment.getArguments().putString("strEmail", "notEmpty");
		}
		mInfoDetailFragment.getArguments().putString("data", data.toString());
		fragment.OnInfoClick(mInfoDetailFragment,fragment);
	}
	
	/**
	 * Same reuse pattern as the detail page: created and registered once, then shown again through
	 * the fragment.
	 */
	public void toSearchFragment(){
		if(mSearchInfoFragment==null){
			mSearchInfoFragment = new SearchInfoFragment();
			mSearchInfoFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mSearchInfoFragment);
		}
		mSearchInfoFragment.setZIndex(1);
		fragment.OnInfoClick(mSearchInfoFragment,fragment);
		
	}
	
	/**
	 * The choice comes back through onHotCitySelected.
	 */
	public void showHotCitySelcet(String strInfoType){
		 
		fragment.showHotCitySelcet(strInfoType);
	}
	
	public void setAddress(String strLocation){
		txtAddress.setText(strLocation);
	}
	/**
	 * Only a location whose strType is "province" shows its item name; any other location, or
	 * null, shows the fixed fallback label. The list then reloads from page 0, and the task reads
	 * selectedHotCity for its location parameter.
	 */
	public void onHotCitySelected(JSONObject jsonLocation){
		selectedHotCity = jsonLocation;
		String strLocation = "不限";
		if(jsonLocation!=null){
			if( jsonLocation.has("strType")){
				if(JsonUtil.getString(jsonLocation, "strType").equals("province")){
					strLocation = JsonUtil.getString(jsonLocation, "strItemName");
				}
			}
		}
		txtAddress.setText(strLocation);
		getDataList();
	}

	/**
	 * Only updates the default and the label; no reload is started.
	 */
	public void onDftHotCitySelected(String strLocation){
		strDftLocation = strLocation;
		if(!StringUtil.isEmpty(strLocation)){
			txtAddress.setText(strDftLocation);
		}else{
			txtAddress.setText("不限");
		}
	}
	/**
	 * Resolves the strLocation parameter. Null input or input without strType gives the default,
	 * input with noLimit gives null so no location is sent, and otherwise strItemName is used.
	 * E.g. {"strType":"city","strItemName":"A"} returns "A".
	 */
	public String getSelectedHotCity(JSONObject jsonLocaition){
		String strLocation = null;
		if(jsonLocaition==null){
			if(!StringUtil.isEmpty(strDftLocation)){
				strLocation = strDftLocation;
			}
		}else{
			if(!jsonLocaition.has("noLimit")) {
				if(!jsonLocaition.has("strType")){
					if(!StringUtil.isEmpty(strDftLocation)){
						strLocation = strDftLocation;
					}
				}else{
					strLocation = JsonUtil.getString(jsonLocaition, "strItemName");
				}
			}
		}
		return strLocation;
	}
	
	/**
	 * Without a token the login popup appears; with one, the worker is asked to fetch the résumé
	 * list, which leads on to the picker.
	 */
	public void toApplyPosition(){
		 boolean bHasToken = ApplicationController.getInstance().hasToken();
		 
		 if(!bHasToken){
			 showLoginPop(base.getContext());
		 }else{
			 Bundle event = new Bundle();
			 event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
			 mThread.addEvent(event);
		 }
	}
	 
	 View mViewPopup = null;
	 View mViewPopupResume = null;
	 AlertDialog dialog = null;

	 /**
	  * The dialog is built on the first call only, then reshown. Its width is 80% of the screen
	  * width (e.g. 1080 px gives 864 px) and its height is 220 dp converted to pixels.
	  */
	 public void showLoginPop(Context context){
		if (dialog == null) {
			dialog= new AlertDialog.Builder(fragment.getActivity()).create();
			dialog.show();
			
			int screenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
			double realWidth = screenWidth * 0.8;
			double realHeight = DensityUtil.dip2px(context, 220);
			
			dialog.getWindow().setLayout((int)realWidth, (int)realHeight);
			mViewPopup = LayoutInflater.from(context).inflate(R.layout.popup_tologin, null);

			dialog.setContentView(mViewPopup);

			View btnToLogin = mViewPopup.findViewById(R.id.btnToLogin);
			View btnCancel = mViewPopup.findViewById(R.id.btnCancel);

			// The login fragment is created, registered and given its back target only once, then
			// shown on each tap.
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if(mLoginFragment==null){
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(
								mLoginFragment);
						mLoginFragment.setBackFragment(fragment);
						mLoginFragment.setZIndex(1);
					}
					fragment.OnInfoClick(mLoginFragment, fragment);
					FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment,fragment);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}
		
		TextView txtTip = (TextView) mViewPopup.findViewById(R.id.txtTip);
		txtTip.setText(strTip);
	}
	
	ListView listViewResume = null;
	ResumeListAdapter resumeAdapter = null;
	HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();
	JSONObject selectedResume = null;
	
	/**
	 * Builds a new picker dialog on every call. It dims the activity window to alpha 0.6 while
	 * open; the dismiss listener restores alpha 1. The dialog is 240 dp tall and 80% of the screen
	 * width, and its rows show strResumeName.
	 */
	public void showResumeFilePop(){
		
		itemLayoutMap.put(R.id.txtTitle, "strResumeName");
		
		dialogResume = new WelcomeDetailDailog(fragment.getActivity(),R.style.dialog);
		
		WindowManager.LayoutParams lp = fragment.getActivity().getWindow().getAttributes();  
		 lp.alpha = 0.6f;  
		 fragment.getActivity().getWindow().setAttributes(lp); 
		 dialogResume.show();
			int screenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
			double realWidth = screenWidth * 0.8;
			double realHeight = screenWidth * 0.8;
			
			Window dialogWindow = dialogResume.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			
			p.height = DensityUtil.dip2px(context, 240);
			p.width =  (int)realWidth;

			dialogWindow.setAttributes(p);
			
			mViewPopupResume = LayoutInflater.from(base.getContext()).inflate(R.layout.popup_resume_file, null);
			mViewPopupResume = (LinearLayout) LayoutInflater.from(
					fragment.getActivity()).inflate(R.layout.popup_resume_file, null);

			listViewResume =  (ListView) mViewPopupResume.findViewById(R.id.radiolistview);
			listViewResume.setOnItemClickListener(onItemClickListener);
			
			resumeAdapter = new ResumeListAdapter(fragment.getActivity(), mResumeList);
			resumeAdapter.setMapLayout(itemLayoutMap);
			listViewResume.setAdapter(resumeAdapter);
			
			
			
			dialogResume.setContentView(mViewPopupResume);

			View btn1 = mViewPopupResume.findViewById(R.id.blockQuickSend);

			// The isShowing check stops a second send chain while one is in flight. The chain
			// continues with the profile check on the worker.
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!mProgressDialog.isShowing()){
						mProgressDialog.setProgress(0);
						mProgressDialog.show();
						toCheckPerfect();
					}
					
				}
			});
			
			dialogResume.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					WindowManager.LayoutParams lp = fragment.getActivity().getWindow().getAttributes();  
					lp.alpha = 1f;  
					fragment.getActivity().getWindow().setAttributes(lp); 
					
				}
			});

		 	

	}
	/**
	 * Receives worker results on the handler's thread. Each message carries the JSON result as a
	 * string under "strJsonResult", and its what code selects the handler method.
	 */
	class LocalHandler extends Handler{
		
		public static final int MSG_GET_RESUME_LIST = 0;
		public static final int MSG_HANDLE_CHECK_PERFECT = 1;
		public static final int MSG_HANDLE_SEND_RESUME = 2;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_GET_RESUME_LIST:
					handleGetResumeList(msg.getData());
					break ;
				case MSG_HANDLE_CHECK_PERFECT:
					handleCheckPerfect(msg.getData());
					break ;
				case MSG_HANDLE_SEND_RESUME:
					handleSendResume(msg.getData());
					break ;
			}
			
		}
		
	}
	
	/**
	 * Tapping the picked row again clears the pick; tapping another row moves the pick to that row
	 * and stores its résumé for sendResume.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			
			if(position==checkPosition){
				resumeAdapter.setCheckItem(-1);
				checkPosition = -1;
				selectedResume = null;
			}else{
				checkPosition = position;
				selectedResume = (JSONObject) listViewResume.getAdapter().getItem(position);
				resumeAdapter.setCheckItem(position);
			}
		}
	};
	
	/**
	 * Unlike the other handlers, this reads a nested "return" object with nCode. A code of 0 takes
	 * response.cdoList, and an empty list gives a toast instead of the picker. A positive code
	 * shows the top-level RESULT_TEXT, a negative one shows a busy toast, and a missing "return"
	 * object shows a network toast.
	 */
	public void handleGetResumeList(Bundle retData){
		  String strJSON =  retData.getString("strJsonResult");
		  JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			//解析返回结果
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if (jsonReturn == null) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",fragment.getActivity());
			} else {
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				if (nState == 0) {
					JSONObject jsonResponse = JsonUtil.getJSONOBject(jsonResult, "response");
					mResumeList = JsonUtil.getJSONArray(jsonResponse, "cdoList");
					if (mResumeList.length() == 0) {
						ToastUtilDialog.getInstance().toShowMsg("没有简历，请先前往简历界面上传简历",fragment.getActivity());
					} else {
						showResumeFilePop();
					}
				}else if(nState>0){
					String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
					ToastUtilDialog.getInstance().toShowMsg(strMsg,context);
				}else{
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",context);
				}
				
			}
	}
	/**
	 * Worker thread fed through addEvent. threadProc picks the work from the event's ACTION value,
	 * and each piece of work posts its result to mHandler.
	 */
	class LocalThread extends ThreadExt{

		public static final int ACTION_SEND_RESUME = 0;
		public static final int ACTION_APPLY_POSITION = 1;
		public static final int ACTION_GET_RESUME = 2;
		public static final int ACTION_CHECK_PERFECT = 3;
		

		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_APPLY_POSITION:
				getResumeList();
				break;
			case ACTION_SEND_RESUME:
				sendResume(event);
				break;
			case ACTION_CHECK_PERFECT:
				checkPerfect();
				break ;
			}
		
		
		
		}
		
		
	}
	
	
	/**
	 * Queues the profile check; handleCheckPerfect continues the chain when it succeeds.
	 */
	public void toCheckPerfect(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
		mThread.addEvent(event);
	}

	public void toSendResume(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
		mThread.addEvent(event);
	}
	
	/**
	 * Runs on the worker. The result is turned into a string so it can travel in the message
	 * Bundle.
	 */
	public void getResumeList(){
		JSONObject jsonResult = mResumeService.getResumeFileList();
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
		msg.setData(retData);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Sends the profile-check request with no parameters and posts the reply under
	 * MSG_HANDLE_CHECK_PERFECT.
	 */
	public void checkPerfect(){
		JSONObject jsonResult = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL	+ "/checkStudentInfo.m";
		jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the worker and needs a résumé picked in the picker. It posts the résumé lId and the
	 * checked postings, as the JSON array string from getStringJsonData.
	 */
	public void sendResume(Bundle event){
		
		if(selectedResume == null){
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			ToastUtilDialog.getInstance().toShowMsg("请先选择简历",fragment.getActivity());
		}else{
			String id = JsonUtil.getString(selectedResume, "lId");
			JSONObject jsonResult = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL	+ "/sendResume.m";
			HashMap<String, String> params = new HashMap<String, String>();
			String strJaData =  getStringJsonData();
			params.put("lResumeId", id);
			params.put("jaPosition", strJaData);
			jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,params);
			
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
			Bundle data = new Bundle();
			data.putString("strJsonResult", jsonResult.toString());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Walks jaData in order and keeps each row whose lId is marked "check_yes", copying its email,
	 * company id, company name and lId into a new object. E.g. two loaded rows with one checked
	 * give a one-element array. Null means nothing is checked.
	 */
	public String getStringJsonData(){
		JSONArray jaJsondata = new JSONArray();
		for(int i = 0 ; i < jaData.length() ; i ++){
			JSONObject jsonItem = JsonUtil.getItemByIndex(jaData, i);
			String lId = JsonUtil.getString(jsonItem, "lId");
			if( checkMap.containsKey(lId) && 
					checkMap.get(lId).equals("check_yes")){
				String strEmail = JsonUtil.getString(jsonItem, "strEmail");
				String lComId =JsonUtil.getString(jsonItem, "lComId");
				String strComName = JsonUtil.getString(jsonItem, "strCompanyName");
				String lPositionId = JsonUtil.getString(jsonItem, "lId");
				JSONObject jsonItemData = new JSONObject();
				JsonUtil.put(jsonItemData, "strEmail", strEmail);
				JsonUtil.put(jsonItemData, "lComId", lComId);
				JsonUtil.put(jsonItemData, "strComName", strComName);
				JsonUtil.put(jsonItemData, "lPositionId", lPositionId);
				jaJsondata.put(jsonItemData);
			}
		}
		String strJsonData  = null;
		if(jaJsondata.length()==0){
			strJsonData = null;
		}else{
			strJsonData = jaJsondata.toString();
		}
		return strJsonData;
	}
	
	 // 在handler里面处理消息，安卓不允许在子线程中进行ui操作
	private void handleCheckPerfect(Bundle data){
		 String strJSON =  data.getString("strJsonResult");
			if(strJSON!=null){
				JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			//解析返回结果
			 int state = JsonUtil.getInt(jsonResult, "NSTATE");
			 if(state==0){
				 toSendResume();
			 }else if(state == 99999){
				 mProgressDialog.dismiss();
				 mProgressDialog.setProgress(0);
				 ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",fragment.getActivity());		
			 }else if(state>0){
				 mProgressDialog.dismiss();
				 mProgressDialog.setProgress(0);
				 String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				 ToastUtilDialog.getInstance().toShowMsg(strMsg,fragment.getActivity());
			}else{
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",fragment.getActivity());		
			}
		}
	}
	 
	 
	 // 在handler里面处理消息，安卓不允许在子线程中进行ui操作
	private void handleSendResume(Bundle data){
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				
				dialogResume.dismiss();
				String strJSON =  data.getString("strJsonResult");
				if(strJSON!=null){
					JSONObject jsonResult = JsonUtil.newJSON(strJSON);
				//解析返回结果
				 int state = JsonUtil.getInt(jsonResult, "NSTATE");
				 if(state==0){
					 ToastUtilDialog.getInstance().toShowMsg("投递成功",fragment.getActivity());
				 }else if(state == 99999){
					 ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",fragment.getActivity());
				 }else if(state>0){
					 String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
					 ToastUtilDialog.getInstance().toShowMsg(strMsg,fragment.getActivity());
				} else{
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",fragment.getActivity());
				}
			}
			
						
	}
	 
	/**
	 * Without a connection only a toast appears and the no-network view stays. Otherwise the list
	 * reloads after a 500 ms delay behind the loading indicator.
	 */
	public void toRefresh(){
		boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
		if(!isConnected){
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况",fragment.getActivity());
		}else{
			hiddenNowork();
			fragment.showLoading();
			new Handler().postDelayed(new Runnable() {
			    public void run() {
			    	getDataList();
			    }
			}, 500);
		}
	}
	
	
	
	/**
	 * Unlike toRefresh, this does not check connectivity before reloading.
	 */
	public void toNoDataRefresh(){
			hiddenNoInfo();
			fragment.showLoading();
			new Handler().postDelayed(new Runnable() {
			    public void run() {
			    	getDataList();
			    }
			}, 500);
	}
	
	
	/**
	 * Each placeholder toggles against the content view only. The other placeholder is left as is,
	 * which is why the list tasks set both.
	 */
	public void showNowork(){
		mViewNoNetWork.setVisibility(View.VISIBLE);
		mViewContent.setVisibility(View.GONE);
	}
	public void hiddenNowork(){
		mViewNoNetWork.setVisibility(View.GONE);
		mViewContent.setVisibility(View.VISIBLE);
	}
	public void showNoInfo(){
		mViewNoInfo.setVisibility(View.VISIBLE);
		mViewContent.setVisibility(View.GONE);
	}
	public void hiddenNoInfo(){
		mViewNoInfo.setVisibility(View.GONE);
		mViewContent.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Reports one view of a posting, ignoring the reply. lId and strSchoolName come from the
	 * parameter built on item click; strInfoType comes from INFO_TYPE.
	 */
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL
					+ "/addViewCount.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName",
					JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);

			return data;
		}
	}

	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The reset happens in doInBackground, so the page counter and the row array are
			// replaced off the main thread before the request is built.
			nPageIndex = 0;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			
			String strSchoolName =  ApplicationController.getInstance().getSchoolName();
			if(strSchoolName!=null){
				mapParams.put("strMySchool", strSchoolName);
			}
			
			if (params == null || params.length==0) {
				// do nothing
			}else{
				JSONObject jsonParam = params[0];
				if (jsonParam.has("strKeyword")) {
					mapParams.put("strKeyword",
							JsonUtil.getString(jsonParam, "strKeyword"));
				}
				
			}
			
			// Adds strLocation only when getSelectedHotCity resolves a name.
			String strLocation = getSelectedHotCity(selectedHotCity);
			if(strLocation!=null){
				mapParams.put("strLocation", strLocation);
			}
			
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);

			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			
			fragment.hiddenLoading(mAdapter);

			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// State 0 with rows appends them and advances the page, and state 0 with no rows shows
			// the no-info view. 99999 shows the no-network view, a positive state shows the server
			// text, and a negative state shows a busy toast.
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() == 0) {
					hiddenNowork();
					showNoInfo();
				} else {
					hiddenNowork();
					hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex += 1;
				}

			} else if (nState == 99999) {
				hiddenNoInfo();
				showNowork();
			} else if (nState > 0) {
				hiddenNoInfo();
				hiddenNowork();
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg,fragment.getActivity());
			} else {
				hiddenNowork();
				hiddenNoInfo();
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",fragment.getActivity());
			}

			// The adapter is created and attached on the first completion only; later completions
			// give the existing adapter the current jaData and checkMap.
			if (actualListView.getAdapter() == null) {
				mAdapter = new PositionAdapter(base.getContext(),
						jaData,checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			// Re-enables the pulling that onRefresh turned off.
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			// Unlike GetDataTask, nothing is reset here, so the request asks for the page after
			// the last one that returned rows.
			JSONObject jsonResult = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL	+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			
			if (params == null || params.length==0) {
				// do nothing
			}else{
				JSONObject jsonParam = params[0];
				if (jsonParam.has("strKeyword")) {
					mapParams.put("strKeyword",
							JsonUtil.getString(jsonParam, "strKeyword"));
				}
			}
			
			String strSchoolName =  ApplicationController.getInstance().getSchoolName();
			if(strSchoolName!=null){
				mapParams.put("strMySchool", strSchoolName);
			}

			String strLocation = getSelectedHotCity(selectedHotCity);
			if(strLocation!=null){
				mapParams.put("strLocation", strLocation);
			}
			
			jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);

			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			
			fragment.hiddenLoading(mAdapter);
			
			// parse the result
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");

			// An empty page only gives a toast and leaves nPageIndex as is, so a later pull asks
			// for the same page again. Errors only give toasts; the placeholder views are not
			// touched.
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() == 0) {
					ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了",fragment.getActivity());
				} else {
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex += 1;
				}
			} else if (nState == 99999) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",fragment.getActivity());
			} else if (nState > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg,fragment.getActivity());
			} else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",fragment.getActivity());
			}

			// Same adapter handling as GetDataTask, so a next-page load that finishes first can
			// also create the adapter.
			if (actualListView.getAdapter() == null) {
				mAdapter = new PositionAdapter(base.getContext(),
						jaData,checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	

	/**
	 * Null items are skipped. Otherwise a tap opens the detail page, lets the adapter update the
	 * row, and reports the view in the background.
	 */
	class OnPtlItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			if(parent.getAdapter().getItem(position)!=null){
				final JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				
				//点击后跳转到详情页面
				toInfoDetailFragment(data);
				
				// 更新更新浏览次数
				mAdapter.onItemClickUpdateUI(view, data);
				JSONObject param = new JSONObject() ;
				JsonUtil.put(param, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(param, "strInfoType", INFO_TYPE);
				JsonUtil.put(param, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
				
				new HandleDataClickTask().execute(param);
			}
		}
	}

	class MyHandleOnShareBtnClick implements
			PositionAdapter.HandleOnShareBtnClick {
		/**
		 * Shares the posting's URL, with its title used as both the title and the text.
		 */
		@Override
		public void excute(JSONObject data) {
			
			selectData  = data;
			
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShareOther(strSharedUrl, strTitle, strText);			

		}
	}
	
	class MyHandleOnTdBtnClick implements
		PositionAdapter.HandleOnTdBtnClick {
		@Override
		public void excute(JSONObject data, View view) {
			String lId = JsonUtil.getString(data, "lId");
			
			ImageView imgTd = (ImageView) view.findViewById(R.id.imgTd);
			int length = 0 ;
			if(checkMap.containsKey(lId)){
				String strTag = checkMap.get(lId);
  				// Both checks compare the value read before any change, so only one branch runs;
  				// e.g. "check_no" becomes "check_yes" and the second test still sees "check_no".
  				if(strTag.equals("check_no")){
  					checkMap.put(lId, "check_yes");
  					imgTd.setImageResource(R.drawable.img_list_check_1);
	  			}
	  			if(strTag.equals("check_yes")){
	  				checkMap.put(lId, "check_no");
	  				imgTd.setImageResource(R.drawable.img_list_check_0);
				}
			}else{
				checkMap.put(lId, "check_yes");
				imgTd.setImageResource(R.drawable.img_list_check_1);
			}
			
			// The count covers the whole map. E.g. {a: yes, b: no} after tapping b gives 2; a
			// count of 0 leaves the bare label.
			for (String tag : checkMap.values()){
				if(tag.equals("check_yes")){
					length +=1 ;
				}
			}
			String strCount = String.valueOf(length);
			
			if(strCount.equals("0")){
				mViewTd.setText("投递");
			}else{
				mViewTd.setText("投递"+strCount);
			}
			
			
		}
	}
	
}
