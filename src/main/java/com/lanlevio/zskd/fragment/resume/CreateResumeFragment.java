package com.lanlevio.zskd.fragment.resume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ResumePopAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"}) public class CreateResumeFragment extends BaseFragment{
	public static final String TAG = "CreateResumeFragment";	
	// Local asset page. It must define setUserAndResume, setCallBackData and setCallBackDate,
	// because native code calls those names through loadUrl.
	static final String DETAIL_URL = "file:///android_asset/resume.html";
	// Created on the UI thread in initService, so messages that LocalThread sends here are handled
	// on the UI thread. Both threads use this reference.
	private LocalHandler mHandler = null;
	// Started once in each onCreateView call. It receives every Bundle built by the to* methods
	// and dispatches it in threadProc on its ACTION value.
	private LocalThread mThread = null;
	// Job-seeker record. It comes from ApplicationController's cache or from getJobHunter.m, is
	// pushed to the page together with resumeData, and is edited in place on the worker thread
	// after a successful user update.
	private JSONObject userData = null;
	// Resume record from getResumeInfo.m. It is replaced after each successful resume or name
	// update, because handleUpdateResume fetches it again.
	private JSONObject resumeData = null;
	private JSONObject jsonQZYX = null;
	// Resume id from the lResumeId argument. It is sent as lId to both getResumeInfo.m and
	// perfectResumeInfo.m.
	private String lId = null;
	private WebView mWebView = null;
    private View header = null;
	// The popup currently open. When this is null or not showing, showPopupWindow may build a new
	// one, and an item click sets it back to null.
	private PopupWindow popupWindow;
	private	LinearLayout layout = null;
	private ListView listView = null;
	private TextView  txtTitle = null;
	// Built on the first date request and reused afterwards; showDataPickDialog resets its date to
	// today each time.
	DatePickerDialog mDatePickerDialog = null;
	private String strTitle = null;
	// Taken from the lId argument. Only updateResumeName sends it, so renaming targets a
	// separately supplied id.
	private String lId2 = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setZIndex(2);
		// initService must run before the page can call the bridge, because every bridge method
		// uses mHandler or mThread.
		initService();
		initContent(inflater);
		Log.e(TAG, "onCreateView");
		return mRootView;
	}
	
	public void initService(){
		mHandler = new LocalHandler();
		mThread = new LocalThread();
		mThread.start();
	}
	
	public void initContent(LayoutInflater inflater){
		// Inflating through a clone tied to the weekName style makes the layout's views take their
		// theme attributes from that style.
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.weekName);
		mRootView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.include_no_network_schedule, null);
		mViewBack = mRootView.findViewById(R.id.mBack);
		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), CreateResumeFragment.this);
			}
		});
		header 		  = mRootView.findViewById(R.id.header);
		mWebView 	  = (WebView)mRootView.findViewById(R.id.webview);
		// The interface name java2js must match the object the page calls. Registering it before
		// any page is loaded lets the first load see it.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptObject(), "java2js");
		// Returning true cancels every navigation the page starts, and the asset page is loaded
		// again instead. The WebView therefore never leaves resume.html, but a link click also
		// resets whatever the form held.
		mWebView.setWebViewClient(new WebViewClient(){			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				mWebView.loadUrl(DETAIL_URL);		
				return true;
			}
		});
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// The page is reloaded on every show, so data pushed earlier is gone and must be pushed
		// again by the fetch started below.
		mWebView.loadUrl(DETAIL_URL);
		// Adjust-resize shrinks the window when the keyboard opens, so fields lower in the WebView
		// stay reachable while typing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The arguments bundle must be set before the fragment is shown, because getArguments is
		// dereferenced directly here.
		lId = getArguments().getString("lResumeId");
		lId2 = getArguments().getString("lId");
		strTitle = getArguments().getString("title");
		setTitle(strTitle);
		// The first fetches run 50 ms later in the handler's MSG_HANDLE_DELAY case. The loading
		// dialog shown just after is hidden by handleGetUser, by handleGetResume (on any NSTATE)
		// or by loadResumeData.
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
		mHandler.sendMessageDelayed(msg, 50);
		showLodingDialog();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		Log.e(TAG, "onHiddenChanged");
	}
	
	@Override
	public void onFragmentHidden() {
		Log.e(TAG, "onFragmentHidden");
		if(mWebView!=null){
			// Loading an empty document clears the form while the fragment is hidden, and
			// onFragmentVisible loads the page again on return.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
		// Replaces the adjust-resize mode set in onFragmentVisible before the base class handles
		// hiding.
		FragmentMainActivity.getInstance().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		super.onFragmentHidden();
	}
	
	// Adds nCompeletePer from resumeData, only when that key is present, to nCompeletePer from
	// userData, whenever userData is non-null. For example, values 30 and 45 give 75 in the local
	// total.
	public void setCompeletePercent(){
		int nCompeletePer = 0;
		if(resumeData!=null && resumeData.has("nCompeletePer")){
			int nCompeletePer0 = JsonUtil.getInt(resumeData, "nCompeletePer");
			nCompeletePer += nCompeletePer0;
		}
		if(userData!=null){
			int nCompeletePer1 = JsonUtil.getInt(userData, "nCompeletePer");
			nCompeletePer += nCompeletePer1;
		}
	}
	
	// WebView calls these methods on a thread other than the UI thread. The sex, work-type and
	// date requests post to mHandler so their popup or dialog is created on the UI thread. The
	// other pop-up requests only queue a server fetch, and their popup opens later from
	// LocalHandler on the UI thread.
	class JavaScriptObject{
		
		@android.webkit.JavascriptInterface
		public void toUpdateData(){
			Log.i(TAG, "js call java,method=showPositonList");
		}
		
		@android.webkit.JavascriptInterface
		public void popupCardDegree(){
			Log.i(TAG, "js call java,method=popCardDegree");
			// Both degree entry points lead to the same DegreeCode request, and the result reaches
			// the page through the same setCallBackData call.
			showXl();
		}
		
		@android.webkit.JavascriptInterface
		public void popupEduExpDegree(){
			Log.i(TAG, "js call java,method=popupEduExpDegree");
			showXl();
		}
		
		@android.webkit.JavascriptInterface
		public void popupObjectiveSalary(){
			Log.i(TAG, "js call java,method=popupObjectiveSalary");
			showYx();
		}
		
		@android.webkit.JavascriptInterface
		public void popupObjectiveComNature(){
			Log.i(TAG, "js call java,method=popupObjectiveComNature");
			showDwxz();
		}
		
		@android.webkit.JavascriptInterface
		public void popupObjectiveIndustry(){
			Log.i(TAG, "js call java,method=popupObjectiveIndustry");
			showCshy();
		}
		
		@android.webkit.JavascriptInterface
		public void popupBaseSex(){
			Log.i(TAG, "js call java,method=popupBaseSex");
			// showXb builds a PopupWindow at once, so it is posted to the UI thread instead of
			// being run on the bridge thread.
			mHandler.post(new Runnable() {
				public void run() {
					showXb();
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void popupObjectiveWorkType(){
			Log.i(TAG, "js call java,method=popupObjectiveWorkType");
			mHandler.post(new Runnable() {
				public void run() {
					showGzxz();
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void popupBasePoliticalStatus(){
			Log.i(TAG, "js call java,method=popupBasePoliticalStatus");
			showZzmm();
		}
		
		@android.webkit.JavascriptInterface
		public void popupBaseSpeciality(){
			Log.i(TAG, "js call java,method=popupBaseSpeciality");
			showZylb();
		}
		
		@android.webkit.JavascriptInterface
		public void popupDate(){
			Log.i(TAG, "js call java,method=popupDate");
			// The DatePickerDialog is a view-owning object, so it is created and shown on the UI
			// thread through the handler.
			mHandler.post(new Runnable() {
				public void run() {
					showDataPickDialog();
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void sumbitToServer(final String formId, final String strJsonData){
			Log.i(TAG, "js call java,method=sumbitToServer");
			// strJsonData must be a JSON object with a type field and a data object, and the
			// update methods read the same string again on the worker thread.
			JSONObject jsonData = JsonUtil.newJSON(strJsonData);
			System.out.println(jsonData);
			// Type "0" queues the user, resume and name updates in that order, "1" queues only the
			// user update and "2" only the resume update. A missing or other type sends nothing.
			if(jsonData.has("type")){
				String strCode = JsonUtil.getString(jsonData,"type");
				if(strCode.equals("0")){
					toUpdateUserInfo(strJsonData);
					toUpdateResume(strJsonData);
					toUpdateResumeName(strJsonData);
				}
				if(strCode.equals("1")){
					toUpdateUserInfo(strJsonData);
				}
				if(strCode.equals("2")){
					toUpdateResume(strJsonData);
				}
			}
		}
	}	
	
	// DatePicker months are zero-based, and so is Calendar.set, so no adjustment is needed: month
	// index 0 with day 5 formats as "-01-05" after the year.
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker dp, int year,int month, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();  
			calendar.set(year, month, dayOfMonth);
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd"); 
			String strDate = sdf.format(calendar.getTime());
			// The date goes into the page as a single-quoted JavaScript string argument.
			String strJavascript = "javascript:setCallBackDate('"+strDate+"')";
			mWebView.loadUrl(strJavascript);
		}
	};
	
	// Each show method only forwards. showXb and showGzxz build fixed lists at once, and callers
	// on the bridge thread post them to the UI thread. The other six queue a catalogue fetch whose
	// popup opens from LocalHandler.
	public void showXl(){
		toGetXl();
	}
	
	public void showYx(){
		toGetYx();
	}
	
	public void showDwxz(){
		toGetDwxz();
	}
	
	public void showCshy(){
		toGetCshy();
	}
	
	public void showXb(){
		getXb();
	}
	
	public void showGzxz(){
		getGzxz();
	}
	
	public void showZzmm(){
		toGetZzmm();
	}
	
	public void showZylb(){
		toGetZylb();
	}
	
	// Builds a full-screen popup listing alSelection under the header view. alSelectionMap turns
	// the label the user clicks into the code sent to the page. A request that arrives while a
	// popup is showing is dropped, so a quick second tap cannot stack two windows.
	private void showPopupWindow(ArrayList<String> alSelection, HashMap<String,String> alSelectionMap, View header , String strText) {  
		if (popupWindow == null || popupWindow.isShowing()==false ) {                        
			layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.drop_stops, null); 
			listView = (ListView) layout.findViewById(R.id.umeng_update_id_ok);
			txtTitle = (TextView)layout.findViewById(R.id.block3);
			txtTitle.setText(strText);
			listView.setAdapter(new ResumePopAdapter(alSelection,getActivity()));
			popupWindow = new PopupWindow(getActivity()); 
			// Setting a background drawable makes PopupWindow handle back-key and outside
			// dismissal on older platforms; outside touches are still turned off below.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			WindowManager  wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			// The popup takes the full display width and height, so it covers the form while a
			// choice is pending.
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			popupWindow.setWidth(width);  
			popupWindow.setHeight(height);  
			popupWindow.setFocusable(true); 
			popupWindow.setTouchable(true);   
			popupWindow.setOutsideTouchable(false);
			popupWindow.setContentView(layout);
			// The x offset centres a popup of width mark_popupwindow_width under a button of width
			// bt_width. For example, 100 px and 60 px give (100 - 60) / 2 = 20 px.
			popupWindow.showAsDropDown(header,(getResources().getDimensionPixelSize(R.dimen.bt_width) - getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_width))/2, 0);  
		    						
			// The listener is attached after showing, but still before any tap, so the first click
			// already reaches it.
			listView.setOnItemClickListener(new onItemClickListenerImpl(alSelectionMap));
		}
	}
	
	// Turns a clicked label into its code through the map given at construction. If two catalogue
	// items share a label, the map holds the code put last.
	class onItemClickListenerImpl implements AdapterView.OnItemClickListener{
		public EditText txtShow;
		public HashMap<String,String>  al;
		public onItemClickListenerImpl(HashMap<String,String> al){
			this.al = al;	
		}
        public void onItemClick(AdapterView<?> parent, View arg1,int position, long id) {                                                              
        	// The cast expects ResumePopAdapter to return the label string for each position, and
        	// a null label leaves the popup open.
        	String detailName = (String)parent.getAdapter().getItem(position);     
        	if(detailName!=null){
        		// A label missing from the map gives a null code, and that null is passed to
        		// JsonUtil.put for strItemCode.
        		String detailCode = al.get(detailName);
            	JSONObject jsonObject = new JSONObject();
            	JsonUtil.put(jsonObject, "strItemName", detailName);
            	JsonUtil.put(jsonObject, "strItemCode", detailCode);
    			// The JSON object is concatenated as a JavaScript object literal, so the page
    			// receives something like
    			// setCallBackData({"strItemName":"label","strItemCode":"code"}).
    			String strJavascript = "javascript:setCallBackData("+jsonObject+")";
    			mWebView.loadUrl(strJavascript);
    			popupWindow.dismiss();
    			// Clearing the field lets the next showPopupWindow call build a fresh window with
    			// the new list and title.
    			popupWindow = null;
        	}
		}
	}	
	
	// While the dialog is visible, further date requests are ignored. Otherwise the dialog opens
	// on today's date, whether it is being created or reused.
	public void showDataPickDialog(){
		if(mDatePickerDialog == null || mDatePickerDialog.isShowing() == false){
			Calendar calendar = Calendar.getInstance();
			int year  = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day   = calendar.get(Calendar.DAY_OF_MONTH);
			Context context = mRootView.getContext();
			if(mDatePickerDialog==null){
				mDatePickerDialog = new DatePickerDialog(context, onDateSetListener, year, month, day);
				// The negative button's listener does nothing, so pressing it only closes the
				// dialog without calling onDateSetListener.
				mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}else{
				// When the dialog is reused, it is moved back to today, so the last picked date is
				// not shown again.
				mDatePickerDialog.onDateChanged(mDatePickerDialog.getDatePicker(), year, month, day);
			}
			mDatePickerDialog.show();
		}		
	}
	
	// Fixed list with no server call. The order of adds is the display order, and the three labels
	// map to the codes "0", "1" and "2".
	public void getXb(){
		ArrayList<String> codeList = new ArrayList<String>();
		HashMap<String,String> codeMap = new HashMap<String,String>();
		codeList.add("女");
		codeList.add("男");
		codeList.add("保密");
		codeMap.put("女", "0");
		codeMap.put("男", "1");
		codeMap.put("保密", "2");
		loadXb(codeList, codeMap);
	}
	
	// Fixed two-item list with no server call, mapping its labels to the codes "QZ" and "SX".
	public void getGzxz(){
		ArrayList<String> codeList = new ArrayList<String>();
		HashMap<String,String> codeMap = new HashMap<String,String>();
		codeList.add("全职");
		codeList.add("实习");
		codeMap.put("全职", "QZ");
		codeMap.put("实习", "SX");
		loadGzxz(codeList, codeMap);
	}
	
	// Takes userData from ApplicationController's cache and queues a server fetch only when the
	// cache returns null. With a cached record nothing is pushed here, because loadResumeData
	// sends both records once the resume arrives.
	public void toGetJobHunter(){
		userData = ApplicationController.getInstance().getJobHunter();
		if(userData==null){
			Bundle event = new Bundle();
			event.putInt("ACTION", LocalThread.ACTION_GET_HUNTER);
			mThread.addEvent(event);
		}
	}
	
	// Always goes to the server, even when resumeData is already set, so the page gets the latest
	// stored resume.
	public void toGetResume(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_RESUME);
		mThread.addEvent(event);
	}
	
	// Each catalogue request only queues an ACTION, and the popup is opened later by the matching
	// LocalHandler method.
	public void toGetXl(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_XL);
		mThread.addEvent(event);
	}
	
	public void toGetYx(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_YX);
		mThread.addEvent(event);
	}
	
	public void toGetDwxz(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_DWXZ);
		mThread.addEvent(event);
	}
	
	public void toGetCshy(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_CSHY);
		mThread.addEvent(event);
	}
	
	public void toGetZzmm(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_ZZMM);
		mThread.addEvent(event);
	}
	
	public void toGetZylb(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_ZYLB);
		mThread.addEvent(event);
	}
	
	// The update methods pass the raw page JSON along unparsed, and LocalThread extracts the data
	// object itself.
	public void toUpdateUserInfo(String strJsonData){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_UPDATE_USERINFO);
		event.putString("strJsonData",strJsonData);
		mThread.addEvent(event);
	}
	
	public void toUpdateResume(String strJsonData){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_UPDATE_RESUME);
		event.putString("strJsonData",strJsonData);
		mThread.addEvent(event);
	}
	
	public void toUpdateResumeName(String strJsonData){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_UPDATE_RESUMENAME);
		event.putString("strJsonData",strJsonData);
		mThread.addEvent(event);
	}
	
	// Pushes both records only when both are present. Whichever fetch completes second sends them,
	// so the page receives one setUserAndResume call when loading finishes. Each JSONObject is
	// concatenated through toString as a JavaScript object literal.
	public void loadHunterData(){
		if(userData!=null && resumeData!=null){
			String strJavascript = "javascript:setUserAndResume("+userData+","+resumeData+")";
			mWebView.loadUrl(strJavascript);
		}
	}
		
	// Same push as loadHunterData, but it also closes the loading dialog. It is reached after
	// every successful resume fetch, including those that follow an update.
	public void loadResumeData(){
		if(userData!=null && resumeData!=null){
			hiddenLoadingDialog();
			String strJavascript = "javascript:setUserAndResume("+userData+","+resumeData+")";
			mWebView.loadUrl(strJavascript);
		}		
	}
	
	// Each load method only chooses the popup title. All of them anchor the popup under header and
	// show whatever list they were given, even an empty one.
	public void loadXlData(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择最高学历";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadYxData(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择月薪";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadDwxzData(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择单位性质";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadCshyData(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择从事行业";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadXb(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择性别";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadGzxz(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择工作性质";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadZzmmData(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择政治面貌";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	public void loadZylbData(ArrayList codeList, HashMap<String,String> codeMap){
		String strText = "请选择专业类别";
		showPopupWindow(codeList, codeMap, header , strText);
	}
	
	// Runs on the UI thread and turns worker results into UI changes. The MSG_ numbers are
	// separate from LocalThread's ACTION_ numbers (for example, 0 is MSG_HANDLE_DELAY here but
	// ACTION_UPDATE_USERINFO there), so the two sets must not be mixed.
	class LocalHandler extends Handler{
		public static final int MSG_HANDLE_DELAY 		   = 0; 
		public static final int MSG_GET_HUNTER   		   = 1; 
		public static final int MSG_GET_RESUME            = 2;
		public static final int MSG_GET_XL     		   = 3;
		public static final int MSG_GET_YX 	  		   = 4;
		public static final int MSG_GET_DWXZ     		   = 5; 
		public static final int MSG_GET_CSHY     		   = 6;
		public static final int MSG_GET_ZZMM     		   = 7;
		public static final int MSG_GET_ZYLB     		   = 8;
		public static final int MSG_UPDATE_USERINFO 	   = 9;
		public static final int MSG_HANDLE_UPDATE_RESUME  = 10;
		public static final int MSG_HANDLE_UPDATE_RESUMENAME  = 11;
		
		public void handleMessage(Message msg){
			switch (msg.what) {
			
				// The hunter request is made first, so a cached record is already in userData when
				// the resume result later calls loadResumeData.
				case MSG_HANDLE_DELAY:
					toGetJobHunter();
					toGetResume();
					break;
					
				case MSG_GET_HUNTER:
					handleGetUser(msg.getData());
					break;
					
				case MSG_GET_RESUME:
					handleGetResume(msg.getData());
					break;
					
				case MSG_GET_XL:
					handleGetXl(msg.getData());
					break;
					
				case MSG_GET_YX:
					handleGetYx(msg.getData());
					break;
					
				case MSG_GET_DWXZ:
					handleGetDwxz(msg.getData());
					break;
					
				case MSG_GET_CSHY:
					handleGetCshy(msg.getData());
					break;
					
				case MSG_GET_ZZMM:
					handleGetZzmm(msg.getData());
					break;
					
				case MSG_GET_ZYLB:
					handleGetZylb(msg.getData());
					break;
					
				case MSG_UPDATE_USERINFO:
					handleUpdateUser(msg.getData());
					break;
					
				case MSG_HANDLE_UPDATE_RESUME:
					handleUpdateResume(msg.getData());
					break;		
				// A rename result is handled like a resume update, so a successful rename also
				// fetches the resume again.
				case MSG_HANDLE_UPDATE_RESUMENAME:
					handleUpdateResume(msg.getData());
					break;	
			}
			super.handleMessage(msg);
		}
		
		/**
		 * Every result hides the loading dialog, whatever its NSTATE. NSTATE 0 stores cdoItem both
		 * in userData and in the application cache before pushing to the page. NSTATE 1 or 404
		 * shows the server's RESULT_TEXT as a toast, and any other value goes to
		 * ApplicationController.showDataError.
		 */
		public void handleGetUser(Bundle retData){
			hiddenLoadingDialog();
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if(nState == 0){
				userData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
				ApplicationController.getInstance().setJobHunter(userData);
				loadHunterData();
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Same state handling as handleGetUser. On success, cdoItem replaces resumeData and
		 * loadResumeData pushes it if userData is also set.
		 */
		public void handleGetResume(Bundle retData){
			hiddenLoadingDialog();
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if(nState == 0){
				resumeData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
				loadResumeData();
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Parses a catalogue reply whose LIST holds objects with strItemName and strItemCode. The
		 * names keep server order for display, and the map pairs each name with its code. The same
		 * pattern repeats in the five handlers below, which differ only in the load method they
		 * call.
		 */
		public void handleGetXl(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			ArrayList<String> codeList = new ArrayList<String>();
			HashMap<String,String> codeMap = new HashMap<String,String>();
			JSONObject jsonObject = null;
			String name = null;
			String code = null;
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An element that is not a JSON object is logged and skipped, and the loop goes on
				// with the next one.
				for(int i=0;i<jaList.length();i++){
					try {
						jsonObject = jaList.getJSONObject(i);
						name = JsonUtil.getString(jsonObject, "strItemName");
						code = JsonUtil.getString(jsonObject, "strItemCode");
						codeList.add(name);
						codeMap.put(name, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The popup is opened even when LIST is empty, showing just the title.
				loadXlData(codeList, codeMap);
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Salary catalogue; the popup title comes from loadYxData.
		 */
		public void handleGetYx(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			ArrayList<String> codeList = new ArrayList<String>();
			HashMap<String,String> codeMap = new HashMap<String,String>();
			JSONObject jsonObject = null;
			String name = null;
			String code = null;
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				for(int i=0;i<jaList.length();i++){
					try {
						jsonObject = jaList.getJSONObject(i);
						name = JsonUtil.getString(jsonObject, "strItemName");
						code = JsonUtil.getString(jsonObject, "strItemCode");
						codeList.add(name);
						codeMap.put(name, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadYxData(codeList, codeMap);
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Unit-nature catalogue; the popup title comes from loadDwxzData.
		 */
		public void handleGetDwxz(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			ArrayList<String> codeList = new ArrayList<String>();
			HashMap<String,String> codeMap = new HashMap<String,String>();
			JSONObject jsonObject = null;
			String name = null;
			String code = null;
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				for(int i=0;i<jaList.length();i++){
					try {
						jsonObject = jaList.getJSONObject(i);
						name = JsonUtil.getString(jsonObject, "strItemName");
						code = JsonUtil.getString(jsonObject, "strItemCode");
						codeList.add(name);
						codeMap.put(name, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadDwxzData(codeList, codeMap);
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Industry catalogue; the popup title comes from loadCshyData.
		 */
		public void handleGetCshy(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			ArrayList<String> codeList = new ArrayList<String>();
			HashMap<String,String> codeMap = new HashMap<String,String>();
			JSONObject jsonObject = null;
			String name = null;
			String code = null;
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				for(int i=0;i<jaList.length();i++){
					try {
						jsonObject = jaList.getJSONObject(i);
						name = JsonUtil.getString(jsonObject, "strItemName");
						code = JsonUtil.getString(jsonObject, "strItemCode");
						codeList.add(name);
						codeMap.put(name, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadCshyData(codeList, codeMap);
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Political-status catalogue; the popup title comes from loadZzmmData.
		 */
		public void handleGetZzmm(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			ArrayList<String> codeList = new ArrayList<String>();
			HashMap<String,String> codeMap = new HashMap<String,String>();
			JSONObject jsonObject = null;
			String name = null;
			String code = null;
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				for(int i=0;i<jaList.length();i++){
					try {
						jsonObject = jaList.getJSONObject(i);
						name = JsonUtil.getString(jsonObject, "strItemName");
						code = JsonUtil.getString(jsonObject, "strItemCode");
						codeList.add(name);
						codeMap.put(name, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadZzmmData(codeList, codeMap);
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * Speciality catalogue. Which list the server returns depends on the degree code chosen in
		 * getZylbData.
		 */
		public void handleGetZylb(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			ArrayList<String> codeList = new ArrayList<String>();
			HashMap<String,String> codeMap = new HashMap<String,String>();
			JSONObject jsonObject = null;
			String name = null;
			String code = null;
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				for(int i=0;i<jaList.length();i++){
					try {
						jsonObject = jaList.getJSONObject(i);
						name = JsonUtil.getString(jsonObject, "strItemName");
						code = JsonUtil.getString(jsonObject, "strItemCode");
						codeList.add(name);
						codeMap.put(name, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadZylbData(codeList, codeMap);
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * On NSTATE 0 the user record has already been edited in place by updateUserInfo.
		 * toGetJobHunter then reads userData from the cache again and queues a fetch only if the
		 * cache is empty.
		 */
		public void handleUpdateUser(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if(nState==0){
				toGetJobHunter();
				setCompeletePercent();
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
		
		/**
		 * On NSTATE 0 the resume is fetched again, and loadResumeData then pushes both records to
		 * the page.
		 */
		public void handleUpdateResume(Bundle retData){
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if(nState==0){
				toGetResume();
				setCompeletePercent();
			}else if(nState==1 || nState==404){
				String strMsg    = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else{
				ApplicationController.showDataError(nState);
			}
		}
	}
	
	// Worker thread that makes every blocking request. The results travel back as JSON strings in
	// a Bundle, so the handler parses its own copy instead of sharing the worker's objects.
	public class LocalThread extends ThreadExt{
		public static final int ACTION_UPDATE_USERINFO     = 0;
		public static final int ACTION_GET_HUNTER     	    = 1;
		public static final int ACTION_GET_RESUME     	    = 2;
		public static final int ACTION_GET_XL              = 3;
		public static final int ACTION_GET_YX              = 4;
		public static final int ACTION_GET_DWXZ     	    = 5;
		public static final int ACTION_GET_CSHY     	    = 6;
		public static final int ACTION_GET_ZZMM     	    = 7;
		public static final int ACTION_GET_ZYLB     		= 8;
		public static final int ACTION_UPDATE_RESUME       = 9;
		public static final int ACTION_UPDATE_RESUMENAME       = 10;
		
		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {				
				
				case ACTION_UPDATE_USERINFO:
					updateUserInfo(event);
					break;
					
				case ACTION_GET_HUNTER:
					getHunterData();
					break;
					
				case ACTION_GET_RESUME: 
					getResumeData();
					break;
					
				case ACTION_GET_XL: 
					getXlData();
					break;
					
				case ACTION_GET_YX: 
					getYxData();
					break;
					
				case ACTION_GET_DWXZ: 
					getDwxzData();
					break;
					
				case ACTION_GET_CSHY: 
					getCshyData();
					break;
					
				case ACTION_GET_ZZMM: 
					getZzmmData();
					break;
					
				case ACTION_GET_ZYLB: 
					getZylbData();
					break;
					
				case ACTION_UPDATE_RESUME: 
					updateResume(event);
					break;
					
				case ACTION_UPDATE_RESUMENAME: 
					updateResumeName(event);
					break;
			}
		}
		
		/**
		 * Every fetch result is posted 700 ms later, and update results are posted at once.
		 */
		public void getHunterData(){
			String url = ApplicationController.SERVER_URL + "/getJobHunter.m";
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_HUNTER);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		/**
		 * lId must already be set by onFragmentVisible, because the resume is fetched by that id.
		 */
		public void getResumeData(){
			String url = ApplicationController.SERVER_URL + "/getResumeInfo.m";
			HashMap<String,String> params  = new  HashMap<String,String>();
			params.put("lId",lId);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url,params);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_RESUME);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		/**
		 * Each catalogue fetch asks getAppCodeItemList.m for one list, chosen by its strCode
		 * value.
		 */
		public void getXlData(){
			String loginURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("strCode", "DegreeCode");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_XL);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		public void getYxData(){
			String loginURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("strCode", "SalaryCode");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_YX);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		public void getDwxzData(){
			String loginURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("strCode", "NatureCode");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_DWXZ);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		public void getCshyData(){
			String loginURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("strCode", "Industry1Code");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_CSHY);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		public void getZzmmData(){
			String loginURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("strCode", "PoliticalCode");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_ZZMM);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}
		
		/**
		 * The speciality list depends on the user's strDegreeName: "硕士" or "博士" selects "Y", "专科"
		 * selects "Z", and any other degree, a missing key or a null userData selects "B".
		 */
		public void getZylbData(){
			String loginURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			if(userData!=null && userData.has("strDegreeName")){
				String strDegreeCode = JsonUtil.getString(userData,"strDegreeName");
				if(strDegreeCode.equals("硕士") || strDegreeCode.equals("博士")){
					mapParams.put("strCode", "Y");
				}else if(strDegreeCode.equals("专科")){
					mapParams.put("strCode", "Z");
				}else{
					mapParams.put("strCode", "B");
				}
			}else{
				mapParams.put("strCode", "B");
			}
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_GET_ZYLB);
			msg.setData(retData);
			mHandler.sendMessageDelayed(msg,700);
		}

		/**
		 * Sends only the profile keys present in the page's data object, so a form section that
		 * holds a few fields updates only those fields on the server.
		 */
		public void updateUserInfo(Bundle event){
			String url = ApplicationController.SERVER_URL + "/perfectJobHunter.m";
			HashMap<String,String> params  = new  HashMap<String,String>();
			String strJsonData = event.getString("strJsonData");
			JSONObject jsonData = JsonUtil.newJSON(strJsonData);
			JSONObject jsonObject  =  JsonUtil.getJSONOBject(jsonData, "data");
			String strEmail = null; String strUserName = null; String strMobile = null; String strRace= null; 
			String strSchoolName= null; String strDegreeName= null; String strSpecialityName= null; 
			String strSpecialityName2= null; String strPhoto= null; String strPoliticalStatus= null; 
			String strCurrCity= null; String strFamilyCity= null; String strIntro= null; String strBirthDay = null;
			String nSex= null;String strSpecialityCode = null;
			if(jsonObject.has("strUserName")){
				strUserName = JsonUtil.getString(jsonObject,"strUserName");
				params.put("strUserName", strUserName);
			}
			if(jsonObject.has("nSex")){
				nSex = JsonUtil.getString(jsonObject,"nSex");
				params.put("nSex", nSex);
			}
			if(jsonObject.has("strMobile")){
				strMobile = JsonUtil.getString(jsonObject,"strMobile");
				params.put("strMobile", strMobile);
			}
			if(jsonObject.has("strRace")){
				strRace = JsonUtil.getString(jsonObject,"strRace");
				params.put("strRace", strRace);
			}
			if(jsonObject.has("strSchoolName")){
				strSchoolName = JsonUtil.getString(jsonObject,"strSchoolName");
				params.put("strSchoolName", strSchoolName);
			}
			if(jsonObject.has("strDegreeName")){
				strDegreeName = JsonUtil.getString(jsonObject,"strDegreeName");
				params.put("strDegreeName", strDegreeName);
			}
			if(jsonObject.has("strSpecialityName")){
				strSpecialityName = JsonUtil.getString(jsonObject,"strSpecialityName");
				params.put("strSpecialityName", strSpecialityName);
			}
			if(jsonObject.has("strSpecialityCode")){
				strSpecialityCode = JsonUtil.getString(jsonObject,"strSpecialityCode");
				params.put("strSpecialityCode", strSpecialityCode);
			}
			if(jsonObject.has("strSpecialityName2")){
				strSpecialityName2 = JsonUtil.getString(jsonObject,"strSpecialityName2");
				params.put("strSpecialityName2", strSpecialityName2);
			}
			if(jsonObject.has("strBirthDay")){
				strBirthDay = JsonUtil.getString(jsonObject,"strBirthDay");
				params.put("strBirthDay", strBirthDay);
			}
			if(jsonObject.has("strPhoto")){
				strPhoto = JsonUtil.getString(jsonObject,"strPhoto");
				params.put("strPhoto", strPhoto);
			}
			if(jsonObject.has("strPoliticalStatus")){
				strPoliticalStatus = JsonUtil.getString(jsonObject,"strPoliticalStatus");
				params.put("strPoliticalStatus", strPoliticalStatus);
			}
			if(jsonObject.has("strCurrCity")){
				strCurrCity = JsonUtil.getString(jsonObject,"strCurrCity");
				params.put("strCurrCity", strCurrCity);
			}
			if(jsonObject.has("strFamilyCity")){
				strFamilyCity = JsonUtil.getString(jsonObject,"strFamilyCity");
				params.put("strFamilyCity", strFamilyCity);
			}
			if(jsonObject.has("strIntro")){
				strIntro = JsonUtil.getString(jsonObject,"strIntro");
				params.put("strIntro", strIntro);
			}
			if(jsonObject.has("strEmail")){
				strEmail = JsonUtil.getString(jsonObject,"strEmail");
				params.put("strEmail", strEmail);
			}
			JSONObject jsonResult = new JSONObject();
			// The empty JSONObject made on the previous line is replaced by the request result.
			jsonResult = VolleyUtil.getInstance().sendRequest(url,params);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// On success the sent values are written back into userData on this thread, so the
			// record matches the server without a new fetch. nCompeletePer is always taken from
			// the reply.
			if(nState==0){
				int nCompeletePer = JsonUtil.getInt(jsonResult,"nCompeletePer");
				if(strUserName!=null) 	 JsonUtil.put(userData, "strUserName", strUserName); 
				if(strMobile!=null) 	 JsonUtil.put(userData, "strMobile", strMobile); 
				if(nSex!=null) 			 JsonUtil.put(userData, "nSex",nSex);
				if(strRace!=null) 		 JsonUtil.put(userData, "strRace", strRace); 
				if(strSchoolName!=null)  JsonUtil.put(userData, "strSchoolName", strSchoolName); 
				if(strDegreeName!=null)  JsonUtil.put(userData, "strDegreeName", strDegreeName); 
				if(strSpecialityName!=null) JsonUtil.put(userData, "strSpecialityName", strSpecialityName); 
				if(strSpecialityName2!=null) JsonUtil.put(userData, "strSpecialityName2", strSpecialityName2); 
				if(strBirthDay!=null)         JsonUtil.put(userData, "strBirthDay", strBirthDay); 
				if(strPhoto!=null) 			  JsonUtil.put(userData, "strPhoto", strPhoto); 
				if(strPoliticalStatus!=null)  JsonUtil.put(userData, "strPoliticalStatus", strPoliticalStatus); 
				if(strCurrCity!=null) 		  JsonUtil.put(userData, "strCurrCity", strCurrCity); 
				if(strFamilyCity!=null) 	  JsonUtil.put(userData, "strFamilyCity", strFamilyCity); 
				if(strIntro!=null) 			  JsonUtil.put(userData, "strIntro", strIntro);
				if(strEmail!=null) 			  JsonUtil.put(userData, "strEmail", strEmail); 
				JsonUtil.put(userData, "nCompeletePer", nCompeletePer);
				Log.i("TAG", "更新用户信息成功");
			}
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage (LocalHandler.MSG_UPDATE_USERINFO);
			msg.setData(retData);
			// Posted without delay, unlike the fetch results.
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Sends the resume sections present in the data object, together with lId. QWCSZW is not a
		 * parameter of its own: it is merged into the strObjective JSON.
		 */
		public void updateResume(Bundle event){
			String url = ApplicationController.SERVER_URL + "/perfectResumeInfo.m";
			HashMap<String,String> params  = new  HashMap<String,String>();
			String strJsonData = event.getString("strJsonData");
			JSONObject jsonData = JsonUtil.newJSON(strJsonData);
			JSONObject jsonObject  =  JsonUtil.getJSONOBject(jsonData, "data");
			// The local jsonQZYX declared in each branch is separate from the field of the same
			// name.
			if(jsonObject.has("QWCSZW")){
				String strQWCSZW = JsonUtil.getString(jsonObject, "QWCSZW");
				if(resumeData!=null && resumeData.has("strObjective")){
					String strJsonQZYX = JsonUtil.getString(resumeData,"strObjective");/**返回到服务器时，这里应该加入到QWCSZW**/
					JSONObject jsonQZYX = JsonUtil.newJSON(strJsonQZYX);
					// When resumeData already has an objective, only QWCSZW is replaced inside it
					// and the other keys keep their stored values.
					if(strQWCSZW!=null){
						JsonUtil.put(jsonQZYX,"QWCSZW",strQWCSZW);
						params.put("strObjective",jsonQZYX.toString());
					}
				}else{
					// Without a stored objective, a new one is built with QWCSZW and five empty
					// keys.
					JSONObject jsonQZYX = new JSONObject();
					JsonUtil.put(jsonQZYX,"QWCSZW",strQWCSZW);
					JsonUtil.put(jsonQZYX,"QWGZXZ","");
					JsonUtil.put(jsonQZYX,"QWGZDD","");
					JsonUtil.put(jsonQZYX,"QWCSHY","");
					JsonUtil.put(jsonQZYX,"QWXZ","");
					JsonUtil.put(jsonQZYX,"BCSM","");
					params.put("strObjective",jsonQZYX.toString());
				}
			}
			// A strObjective sent by the page replaces any value merged above, because a later put
			// on the same key overwrites the earlier one.
			if(jsonObject.has("strObjective")){
				String strQZYX = JsonUtil.getString(jsonObject,"strObjective");
				params.put("strObjective",strQZYX);	
			}
			if(jsonObject.has("strEducationExp")){
				String strEducationExp = JsonUtil.getString(jsonObject,"strEducationExp");
				params.put("strEducationExp",strEducationExp);	
			}
			if(jsonObject.has("strTrainingExp")){
				String strTrainingExp = JsonUtil.getString(jsonObject,"strTrainingExp");
				params.put("strTrainingExp",strTrainingExp);	
			}
			if(jsonObject.has("strHonour")){
				String strHonour = JsonUtil.getString(jsonObject,"strHonour");
				params.put("strHonour",strHonour);	
			}
			if(jsonObject.has("strWorkExp")){
				String strWorkExp = JsonUtil.getString(jsonObject,"strWorkExp");
				params.put("strWorkExp",strWorkExp);	
			}
			if(jsonObject.has("strProjectExp")){
				String strProjectExp = JsonUtil.getString(jsonObject,"strProjectExp");
				params.put("strProjectExp",strProjectExp);	
			}
			if(jsonObject.has("strCertificate")){
				String strCertificate = JsonUtil.getString(jsonObject,"strCertificate");
				params.put("strCertificate",strCertificate);	
			}
			if(jsonObject.has("strOtherInfo")){
				String strOtherInfo = JsonUtil.getString(jsonObject,"strOtherInfo");
				params.put("strOtherInfo",strOtherInfo);	
			}
			// lId is added last, so no key from the page can replace the resume id.
			params.put("lId",lId);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url,params);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_UPDATE_RESUME);
			msg.setData(retData);
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Sends strResumeName only when the page provides it, and always sends lId2 as lId.
		 */
		public void updateResumeName(Bundle event){
			String url = ApplicationController.SERVER_URL + "/updateResumeName.m";
			HashMap<String,String> params  = new  HashMap<String,String>();
			String strJsonData = event.getString("strJsonData");
			JSONObject jsonData = JsonUtil.newJSON(strJsonData);
			JSONObject jsonObject  =  JsonUtil.getJSONOBject(jsonData, "data");
			if(jsonObject.has("strResumeName")){
				String strResumeName = JsonUtil.getString(jsonObject, "strResumeName");
				params.put("strResumeName", strResumeName);
			}
			params.put("lId",lId2);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url,params);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_UPDATE_RESUMENAME);
			msg.setData(retData);
			mHandler.sendMessage(msg);
		}
	}

	
	// onPageStart here and onPageEnd in onPause must stay paired, so MobclickAgent records one
	// page visit under TAG.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		Log.e(TAG, "onResume");	
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		Log.e(TAG, "onPause");
	}

	// The remaining lifecycle overrides add only a log line after the base call. Setup and
	// teardown of this screen happen in onCreateView, onFragmentVisible and onFragmentHidden.
	@Override
	public void onStop() {
		super.onStop();	
		Log.e(TAG, "onStop");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart");	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "onDetach");	
	}
}
