/*
 * Lists position postings in a pull-to-refresh list, lets the user tick postings and send one
 * chosen resume to all ticked ones, and opens a detail page when a posting is tapped. InfoPage is
 * not a fragment itself: the owning WelcomeFragment calls init() to get the inflated view, and
 * this class calls back into that fragment for loading indicators, navigation and the location
 * picker. List pages come from AsyncTasks that share jaData, nPageIndex, mSearchParams and
 * checkMap. The apply flow hands each network step to the LocalThread worker, whose results come
 * back through LocalHandler on the thread that created it. That flow runs as resume list, then
 * profile check, then send, and each step is started only from the previous step's result handler.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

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
import com.lanlevio.zskd.fragment.welcome.adapter.PositionAdapter;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPage {
	
	private final static String TAG = "InfoPage";
	private final static int RES_PAGE_ID = R.layout.welcome_info;
	
	EditText edtEmail;
	EditText edtPosition;
	EditText edtSubject;
	
	private WelcomeFragment fragment = null;
	
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Maps row view ids to the JSON keys the PositionAdapter reads for each row; initData fills it
	 * before any list task can build the adapter.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Index of the next page to request. It starts at 0 and is reset to 0 by each full reload. It
	 * only advances after a page with at least one item is appended, so an empty or failed page is
	 * asked for again on the next pull-up.
	 */
	private int nPageIndex = 0;
	private View base = null;
	private Context context = null;
	/**
	 * All loaded postings in display order. It stays null until the first full reload starts,
	 * which isLoadedData relies on. Full reloads replace it with a new array, and pull-ups append
	 * to it.
	 */
	private JSONArray jaData = null;
	private String strSchoolName = null;
	
	/**
	 * Sent as strInfoType with every list and view-count request, and passed to the location
	 * picker.
	 */
	private String INFO_TYPE = "Position";
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	
	private ListView actualListView = null;
	private PositionAdapter mAdapter = null;
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	
	private TextView txtAllCheck = null;
	/**
	 * Tick state per posting, keyed by the posting's lId with values check_yes or check_no; a
	 * missing key counts as unticked. The adapter is handed this map, and select-all swaps this
	 * field for the adapter's own map.
	 */
	HashMap<String, String> checkMap = new HashMap<String, String>();
	private TextView mViewTd = null;
	private LoginFragment mLoginFragment = null;
	private ResumeService mResumeService = null;
	
	private LocalHandler mHandler = null;
	private LocalThread mThread = null;
	WelcomeDetailDailog dialogResume = null;
	/**
	 * Resume list from the last successful fetch, used as the data of the resume popup.
	 */
	private JSONArray mResumeList = null;
	private InfoDetailFragment mInfoDetailFragment = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Arguments of the last full reload, replayed by pull-up so that later pages use the same
	 * keyword; an empty array means no keyword.
	 */
	private volatile JSONObject[] mSearchParams = new JSONObject[0];
	
	/**
	 * Only stores references. init() must be called before any other method, because every view
	 * field and the worker thread are set up there.
	 */
	public InfoPage(Context context, WelcomeFragment fragment){
		this.context = context;
		this.fragment = fragment;
	}
	
	/**
	 * Order matters: the layout is inflated before initViewPage looks up its views, and initData
	 * fills mMapLayout before a list task can build the adapter from it.
	 */
	public View init(){
		base = fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		initData();
		initViewPage();
		initService();
		shareUtil = new ShareUtil(fragment.getActivity());
		return base;
	}
	
	/**
	 * Starts the worker that runs the apply-flow network calls and creates the handler that brings
	 * their results back. The handler binds to the looper of the thread calling init, so the
	 * result methods run on that thread.
	 */
	public void initService(){
		mResumeService = new ResumeService();
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}
	
	public boolean isLoadedData(){
		return jaData != null;
	}
	
	/**
	 * Starts a full reload; only the first argument's strKeyword is used.
	 */
	public void getDataList(JSONObject ... params){
		new GetDataTask().execute(params);
	}
	
	/**
	 * Fetches the page at nPageIndex and appends it to jaData.
	 */
	public void getNextDataList(JSONObject ... params){
		new GetNextTask().execute(params);
	}
	
	/**
	 * Caches the signed-in user's school name when a token exists. The list tasks read the school
	 * name from ApplicationController, not from this field.
	 */
	public void initData(){
		if(ApplicationController.getInstance().hasToken()){
			JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
			if(jsonUser != null){
				strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}
		mMapLayout.put(R.id.txtTitle, "strTitle"); 
		mMapLayout.put(R.id.blockKeyword, "strKeywords"); 
		mMapLayout.put(R.id.txtPublishTime, "strPublishTime"); 
		mMapLayout.put(R.id.txtViewCount, "nViewCount"); 
	}
	
	/**
	 * Wires the page's controls. The progress dialog built here is shared by every step of the
	 * apply chain.
	 */
	public void initViewPage(){
		mProgressDialog = new ProgressDialog(fragment.getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("投递中，请稍后");
		mProgressDialog.setCancelable(false);// 设置点击屏幕不取消
		
		mViewTd = (TextView)base.findViewById(R.id.txtTd);
		mViewTd.setOnClickListener(onViewClickListener);
		
		txtAllCheck = (TextView)base.findViewById(R.id.txtAllCheck);
		txtAllCheck.setOnClickListener(onViewClickListener);
		
		mViewAddress = base.findViewById(R.id.viewAddress);
		txtAddress = (TextView)base.findViewById(R.id.txtAddress);
		mViewAddress.setOnClickListener(onViewClickListener);
		
		mViewNoNetWork = (View)base.findViewById(R.id.no_network);
		mViewNoInfo = (View)base.findViewById(R.id.no_info);
		mViewContent = (View)base.findViewById(R.id.viewCottent);
		
		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		
		mPullRefreshListView = (PullToRefreshListView) base.findViewById(R.id.pull_refresh_list);  
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {  
            @Override  
            public void onRefresh(int currMode) {  
            	// The pull gesture stays off until the task's onPostExecute turns it back on, so a
            	// second pull cannot start a load while one is running.
            	mPullRefreshListView.setPullToRefreshEnabled(false);
				// Mode 1 starts a full reload with no arguments, which also empties mSearchParams
				// and so drops any keyword for later pull-ups. Mode 2 fetches the next page with
				// the stored arguments.
				if(currMode == 1){
					new GetDataTask().execute();
				}
				else if(currMode == 2){
					//上拉加载
					new GetNextTask().execute(mSearchParams);
				}
            }  
        });
		actualListView = mPullRefreshListView.getRefreshableView();
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController.getStateListDrawable());
		
	}
	
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener{
//		0,此处的parent是指AdapterView,不是PullToRefreshListView，那AdapterView又是什么呢？
//		1,Gallery，GridView，HorizontalListView，ListView，Spinner，StackView都是AdapterView的子类。
//		2,setOnItemClickListener和setAdapter都是AdapterView的方法，所以可以将它们划归为AdapterView。
//		3,furthermore，PullToRefreshListView只持有一个AdapterView的引用，
//		所以想用PullToRefreshListView的原始API，只能使用getRefreshableView()来得到那个AdapterView。
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Rows whose item is null are ignored. For a posting it opens the detail page, lets
			// the adapter restyle the tapped row, and then reports the view in the background.
			if(parent.getAdapter().getItem(position)!=null){
				JSONObject data = (JSONObject)parent.getAdapter().getItem(position);
				toInfoDetailFragment(data);
				mAdapter.onItemClickUpdateUI(view,data);
				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
				new HandleDataClickTask().execute(params);
			}	
		}
	}
	
	/**
	 * Fire-and-forget view counter. It posts lId, info type and school name to addViewCount.m on a
	 * background thread and has no onPostExecute, so the returned JSON is not used.
	 */
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(JSONObject ... params) {
			Log.i("InfoPage","HandleDataClickTask");
			// Only the first argument is read. It is the small params object built in the click
			// listener, which carries lId and strSchoolName copied from the posting.
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL + "/addViewCount.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName", JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}
		
	}
	
	/**
	 * Shares the posting's strURL, using its title as both the title and the text, and remembers
	 * the posting in selectData.
	 */
	class MyHandleOnShareBtnClick implements PositionAdapter.HandleOnShareBtnClick{

		@Override
		public void excute(JSONObject data) {
			selectData  = data;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShareOther(strSharedUrl, strTitle, strText);
		}
		
	}
	
	/**
	 * Flips the tick for one posting and redraws its check icon, then recounts every ticked entry
	 * to label the send button.
	 */
	class MyHandleOnTdBtnClick implements PositionAdapter.HandleOnTdBtnClick{

		@Override
		public void excute(JSONObject data,View view) {
			String lId = JsonUtil.getString(data, "lId");
			ImageView imgTd = (ImageView)view.findViewById(R.id.imgTd);
			if(checkMap.containsKey(lId)){
				// strTag is read once before either branch. After the first branch writes
				// check_yes, the second test still sees the old check_no, so it does not flip the
				// tick back.
				String strTag = checkMap.get(lId);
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
			// Counts ticked entries across the whole map, not only the visible rows. Example: {a:
			// check_yes, b: check_no, c: check_yes} gives 2 and the button reads 投递2. With nothing
			// ticked it reads 投递 alone.
			int count = 0;
			for (String value : checkMap.values()) {
				if(value.equals("check_yes")){
					count++;
				}
			}
			String strCount = String.valueOf(count);
			if(strCount.equals("0")){
				mViewTd.setText("投递");
			}else{
				mViewTd.setText("投递"+strCount);
			}
		}
		
	}
	
	/**
	 * Full reload. It resets the page index, the search arguments and jaData, then requests page
	 * 0. On success it refills the list and switches between the content, no-info and no-network
	 * views according to the returned NSTATE.
	 */
	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject ... params) {
			// These resets happen on the background thread before the request is sent. As a
			// result, even a failed reload ends with a new, empty jaData handed to the adapter.
			nPageIndex = 0;
			mSearchParams = params;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL + "/getMySchoolInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			// School name, keyword and location are added only when present. The keyword comes
			// from the first argument only, so extra arguments are ignored.
			String strSchoolName = ApplicationController.getInstance().getSchoolName();
			if(strSchoolName != null){
				mapParams.put("strSchoolName", strSchoolName);
			}
			if(params != null && params.length !=0){
				JSONObject jsonParam = params[0];
				if(jsonParam.has("strKeyword")){
					mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
				}
			}
			// Location comes from the last location-picker choice; see getSelectedHotCity for
			// which choices send one.
			String strLocation = getSelectedHotCity(selectedHotCity);
			if(strLocation != null){
				mapParams.put("strLocation",strLocation);
			}
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			// NSTATE 0 is handled as success, 99999 shows the no-network view, other positive
			// codes show the server's RESULT_TEXT, and the remaining values show a generic busy
			// message.
			int nState = JsonUtil.getInt(jsonResult,"NSTATE");
			if(nState == 0){
				// On every success, lMaxId is handed to the fragment with the tag info before the
				// list itself is checked.
				String infoId = JsonUtil.getString(jsonResult, "lMaxId");	
				fragment.isVisibleNew(infoId,"info");
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An empty first page shows the no-info view. hiddenNowork runs first because each
				// helper also sets the content view, and the last call decides whether that view
				// stays visible.
				if(jaList.length() != 0){
					hiddenNowork();
					hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				}else{
					hiddenNowork();
					showNoInfo();
				}
			}else if(nState == 99999){
				hiddenNoInfo();
				showNowork();
		    }else if(nState > 0) {
		    	hiddenNoInfo();
		    	hiddenNowork();
		    	String strMsg = JsonUtil.getString(jsonResult,"RESULT_TEXT");
		    	ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
		     }else {
		    	hiddenNowork();
		    	hiddenNoInfo();
		    	ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", fragment.getActivity());
		     }
			
			// The adapter is created on the first result, even a failed one, over jaData and the
			// shared checkMap. Later results pass the current jaData and checkMap to it. This
			// matters after a reload, because jaData is then a different array.
			if(actualListView.getAdapter() == null){
				mAdapter = new PositionAdapter(base.getContext(), jaData, checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			// Ends the pull animation and re-enables the gesture turned off in onRefresh, whatever
			// the outcome.
			mPullRefreshListView.onRefreshComplete(); 
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}
	
	/**
	 * Pull-up load. It requests the page at nPageIndex with the same filters as a full reload and
	 * appends any items to jaData. It leaves the no-network and no-info views alone and reports
	 * problems only by toast. Example: after one non-empty first page nPageIndex is 1, so the
	 * pull-up asks for page 1 and moves the index to 2 if items came back.
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject ... params) {
			String loginURL = ApplicationController.SERVER_URL + "/getMySchoolInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			if(params != null && params.length !=0){
				JSONObject jsonParam = params[0];
				if(jsonParam.has("strKeyword")){
					mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
				}
			}
			String strSchoolName = ApplicationController.getInstance().getSchoolName();
			if(strSchoolName != null){
				mapParams.put("strSchoolName", strSchoolName);
			}
			String strLocation = getSelectedHotCity(selectedHotCity);
			if(strLocation != null){
				mapParams.put("strLocation",strLocation);
			}
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult,"NSTATE");
			if(nState == 0){
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if(jaList.length() != 0){
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				}else{
					// An empty page leaves nPageIndex unchanged, so the next pull-up asks for the
					// same page.
					ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了", fragment.getActivity());
				}
			}else if(nState == 99999){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", fragment.getActivity());
		    }
		    else if(nState > 0) {
		    	String strMsg = JsonUtil.getString(jsonResult,"RESULT_TEXT");
		    	ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
		     }
		    else {
		    	ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", fragment.getActivity());
		     }
			
			// Same adapter setup as in GetDataTask, used when a pull-up finishes before any
			// adapter exists.
			if(actualListView.getAdapter() == null){
				mAdapter = new PositionAdapter(base.getContext(), jaData, checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			}else{
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete(); 
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}
	
	/**
	 * Opens the shared detail fragment for one posting. The fragment and its Bundle are created
	 * and registered only once and then reused, so every value below is overwritten on each tap.
	 */
	public void toInfoDetailFragment(JSONObject data){

		String strSharedUrl = "";
		String strTitle = "";
		String strText = "";
		String strUrl = "";
		String strEmail = "";
		
		strSharedUrl = JsonUtil.getString(data, "strURL");
		strTitle = JsonUtil.getString(data, "strTitle");
		strText = JsonUtil.getString(data, "strTitle");
		strUrl = JsonUtil.getString(data, "strURL");
		strEmail = JsonUtil.getString(data, "strEmail");
		
		if(mInfoDetailFragment == null){
			mInfoDetailFragment = new InfoDetailFragment();
			mInfoDetailFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mInfoDetailFragment);
			mInfoDetailFragment.setArguments(new Bundle());
		}
		mInfoDetailFragment.setZIndex(1);
		// Only a non-empty strEmail containing @ counts. The detail page receives a flag string
		// rather than the address itself.
		if(!StringUtil.isEmpty(strEmail) && strEmail.contains("@")){
			mInfoDetailFragment.getArguments().putString("strEmail", "notEmpty");
		}else{
			mInfoDetailFragment.getArguments().putString("strEmail", "isEmpty");
		}
		mInfoDetailFragment.getArguments().putString("strSharedUrl",strSharedUrl);
		mInfoDetailFragment.getArguments().putString("strTitle",strTitle);
		mInfoDetailFragment.getArguments().putString("strText",strText);
		mInfoDetailFragment.getArguments().putString("strUrl",strUrl);
		// The whole posting is also passed along as a JSON string.
		mInfoDetailFragment.getArguments().putString("data",data.toString());
		fragment.OnInfoClick(mInfoDetailFragment,fragment);
	}
	
	public void showHotCitySelcet(String strInfoType){
		fragment.showHotCitySelcet(strInfoType);
	}
	
	/**
	 * Stores the picked location and always starts a full reload with no arguments, which also
	 * clears the keyword. The label shows the item name only for a province; any other choice,
	 * including null, shows the default label. Example: {strType: city, strItemName: X} keeps the
	 * default label, yet getSelectedHotCity still sends X as strLocation.
	 */
	public void onHotCitySelected(JSONObject jsonLocation){
		String strLocation = "不限";
		selectedHotCity = jsonLocation;
		if(jsonLocation != null && jsonLocation.has("strType") && JsonUtil.getString(jsonLocation, "strType").equals("province")){
			strLocation = JsonUtil.getString(jsonLocation, "strItemName");
		}
		txtAddress.setText(strLocation);
		getDataList();
	}
	
	/**
	 * Returns strItemName for any location that has a strType key, whatever its value. It returns
	 * null for null or untyped input, in which case no strLocation is sent.
	 */
	public String getSelectedHotCity(JSONObject jsonLocaition){
		String strItemName = null;
		if(jsonLocaition != null && jsonLocaition.has("strType")){
			strItemName =  JsonUtil.getString(jsonLocaition, "strItemName");
		}
		return strItemName;
	}
	
	public void setAddress(String strLocation){
		txtAddress.setText(strLocation);
	}
	
	/**
	 * One listener for all the page's controls, dispatched by view id.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtAllCheck:
				if(mAdapter != null){
					// The toggle state is read from the label text itself: 全选 ticks everything,
					// 取消全选 clears it, and any other label does nothing.
					if(txtAllCheck.getText().toString().trim().equals("全选")){
						mAdapter.checkAllOrCancel("check_yes");
						txtAllCheck.setText("取消全选");
						// After ticking everything, the field is switched to the adapter's map, so
						// the count and later sends read the same entries the adapter just set.
						checkMap = mAdapter.getCheckMap();
						String strCount = "";
						if(checkMap != null){
							int count = 0;
							for (String value : checkMap.values()) {
								if(value.equals("check_yes")){
									count++;
								}
							}
							strCount = String.valueOf(count);
							mViewTd.setText("投递"+strCount);
						}
				    }
					else if(txtAllCheck.getText().toString().trim().equals("取消全选")){
						// The map is cleared before the adapter is told to untick, so no leftover
						// check_yes entries remain for getStringJsonData.
						checkMap.clear();
						mAdapter.checkAllOrCancel("check_no");
						txtAllCheck.setText("全选");
						mViewTd.setText("投递");
					}
				}
				break;
			case R.id.txtTd:
				// getStringJsonData returns null when no loaded posting is ticked, which doubles
				// as the empty-selection check.
				String strJaData = getStringJsonData();
				if(strJaData == null){
					ToastUtilDialog.getInstance().toShowMsg("请选择要投递的职位", fragment.getActivity());
				}else{
					toApplyPosition();
				}
				break;
			case R.id.no_network:
				toRefresh();
				break;
			case R.id.no_info:
				toNoDataRefresh();
				break;
			case R.id.viewAddress:
				showHotCitySelcet(INFO_TYPE);
				break;
			}
		}
	};
	
	
	/**
	 * Without a token, the login popup is shown. Otherwise the worker fetches the resume list, and
	 * its result opens the resume popup through handleGetResumeList.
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
	
	AlertDialog dialog = null;
	View mViewPopup = null;
	
	static String strTip = "您需要登录可以继续操作";
	
	/**
	 * The dialog is built once and kept; later calls only show it again. show() runs before the
	 * window size and content view are set. Example: a 1080 px wide screen gives an 864 px wide
	 * popup, with 220 dp converted to pixels for the height.
	 */
	public void showLoginPop(Context context){
		if (dialog == null) {//未被初始化
			dialog = new AlertDialog.Builder(fragment.getActivity()).create();
			dialog.show();
			int screenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
			double realWidth = screenWidth*0.8;
			double realHeight = DensityUtil.dip2px(context, 220);	
			dialog.getWindow().setLayout((int)realWidth, (int)realHeight);
			mViewPopup = LayoutInflater.from(context).inflate(R.layout.popup_tologin, null);
			dialog.setContentView(mViewPopup);
			View btnToLogin = mViewPopup.findViewById(R.id.btnToLogin);
			View btnCancel = mViewPopup.findViewById(R.id.btnCancel);
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(mLoginFragment == null){
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
						mLoginFragment.setBackFragment(fragment);
						mLoginFragment.setZIndex(1);
					}
					// The login fragment is created and registered once, then reused on each login
					// tap.
					fragment.OnInfoClick(mLoginFragment,fragment);
					FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment,fragment);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
						dialog.dismiss();
                   }
           });

	      } else {
	              dialog.show();//直接显示就好了
	      }
	       // The tip text is set on every call, whether the dialog is new or reused.
	       TextView txtTip = (TextView) mViewPopup.findViewById(R.id.txtTip);
	       txtTip.setText(strTip);
	   }
	
	
	View mViewPopupResume = null;
	ListView listViewResume = null;
	ResumeListAdapter resumeAdapter = null;
	/**
	 * Maps the resume row's title view to strResumeName for the popup adapter.
	 */
	HashMap<Integer,String> itemLayoutMap = new HashMap<Integer,String>();
	/**
	 * Single-choice state of the resume popup: the chosen resume and its row, or null and -1 when
	 * none is chosen.
	 */
	JSONObject selectedResume = null;
	private int checkPosition = -1;
	
	/**
	 * Builds a new resume popup on each call over mResumeList and dims the activity window to 0.6
	 * alpha while it shows; the alpha returns to 1.0 on dismiss. The popup is 80% of the screen
	 * width wide and 240 dp (in pixels) high.
	 */
	public void showResumeFilePop(){
		itemLayoutMap.put(R.id.txtTitle, "strResumeName"); 
		dialogResume = new WelcomeDetailDailog(fragment.getActivity(),R.style.dialog);
		WindowManager.LayoutParams lp = fragment.getActivity().getWindow().getAttributes();
	    lp.alpha = 0.6f;
	    fragment.getActivity().getWindow().setAttributes(lp);
		dialogResume.show();
		//设置对话框的大小
		int screenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
		double realWidth = screenWidth*0.8;
		double realHeight = screenWidth*0.8;
		//设置对话框的大小
		Window dialogWindow = dialogResume.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height =  DensityUtil.dip2px(context, 240);
		p.width = (int)realWidth;
		dialogWindow.setAttributes(p);

		mViewPopupResume = LayoutInflater.from(base.getContext()).inflate(R.layout.popup_resume_file, null);
		mViewPopupResume = (LinearLayout) ((LayoutInflater)fragment.getActivity()  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(  
                R.layout.popup_resume_file, null);  
		listViewResume = (ListView)mViewPopupResume.findViewById(R.id.radiolistview);
		listViewResume.setOnItemClickListener(onItemClickListener);
		resumeAdapter = new ResumeListAdapter(fragment.getActivity(), mResumeList);
		resumeAdapter.setMapLayout(itemLayoutMap);
		listViewResume.setAdapter(resumeAdapter);
		dialogResume.setContentView(mViewPopupResume);
		View btn1 = mViewPopupResume.findViewById(R.id.blockQuickSend);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the progress dialog is showing, so one tap starts one
				// check-then-send chain. Each ending of that chain dismisses the dialog again.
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
			    lp.alpha = 1.0f;
			    fragment.getActivity().getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * Single selection: tapping the checked row clears the choice, and tapping any other row moves
	 * the choice there.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position == checkPosition){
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
	 * Runs on the looper it was created with, and hands the worker's Bundle to the result method
	 * matching each message code.
	 */
	class LocalHandler extends Handler{
		public static final int MSG_GET_RESUME_LIST = 0;
		public static final int MSG_HANDLE_CHECK_PERFECT = 1;
		public static final int MSG_HANDLE_SEND_RESUME = 2;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_RESUME_LIST:
				handleGetResumeList(msg.getData());
				break;
			case MSG_HANDLE_CHECK_PERFECT:
				handleCheckPerfect(msg.getData());
				break;
			case MSG_HANDLE_SEND_RESUME:
				handleSendResume(msg.getData());
				break;
			}
		}
		
	}
	
	
	/**
	 * Parses the worker's resume-list result. A missing return object is reported as a network
	 * problem. nCode 0 stores response.cdoList and opens the popup only when the list has at least
	 * one resume. For positive codes the message is read from the outer object's RESULT_TEXT.
	 */
	public void handleGetResumeList(Bundle retData){
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
		if(jsonReturn == null){
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", fragment.getActivity());
		}else{
			int nState = JsonUtil.getInt(jsonReturn,"nCode");
			if(nState == 0){
				//查询结果成功
				mResumeList = JsonUtil.getJSONArray(
				JsonUtil.getJSONOBject(jsonResult, "response"),"cdoList");
				if(mResumeList.length() != 0){
					showResumeFilePop();
				}else{
					 ToastUtilDialog.getInstance().toShowMsg("没有简历，请先前往简历界面上传简历", fragment.getActivity());
				}
			}else if(nState > 0) {
		    	String strMsg = JsonUtil.getString(jsonResult,"RESULT_TEXT");
		    	ToastUtilDialog.getInstance().toShowMsg(strMsg, context);
		    }else{
		    	ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", context);
		    }
		}
	}
	
	/**
	 * threadProc reads the action code and ignores unknown codes. Each event runs one blocking
	 * request on this thread and posts its result to mHandler.
	 */
	class LocalThread extends ThreadExt {
		public static final int ACTION_SEND_RESUME =0;
		public static final int ACTION_APPLY_POSITION = 1;
		public static final int ACTION_CHECK_PERFECT = 3;
		
		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_SEND_RESUME:
				sendResume(event);
				break;
			case ACTION_APPLY_POSITION:
				getResumeList();
	            break;
			case ACTION_CHECK_PERFECT:
				checkPerfect();
				break;
			}
		}
	}
	
	/**
	 * Queues the profile check. Its result reaches handleCheckPerfect, which queues the send only
	 * on success.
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
	 * Runs on the worker thread. The result travels as a JSON string in a Bundle, because Message
	 * data carries Bundles, not JSONObject.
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
	 * Runs on the worker thread and calls checkStudentInfo.m with no parameters; the result goes
	 * to handleCheckPerfect.
	 */
	public void checkPerfect(){
		JSONObject params = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL + "/checkStudentInfo.m";
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the worker thread. With no resume chosen, it closes the progress dialog and asks for
	 * one without sending a request. Otherwise it posts the resume's lId together with the ticked
	 * postings as a JSON array string.
	 */
	public void sendResume(Bundle event){
		if(selectedResume == null){
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			ToastUtilDialog.getInstance().toShowMsg("请先选择简历", fragment.getActivity());
		}else{
			String id =  JsonUtil.getString(selectedResume, "lId");
			JSONObject params = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL + "/sendResume.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			String strJaData = getStringJsonData();
			mapParams.put("lResumeId", id);
			mapParams.put("jaPosition", strJaData);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
			Bundle data = new Bundle();
			data.putString("strJsonResult", jsonResult.toString());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds the send payload from the loaded postings whose lId maps to check_yes, in list order;
	 * ticks for ids not in jaData are skipped. Example: jaData [A, B, C] with checkMap {A:
	 * check_yes, C: check_no} yields one object for A, holding strEmail, lComId, strComName,
	 * lPositionId and strTitle. When nothing qualifies it returns null, not an empty array string.
	 */
	public String getStringJsonData(){
		JSONArray jaJsondata = new JSONArray();
		for(int i = 0; i < jaData.length(); i++) {  
			JSONObject jsonItem = JsonUtil.getItemByIndex(jaData,i);
			String lId = JsonUtil.getString(jsonItem, "lId");
			if(checkMap.containsKey(lId)){
				String strTag = checkMap.get(lId);
				if(strTag.equals("check_yes")){//选中的条目
					String strEmail = JsonUtil.getString(jsonItem, "strEmail");
					String lComId = JsonUtil.getString(jsonItem, "lComId");
					String strComName = JsonUtil.getString(jsonItem, "strCompanyName");
					String lPositionId = JsonUtil.getString(jsonItem, "lId");
					String strTitle = JsonUtil.getString(jsonItem, "strTitle");
					JSONObject jsonItemData = new JSONObject();
					JsonUtil.put(jsonItemData, "strEmail", strEmail);
					JsonUtil.put(jsonItemData, "lComId", lComId);
					JsonUtil.put(jsonItemData, "strComName", strComName);
					JsonUtil.put(jsonItemData, "lPositionId", lPositionId);
					JsonUtil.put(jsonItemData, "strTitle", strTitle);
					jaJsondata.put(jsonItemData);
				}
			}
		}
		String strJsonData = null;
		if(jaJsondata.length() == 0){
			strJsonData = null;
		}else{
			strJsonData = jaJsondata.toString();
		}
		return strJsonData;
	}
	
	/**
	 * On NSTATE 0 it leaves the progress dialog showing and queues the send; every other state
	 * closes the dialog and shows a message. A null result string does nothing, leaving the dialog
	 * up.
	 */
	private void handleCheckPerfect(Bundle data){
		String strJSON = data.getString("strJsonResult");
		if(strJSON != null){
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult,"NSTATE");
			if(state == 0){
				toSendResume();
			}else if(state == 99999){
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", fragment.getActivity());
			}else if(state > 0){
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				String strMsg = JsonUtil.getString(jsonResult,"RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
			}else{
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", fragment.getActivity());
			}
		}	
	}
	
	
	/**
	 * Ends the apply chain. Both the progress dialog and the resume popup are closed before the
	 * outcome toast, whatever NSTATE says.
	 */
	private void handleSendResume(Bundle data){
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
		dialogResume.dismiss();
		String strJSON = data.getString("strJsonResult");
		if(strJSON != null){
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult,"NSTATE");
			if(state == 0){
				ToastUtilDialog.getInstance().toShowMsg("投递成功", fragment.getActivity());
			}else if(state == 99999){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", fragment.getActivity());
			}else if(state > 0){
				String strMsg = JsonUtil.getString(jsonResult,"RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
			}else{
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", fragment.getActivity());
			}
		}

	}
	
	//重新刷新数据
			View mViewNoNetWork = null;
			View mViewNoInfo = null;
			View mViewContent = null;
			
			/**
			 * Retry from the no-network view. Only when connected does it hide that view, show the
			 * loading indicator and start a full reload 500 ms later; otherwise it only shows a
			 * toast.
			 */
			public void toRefresh(){
				boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
				if(!isConnected){
					ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况", fragment.getActivity());
				}else{
					hiddenNowork();
					fragment.showLoading();
					new Handler().postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	getDataList();
			            }
			        }, 500);
				}
			}
			
			/**
			 * Retry from the no-info view; unlike toRefresh, it does not check connectivity first.
			 */
			public void toNoDataRefresh(){
				hiddenNoInfo();
				fragment.showLoading();
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	getDataList();
		            }
		        }, 500);
			}
			
			/**
			 * Each show or hide helper toggles one overlay and the content view together, so when
			 * several run in a row the last one decides whether the content is visible.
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
}
