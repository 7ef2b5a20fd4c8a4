/*
 * Drives a paged list of position postings: it inflates the page, fetches pages from the server,
 * lets the user tick rows and send one chosen resume to every ticked posting. List loads run in
 * AsyncTasks that reset or extend the shared jaData array and rebuild or refresh one
 * PositionAdapter. Applying is a chain of steps: each network step is queued on LocalThread as an
 * ACTION event, and its result comes back through LocalHandler, which starts the next step. Ticks
 * are kept in checkMap, keyed by each row's lId, and getStringJsonData turns them into the request
 * payload. init() must run before any other method, because every view, the worker thread and the
 * handler are created there.
 */
package com.lanlevio.zskd.info.fragment;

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
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.resume.ResumeListAdapter;
import com.lanlevio.zskd.http.service.ResumeService;
import com.lanlevio.zskd.info.adapter.PositionAdapter;
import com.lanlevio.zskd.search.SearchInfoFragment;
import com.lanlevio.zskd.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the page's views and state for one RecruitFragment, which it calls back to show or hide
 * loading and to switch to detail, search and login fragments.
 */
public class OutInfoPage {
	
	private static final String TAG = "InfoPage";
	private RecruitFragment fragment = null;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Maps view ids to the JSON keys that PositionAdapter receives through setMapLayout; it is
	 * filled once in initData.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Page to request next: GetDataTask sets it to 0, and each load that returns a non-empty LIST
	 * adds one, so after a refresh it is 1 and the first pull-up asks for page 1.
	 */
	private int nPageIndex = 0;
	private View base = null;
	/**
	 * Resource id passed to inflate in init() to build the whole page.
	 */
	private static final int RES_PAGE_ID = 2130903239;
	private Context context = null;
	/**
	 * All rows loaded so far; it is null until the first GetDataTask runs, and each refresh
	 * replaces it with a new array before later pages are appended.
	 */
	private JSONArray jaData = null;
	private String strSchoolName = null;
	/**
	 * Sent as strInfoType with every list request and view-count request.
	 */
	private String INFO_TYPE = "Position";
	private ListView actualListView = null;
	
	private PositionAdapter mAdapter = null;
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	/**
	 * Location chosen from the hot-city picker; getSelectedHotCity turns it into the strLocation
	 * request parameter.
	 */
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	private SearchInfoFragment mSearchInfoFragment = null;
	private TextView txtAllCheck = null;
	/**
	 * Tick state per row lId, holding "check_yes" or "check_no"; an lId with no entry counts as
	 * unticked.
	 */
	HashMap<String, String> checkMap = new HashMap<String, String>();
	private LocalHandler mHandler = null;
	private LocalThread mThread = null;
	WelcomeDetailDailog dialogResume = null;
	private JSONArray mResumeList = null;
	private LoginFragment mLoginFragment = null;
	EditText edtEmail;
	EditText edtSubject;
	EditText edtPosition;
	private ResumeService mResumeService = null;
	private TextView mViewTd = null;
	private InfoDetailFragment mInfoDetailFragment = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Index of the resume ticked in the resume dialog, or -1 when none is ticked.
	 */
	private int checkPosition = -1;
	/**
	 * Prompt shown in the login popup, telling the user to log in to continue.
	 */
	static String strTip = "您需要登录可以继续操作";
	
	public OutInfoPage(Context context, RecruitFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}
	
	/**
	 * Inflates the page first, because initViewPage looks up every view inside base; it then
	 * starts the worker thread and builds the share helper, and returns the root view for the
	 * fragment to host.
	 */
	public View init() {
		base = fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		initData();
		initViewPage();
		initService();
		shareUtil = new ShareUtil(fragment.getActivity());
		return base;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the calling thread, so results the worker
	 * posts to mHandler are handled on that thread.
	 */
	public void initService() {
		mResumeService = new ResumeService();
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}
	
	/**
	 * True once a refresh has started, even one that later failed, because GetDataTask assigns a
	 * fresh array before it sends its request.
	 */
	public boolean isLoadedData() {
		return jaData != null;
	}
	
	/**
	 * Clears the rows so that isLoadedData reports false and a caller can tell that a reload is
	 * needed.
	 */
	public void emptyData() {
		if (jaData != null) {
			jaData = null;
		}
	}
	
	/**
	 * Starts a full reload from page 0; the first param, if any, may carry a strKeyword filter.
	 */
	public void getDataList(JSONObject...params) {
		new GetDataTask().execute(params);
	}
	
	public void getNextDataList(JSONObject...params) {
		new GetNextTask().execute(params);
	}
	
	/**
	 * View-id to JSON-key map for the resume list; showResumeFilePop fills it.
	 */
	HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();
	/**
	 * strSchoolName is read only when a token exists and the job-hunter JSON is present; the list
	 * requests take the school name from ApplicationController instead.
	 */
	public void initData() {
		if (ApplicationController.getInstance().hasToken()) {
			JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
			if (jsonUser != null) {
				strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}
		mMapLayout.put(R.id.edtPosition, "strTitle");
		mMapLayout.put(R.id.loading, "strKeywords");
		mMapLayout.put(R.id.viewHideBanner, "strPublishTime");
		mMapLayout.put(R.id.txtAddress, "nViewCount");
	}
	
    /**
     * Builds the progress dialog used while sending a resume, wires every click target to
     * onViewClickListener and sets up the pull-to-refresh list.
     */
    public void initViewPage() {
    	mProgressDialog = new ProgressDialog(fragment.getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The message tells the user that delivery is in progress; setCancelable(false) keeps it
		// on screen until a handler step dismisses it.
		mProgressDialog.setMessage("投递中，请稍后");
		mProgressDialog.setCancelable(false);
		
		mViewNoNetWork = base.findViewById(R.id.btnImport);
		mViewNoInfo = base.findViewById(R.id.viewParent);
		mViewContent = base.findViewById(R.id.block6);
		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		mViewTd = (TextView)base.findViewById(R.id.txt_time_year);
		mViewTd.setOnClickListener(onViewClickListener);
		txtAllCheck = (TextView)base.findViewById(R.id.txtAllCheck);
		txtAllCheck.setOnClickListener(onViewClickListener);
		mViewAddress = base.findViewById(R.id.txt_time_day);
		txtAddress = (TextView)base.findViewById(R.id.edtNature);
		mViewAddress.setOnClickListener(onViewClickListener);
		mPullRefreshListView = (PullToRefreshListView) base.findViewById(R.id.btnExitLogin);
        // Each gesture starts a task without params, so pull loads never send a keyword.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(int currMode) {
				// Pull is switched off here and switched on again only at the end of the task's
				// onPostExecute, so a second pull cannot start an overlapping load.
				mPullRefreshListView.setPullToRefreshEnabled(false);
				// 1: pull down to refresh, 2: pull up to load the next page
				if (currMode == 1) {
					GetDataTask getDataTask = new GetDataTask();
					getDataTask.execute();
				}else if (currMode == 2) {
					GetNextTask getDataTask = new GetNextTask();
					getDataTask.execute();
				}
			}
		});
        actualListView = mPullRefreshListView.getRefreshableView();
        OnPtlItemClickListener listener = new OnPtlItemClickListener();
        actualListView.setOnItemClickListener(listener);
        actualListView.setSelector(ApplicationController.getStateListDrawable());
    }
    
    /**
     * On a tap, opens the posting's detail page, lets the adapter restyle the row, then reports
     * the view in the background.
     */
    class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items the adapter returns as null are ignored.
			if (parent.getAdapter().getItem(position) != null) {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				toInfoDetailFragment(data);
				mAdapter.onItemClickUpdateUI(view, data);
				
				// Only lId and strSchoolName from the row are forwarded, together with INFO_TYPE;
				// HandleDataClickTask reads the same keys.
				final JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
				new HandleDataClickTask().execute(params);
			}
		}
	}
    
    /**
     * Reuses a single InfoDetailFragment: the first call creates it, registers it and gives it an
     * argument Bundle; every call after that overwrites the same keys and shows it again.
     */
    public void toInfoDetailFragment(JSONObject data) {
    	String strSharedUrl = JsonUtil.getString(data, "strURL");
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strText = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
		String strEmail = JsonUtil.getString(data, "strEmail");
		if (mInfoDetailFragment == null) {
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
		// The detail page gets only a flag, not the address: a null or empty value, or one without
		// '@', gives "isEmpty", and anything else gives "notEmpty".
		if (StringUtil.isEmpty(strEmail) || !strEmail.contains("@")) {
			mInfoDetailFragment.getArguments().putString("strEmail", "isEmpty");
		}else {
			mInfoDetailFragment.getArguments().putString("strEmail", "notEmpty");
		}
		mInfoDetailFragment.getArguments().putString("data", data.toString());
		fragment.OnInfoClick(mInfoDetailFragment, fragment);
    }
    
    /**
     * The search fragment is also created once, then reused and brought to the front.
     */
    public void toSearchFragment() {
    	if (mSearchInfoFragment == null) {
			mSearchInfoFragment = new SearchInfoFragment();
			mSearchInfoFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mSearchInfoFragment);
		}
		mSearchInfoFragment.setZIndex(1);
		fragment.OnInfoClick(mSearchInfoFragment, fragment);
    }
    
    public void showHotCitySelcet(String strInfoType) {
    	fragment.showHotCitySelcet(strInfoType);
    }
    
    /**
     * Fallback location used by getSelectedHotCity when no usable hot-city selection exists.
     */
    private String strDftLocation = null;
    
    public void setAddress(String strLocation) {
    	txtAddress.setText(strLocation);
    }
    
    /**
     * Stores the pick and reloads page 0; the label shows strItemName only for strType "province",
     * and any other pick, or null, shows "不限" (no limit).
     */
    public void onHotCitySelected(JSONObject jsonLocation) {
    	selectedHotCity = jsonLocation;
        String strLocation = "不限";
        if (jsonLocation != null && jsonLocation.has("strType")) {
	        String strType = JsonUtil.getString(jsonLocation, "strType");
	        if (strType.equals("province")) {
		        strLocation = JsonUtil.getString(jsonLocation, "strItemName");
	        }
        }
        txtAddress.setText(strLocation);
        getDataList();
    }
    
    /**
     * Only records the fallback and updates the label; unlike onHotCitySelected, it does not
     * reload.
     */
    public void onDftHotCitySelected(String strLocation) {
    	strDftLocation = strLocation;
        if (!StringUtil.isEmpty(strLocation)) {
        	txtAddress.setText(strDftLocation);
        }else {
        	txtAddress.setText("不限");
        }
    }
    
    /**
     * Resolves the strLocation filter. null gives the fallback, or null if the fallback is empty.
     * An object with "noLimit" gives null, so no filter. An object without strType gives the
     * fallback. Any other object gives its strItemName, so {"strType":"city","strItemName":"A"}
     * gives "A".
     */
    public String getSelectedHotCity(JSONObject jsonLocaition) {
    	String strLocation = null;
        
        if (jsonLocaition == null) {
        	if (!StringUtil.isEmpty(strDftLocation)) {
        		strLocation = strDftLocation;
        	}
        }else {
        	if (!jsonLocaition.has("noLimit")) {
	        	if (!jsonLocaition.has("strType")) {
	        		if (!StringUtil.isEmpty(strDftLocation)) {
	            		strLocation = strDftLocation;
	            	}
	        	}else {
	        		strLocation = JsonUtil.getString(jsonLocaition, "strItemName");
	        	}
        	}
        }
    	return strLocation;
    }
    
    /**
     * Routes every click on the page by view id: retry views, the location picker, the deliver
     * button and the select-all toggle.
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnImport:
				toRefresh();
				break;
			case R.id.viewParent:
				toNoDataRefresh();
				break;
			case R.id.txt_time_day:
				showHotCitySelcet(INFO_TYPE);
				break;
			case R.id.txt_time_year:
				// A null payload means no row is ticked, so the user is asked to pick a position
				// before applying starts.
				String strJaData = getStringJsonData();
				if (strJaData == null) {
					ToastUtil.toShowMsg("请选择要投递的职位");
				}else {
					toApplyPosition();
				}
				break;
			case R.id.txtAllCheck:
				if (mAdapter != null) {
					String strAll = txtAllCheck.getText().toString().trim();
					// The toggle's own text stores its state: "全选" (select all) ticks every row,
					// and "取消全选" (cancel select all) unticks them.
					if (strAll.equals("全选")) {
						mAdapter.checkAllOrCancel("check_yes");
						txtAllCheck.setText("取消全选");
						// checkMap is swapped for the adapter's map, then its "check_yes" values
						// are counted for the button label; with 12 rows the label reads "投递12".
						checkMap = mAdapter.getCheckMap();
						if (checkMap != null) {
							Collection<String> collect = checkMap.values();
							int num = 0;
							for (String string : collect) {
								if (string.equals("check_yes")) {
									num++;
								}
							}
							String strCheck = String.valueOf(num);
							mViewTd.setText("投递" + strCheck);
						}
					}else if (strAll.equals("取消全选")) {
						// Clearing the map resets every tick before the adapter marks all rows
						// "check_no", and the label drops its count.
						checkMap.clear();
						mAdapter.checkAllOrCancel("check_no");
						txtAllCheck.setText("全选");
						mViewTd.setText("投递");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	AlertDialog dialog = null;
	View mViewPopup = null;
	
	/**
	 * Without a token, only the login popup appears; with one, the worker fetches the resume list,
	 * and the flow continues in handleGetResumeList.
	 */
	public void toApplyPosition() {
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			showLoginPop(base.getContext());
		}else {
			Bundle event = new Bundle();
			event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
			mThread.addEvent(event);
		}
	}
	
	/**
	 * Builds the login popup on the first call and only shows it again on later calls; the tip
	 * text is set on every call.
	 */
	public void showLoginPop(Context context) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(fragment.getActivity()).create();
			dialog.show();
			int screenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
			// Width is 80% of the screen and height is 220dp in pixels, so a 1080 px wide screen
			// gives an 864 px wide dialog.
			double realWidth = screenWidth * 0.8;
			double realHeight = DensityUtil.dip2px(context, 220);
			dialog.getWindow().setLayout((int) realWidth, (int) realHeight);
			mViewPopup = LayoutInflater.from(context).inflate(2130903175, null);
			dialog.setContentView(mViewPopup);
	        View btnToLogin = mViewPopup.findViewById(R.id.umeng_update_content);
	        View btnCancel = mViewPopup.findViewById(R.id.btnCancel);
	        btnToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (mLoginFragment == null) {
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
						mLoginFragment.setBackFragment(fragment);
						mLoginFragment.setZIndex(1);
					}
					fragment.OnInfoClick(mLoginFragment, fragment);
					FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment, fragment);
				}
			});
	        btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else {
			dialog.show();
		}
		// Runs on both paths, so the popup always shows the current strTip.
		TextView txtTip = (TextView)mViewPopup.findViewById(R.id.btnCommen);
		txtTip.setText(strTip);
	}
	
	/**
	 * Shares a row's strURL, using its strTitle as both the title and the text.
	 */
	class MyHandleOnShareBtnClick implements PositionAdapter.HandleOnShareBtnClick {
		@Override
		public void excute(JSONObject data) {
			selectData = data;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShareOther(strSharedUrl, strTitle, strText);
		}
	}
	
	/**
	 * Toggles one row's tick in checkMap, swaps its marker drawable, then recounts every tick for
	 * the deliver button label.
	 */
	class MyHandleOnTdBtnClick implements PositionAdapter.HandleOnTdBtnClick {
		@Override
		public void excute(JSONObject data, View view) {
			String lId = JsonUtil.getString(data, "lId");
			ImageView imgTd = (ImageView)view.findViewById(R.id.txt_time_moth);
			// strTag holds the value from before the first put, so the second if tests the old
			// state and a row just ticked is not unticked again.
			if (checkMap.containsKey(lId)) {
				String strTag = checkMap.get(lId);
				if (strTag.equals("check_no")) {
					checkMap.put(lId, "check_yes");
					imgTd.setImageResource(R.drawable.shape_button_corner_blue);
				}
				if (strTag.equals("check_yes")) {
					checkMap.put(lId, "check_no");
					imgTd.setImageResource(R.drawable.shape_button_corner);
				}
			}else {
				checkMap.put(lId, "check_yes");
				imgTd.setImageResource(R.drawable.shape_button_corner_blue);
			}
			// With ticks {a:yes, b:no, c:yes} the count is 2 and the label reads "投递2"; a count of
			// 0 shows plain "投递" (deliver).
			Collection<String> collect = checkMap.values();
			int num = 0;
			for (String string : collect) {
				if (string.equals("check_yes")) {
					num++;
				}
			}
			String strNum = String.valueOf(num);
			if (strNum.equals("0")) {
				mViewTd.setText("投递");
			} else {
				mViewTd.setText("投递" + strNum);
			}
		}
	}
	
	View mViewPopupResume = null;
	ListView listViewResume = null;
	ResumeListAdapter resumeAdapter = null;
	
	JSONObject selectedResume = null;
	
	/**
	 * Creates a new resume-picker dialog on each call, filled from mResumeList, which must already
	 * be loaded by handleGetResumeList.
	 */
	public void showResumeFilePop() {
		itemLayoutMap.put(R.id.edtPosition, "strResumeName");
		
		dialogResume = new WelcomeDetailDailog(fragment.getActivity(), 2131099669);
		WindowManager.LayoutParams lp = fragment.getActivity().getWindow().getAttributes();
		// Dims the activity window to 60% alpha while the dialog is open; the dismiss listener
		// sets it back to 1.
		lp.alpha = 0.6f;
		fragment.getActivity().getWindow().setAttributes(lp);
		dialogResume.show();
		
		int screenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
		double realWidth = screenWidth * 0.8;
		double dialogWidth = screenWidth * 0.8;
		Window dialogWindow = dialogResume.getWindow();        
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The dialog is 240dp high and 80% of the screen wide, centred.
        params.height = DensityUtil.dip2px(context, 240);
        params.width = (int) realWidth;
        dialogWindow.setAttributes(params);
		mViewPopupResume = LayoutInflater.from(base.getContext()).inflate(2130903171, null);
		mViewPopupResume = (LinearLayout) ((LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				2130903171, null);
		
		listViewResume = (ListView) mViewPopupResume.findViewById(R.id.umeng_common_notification);
		listViewResume.setOnItemClickListener(onItemClickListener);
		resumeAdapter = new ResumeListAdapter(fragment.getActivity(), mResumeList);
		resumeAdapter.setMapLayout(itemLayoutMap);
		listViewResume.setAdapter(resumeAdapter);
		
		dialogResume.setContentView(mViewPopupResume);
        View btn1 = mViewPopupResume.findViewById(R.id.umeng_common_title);
        btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing check ignores repeat taps while a send is already running, so the
				// check-and-send chain starts only once.
				if (!mProgressDialog.isShowing()) {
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
	 * Single choice with toggle-off: tapping the ticked resume again clears checkPosition and
	 * selectedResume; tapping another one moves the tick to it.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == checkPosition) {
				resumeAdapter.setCheckItem(-1);
				checkPosition = -1;
				selectedResume = null;
			}else {
				checkPosition = position;
				selectedResume = (JSONObject) listViewResume.getAdapter().getItem(position);
				resumeAdapter.setCheckItem(position);
			}
		}
	};
	
	/**
	 * Called on the handler thread with the worker's result: NSTATE 0 with a non-empty LIST opens
	 * the picker, an empty LIST asks the user to upload a resume first, and any other state goes
	 * to showDataError.
	 */
	public void handleGetResumeList(Bundle retData) {
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState == 0) {
			mResumeList = JsonUtil.getJSONArray(jsonResult, "LIST");
			if (mResumeList.length() > 0) {
				showResumeFilePop();
			}else {
				ToastUtil.toShowMsg("没有简历，请先前往简历界面上传简历");
			}
		}else {
			ApplicationController.showDataError(nState);
		}
	}
	
	/**
	 * Queues the profile check; handleCheckPerfect receives its result and only a state of 0
	 * continues to toSendResume.
	 */
	public void toCheckPerfect() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
		mThread.addEvent(event);
	}
	
	/**
	 * Queues the final send, which reads selectedResume and the current ticks when the worker
	 * handles it.
	 */
	public void toSendResume() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
		mThread.addEvent(event);
	}
	
	/**
	 * Runs on LocalThread: it fetches the resume files and hands the JSON text to the handler as
	 * "strJsonResult".
	 */
	public void getResumeList() {
		JSONObject jsonResult = mResumeService.getResumeFileList();
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
		msg.setData(retData);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on LocalThread: it calls /checkStudentInfo.m with no parameters and posts the result as
	 * MSG_HANDLE_CHECK_PERFECT.
	 */
	public void checkPerfect() {
		JSONObject params = new JSONObject();
		String TOKEN_URL = "/checkStudentInfo.m";
		String loginURL = ApplicationController.SERVER_URL + TOKEN_URL;
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);
		
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Worker for the apply flow: each queued Bundle's ACTION value picks one blocking server call,
	 * and unknown actions are ignored.
	 */
	class LocalThread extends ThreadExt {
		public static final int ACTION_SEND_RESUME 		= 0;
		public static final int ACTION_APPLY_POSITION 	= 1;
		public static final int ACTION_GET_RESUME 		= 2;
		public static final int ACTION_CHECK_PERFECT 	= 3;
		@Override
		public void threadProc(Bundle event) {
			int nAction = event.getInt("ACTION");
			switch (nAction) {
			case ACTION_SEND_RESUME:
				sendResume(event);
				break;
			case ACTION_APPLY_POSITION:
				getResumeList();
				break;
			case ACTION_CHECK_PERFECT:
				checkPerfect();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Posts lResumeId and the ticked positions as jaPosition to /sendResume.m, and passes the
	 * result to handleSendResume through the handler.
	 */
	public void sendResume(Bundle event) {
		// With no resume ticked, nothing is sent: the progress dialog is closed and the user is
		// asked to choose one.
		if (selectedResume == null) {
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			ToastUtil.toShowMsg("请先选择简历");
		}else {
			String id = JsonUtil.getString(selectedResume, "lId");
			JSONObject params = new JSONObject();
			String TOKEN_URL = "/sendResume.m";
			String loginURL = ApplicationController.SERVER_URL + TOKEN_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			String strJaData = getStringJsonData();
			mapParams.put("lResumeId", id);
			mapParams.put("jaPosition", strJaData);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
			Bundle data = new Bundle();
			data.putString("strJsonResult", jsonResult.toString());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds one object per ticked row, with strEmail, lComId, strComName and lPositionId, walking
	 * jaData so that ticks for lIds no longer loaded are left out. For example, rows [p1, p2, p3]
	 * with p1 and p3 ticked give a two-element array.
	 */
	public String getStringJsonData() {
		JSONArray jaJsondata = new JSONArray();
		for (int i = 0; i < jaData.length(); i++) {
			JSONObject jsonItem = JsonUtil.getItemByIndex(jaData, i);
			String lId = JsonUtil.getString(jsonItem, "lId");
			if (checkMap.containsKey(lId)) {
				String strCheck = checkMap.get(lId);
				if (strCheck.equals("check_yes")) {
					String strEmail = JsonUtil.getString(jsonItem, "strEmail");
					String lComId = JsonUtil.getString(jsonItem, "lComId");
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
		}
		String strJsonData = null;
		// An empty selection returns null rather than "[]", and the deliver click relies on that
		// null.
		if (jaJsondata.length() == 0) {
			
		}else {
			strJsonData = jaJsondata.toString();
		}
		return strJsonData;
	}
	
	/**
	 * Brings worker results back to the thread that created it and sends each one to its handle
	 * method by msg.what.
	 */
	class LocalHandler extends Handler {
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
			default:
				break;
			}
		}
	}
	
	/**
	 * Only a state of 0 moves on to sending. 99999 is shown as a network error, a positive state
	 * shows the server's RESULT_TEXT, and any negative state shows a server-busy message; the last
	 * three all close the progress dialog.
	 */
	private void handleCheckPerfect(Bundle data) {
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				toSendResume();
			}else if (state == 99999) {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtil.toShowMsg("网络异常，请稍候重试...");
			}else if (state > 0) {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
			}
		}
	}
	
	/**
	 * Both the progress dialog and the resume dialog are closed before the result is read, so they
	 * close whether or not the send worked.
	 */
	private void handleSendResume(Bundle data) {
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
		dialogResume.dismiss();
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				ToastUtil.toShowMsg("投递成功");
			}else {
				ApplicationController.showDataError(state);
			}
		}
	}
	
	/**
	 * 上拉加载下一页
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {

		/**
		 * Loads the next page into the current jaData without resetting it; the adapter is passed
		 * to showLoading and hiddenLoading so the fragment can attach its loading indicator.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String TOKEN_URL = "/getLatestInfoList.m";
			String loginURL = ApplicationController.SERVER_URL + TOKEN_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			// Sends the current nPageIndex, so after one refresh this asks for page 1.
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			if (params != null && params.length != 0) {
				JSONObject jsonParam = params[0];
				if (jsonParam.has("strKeyword")) {
					mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
				}
			}
			
			String strSchoolName = ApplicationController.getInstance().getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			
			// The location filter is worked out when the request is built, so the latest hot-city
			// pick applies.
			String strLocation = getSelectedHotCity(selectedHotCity);
			if (strLocation != null) {
				mapParams.put("strLocation", strLocation);
			}
			
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			return jsonResult;
		}
		
		/**
		 * Runs on the UI thread: it shows a toast for each error state, updates the list and
		 * always switches pull-to-refresh back on.
		 */
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An empty page leaves nPageIndex unchanged, so the next pull-up asks for the same
				// page again.
				if (jaList.length() != 0) {
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				}else {
					ToastUtil.toShowMsg("没有更多的数据了");
				}
			}else if (nState == 99999) {
				ToastUtil.toShowMsg("网络异常，请稍候重试...");
			}else if (nState > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else {
				ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
			}
			// The adapter is built the first time any load finishes; after that it gets the
			// current jaData and checkMap, because a refresh replaces jaData and select-all can
			// replace checkMap.
			if (actualListView.getAdapter() == null) {
				mAdapter = new PositionAdapter(base.getContext(), jaData, checkMap);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);        
			}else {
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
	 * Overlays for no network and no results, and the content block they hide; each show/hidden
	 * pair below sets the overlay and the content to opposite visibility.
	 */
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	
    /**
     * 下拉刷新
     */
    private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

    	/**
    	 * Full reload: doInBackground resets nPageIndex to 0 and jaData to a new array before it
    	 * requests page 0.
    	 */
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		fragment.showLoading(mAdapter);
		}
    	
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Resetting here, rather than in onPostExecute, means the rows are dropped even if the
			// request then fails.
			nPageIndex = 0;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			String TOKEN_URL = "/getLatestInfoList.m";
			String loginURL = ApplicationController.SERVER_URL + TOKEN_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			
			String strSchoolName = ApplicationController.getInstance().getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			
			if (params != null && params.length != 0) {
				JSONObject jsonParam = params[0];
				if (jsonParam.has("strKeyword")) {
					mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
				}
			}
			
			String strLocation = getSelectedHotCity(selectedHotCity);
			if (strLocation != null) {
				mapParams.put("strLocation", strLocation);
			}
			
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			return jsonResult;
		}
		
		/**
		 * Picks which overlay shows. Data hides both overlays, an empty LIST shows the no-info
		 * view, and 99999 shows the no-network view. In each pair the later call decides the
		 * content's visibility, so for 99999 hiddenNoInfo shows it and showNowork then hides it.
		 */
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() != 0) {
        			hiddenNowork();
        			hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				}else {
        			hiddenNowork();
					showNoInfo();
				}
			}else if (nState == 99999) {
    			hiddenNoInfo();
    			showNowork();
			}else if (nState > 0) {
    			hiddenNoInfo();
    			hiddenNowork();
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			}else {
    			hiddenNowork();
    			hiddenNoInfo();
				ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
			}
			// The adapter is set up as in GetNextTask, so whichever task finishes first creates
			// it.
			if (actualListView.getAdapter() == null) {
				mAdapter = new PositionAdapter(base.getContext(), jaData, checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				actualListView.setAdapter(mAdapter);  
				mAdapter.notifyDataSetChanged();
			}else {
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
     * Reports one view of a posting to /addViewCount.m; the reply is not read and params[0] must
     * be present.
     */
    class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String TOKEN_URL = "/addViewCount.m";
			String strURL = ApplicationController.SERVER_URL + TOKEN_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName", JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}
    }
    
    /**
     * Retry from the no-network view: it checks the connection first, and only when it is up hides
     * the overlay, shows loading and reloads after a 500 ms delay.
     */
    public void toRefresh() {
    	boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
		if (!isConnected) {
			ToastUtil.toShowMsg("网络异常，请检测网络状况");
		}else {
			hiddenNowork();
			fragment.showLoading();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getDataList();
				}
			}, 500);
		}
    }
    
    /**
     * Retry from the no-info view: it reloads after the same 500 ms delay but skips the network
     * check.
     */
    public void toNoDataRefresh() {
    	hiddenNoInfo();
		fragment.showLoading();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataList();
			}
		}, 500);
    }
    
    /**
     * Shows the no-network overlay in place of the list content.
     */
    public void showNowork() {
    	mViewNoNetWork.setVisibility(View.VISIBLE);
    	mViewContent.setVisibility(View.GONE);
    }
    
    /**
     * Hides the no-network overlay and shows the content again.
     */
    public void hiddenNowork() {
    	mViewNoNetWork.setVisibility(View.GONE);
    	mViewContent.setVisibility(View.VISIBLE);
    }
    
    public void showNoInfo() {
    	mViewNoInfo.setVisibility(View.VISIBLE);
    	mViewContent.setVisibility(View.GONE);
    }
    
    public void hiddenNoInfo() {
    	mViewNoInfo.setVisibility(View.GONE);
    	mViewContent.setVisibility(View.VISIBLE);
    }
    
}
