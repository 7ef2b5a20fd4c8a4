/*
 * Shows the signed-in user's profile form (school, graduation year, student number, name, major
 * and intent), fills it from the server and saves edits back. UI code builds event Bundles and
 * queues them on LocalThread, which makes blocking network calls and posts the results to
 * LocalHandler; the handler dismisses the progress dialog and hands the results to
 * handleUpdateUser or handleGetUser, which update the views. The school is chosen through
 * SelecteSchoolFragment, which reports back through selectSchool, and the graduation year comes
 * from a month picker dialog. The "strCount" argument and the server's "nVerified" flag decide
 * whether fields are locked or editable. initContent must run before initView, because the views
 * are looked up in mContentView, and initService must run before any event is queued.
 */
package com.lanlevio.zskd.fragment.me;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.info.RecruitFragment;
import com.lanlevio.zskd.fragment.login.SelecteSchoolFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.service.UserService;
import com.lanlevio.zskd.widget.MonPickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements OnSelectedlListener so the school picker can hand its choice back through
 * selectSchool.
 */
@SuppressLint("ResourceAsColor")
public class MyInfoFragment extends BaseFragment implements SelecteSchoolFragment.OnSelectedlListener{
	private static final String TAG = "MyInfoFragment";
	/**
	 * The inflated fragment_myinfo layout, added into the base fragment's container; every form
	 * field is looked up inside it.
	 */
	private View mContentView = null;
	/**
	 * Built on the first tap of the graduation-year field and reused on later taps.
	 */
	DatePickerDialog mDatePickerDialog = null;
	/**
	 * Created and registered with the main activity only once; later taps only switch to it.
	 */
	SelecteSchoolFragment mSelecteSchoolFragment = null;


	private LocalThread mThread = null;
	private LocalHandler mHandler = null;
	private ProgressDialog mProgressDialog = null;
	
    /**
     * edtSchool and edtBYSJ act as pickers and never take keyboard input; the other four are typed
     * into.
     */
    private EditText edtSchool, edtBYSJ, edtStuNumber, edtName, edtProfessional, edtIntent;
    private View btnSave = null;
    /**
     * The last "cdoItem" object returned by getJobHunter.m.
     */
    private JSONObject userData = null;
    /**
     * Set only by selectSchool. While non-null, a successful save also stores the school config
     * and clears cached recruitment data.
     */
    private JSONObject selectedSchool = null;
    /**
     * True from opening the school picker until the next onFragmentVisible, so returning from the
     * picker keeps the choice instead of clearing and reloading the form.
     */
    boolean isSelectFragment = false;
    
    /**
     * These strings are written by UI-thread callbacks and by the worker in updateUserInfo; phone,
     * school name and grade become push tags after a save.
     */
    String strPhone = null;
    String strSchoolName = null;
    String strSchoolCode = null;
    String strGrade = null;
    /**
     * Reused on every save and cleared before the three new tags are added.
     */
    Set<String> tags = new HashSet<String>();
    
    private ResumeService mResumeService = null;
    private UserService mUserService = null;
    
    /**
     * Read from the fragment arguments on each show: "1" locks the form, "0" unlocks it, and any
     * other value leaves the lock state unchanged.
     */
    private  String strCount = null;
    /**
     * The block1 view; onFragmentVisible makes it focusable in touch mode so it can hold focus.
     */
    private View mViewParent = null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base onCreateView sets up mRootView, which initContent and initView both use.
		super.onCreateView(inflater,container, savedInstanceState);
		// layout
		initContent(inflater);
	    setZIndex(1);
	    
	    // init
	    initView();
	    initService();
	    
	    return  mRootView;
	}

	/**
	 * Sets the title and dark background, then inflates the form with no parent and appends it to
	 * the container, so the attributes of the layout's root view come from the container rather
	 * than the layout file.
	 */
	public void initContent(LayoutInflater inflater) {
		setTitle("个人信息");
		LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);
		container.setBackgroundColor(Color.parseColor("#202c38"));
		
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_myinfo, null);					
		container.addView(mContentView);	
		mViewBack.setOnClickListener(buttonClickListener);		
		
	}
	
	/**
	 * The handler is created here on the UI thread, so its handleMessage runs there; the worker
	 * can only post to it after an event is queued, and events are queued only after this returns.
	 */
	public void initService() {
		mThread = new LocalThread();
		mThread.start();
		
		mHandler = new LocalHandler();
		
		mResumeService = new ResumeService();
		mUserService = new UserService();
	}

	public void initView() {	
	    mViewParent = mRootView.findViewById(R.id.block1);
		edtSchool = (EditText) mContentView.findViewById(R.id.edtSchool);
		edtBYSJ = (EditText) mContentView.findViewById(R.id.edtBYSJ);
		edtStuNumber = (EditText) mContentView.findViewById(R.id.edtStuNumber);
		edtName = (EditText) mContentView.findViewById(R.id.edtName);
		edtProfessional = (EditText) mContentView.findViewById(R.id.edtProfessional);
		edtIntent = (EditText) mContentView.findViewById(R.id.edtIntent);
		btnSave = mContentView.findViewById(R.id.btnSave);
		
		
		// Non-focusable, so a tap fires the click listener and opens a picker instead of the
		// keyboard.
		edtSchool.setFocusable(false);
		edtBYSJ.setFocusable(false);
		edtSchool.setOnClickListener(viewOnclickListener);
		edtBYSJ.setOnClickListener(viewOnclickListener);
		btnSave.setOnClickListener(onCLKListenerSave);
		
		// Not cancelable; it is shown when a save starts and dismissed by LocalHandler on any
		// message.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.setCancelable(false);
	}
	
	@Override
    public void onFragmentVisible() {

	    super.onFragmentVisible();
	    mViewParent.setFocusableInTouchMode(true);
	    mViewParent.setFocusable(true);
	    
	    
	    // On a normal show, clear the form and reload it from the server. When returning from the
	    // school picker both steps are skipped so the picked school stays in the field.
	    if (! isSelectFragment) {
        	resetData();
        	if (ApplicationController.getInstance().hasToken()) {
    			JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
    			// With a token but no cached job hunter, this returns before the reload and before
    			// the strCount lock state is applied.
    			if (jsonUser == null) {
    				return;
    			}
    			strPhone = JsonUtil.getString(jsonUser, "strMobile");
    			if (strPhone != null) {
    			    
    			}
        	}
        	// Queues a load whether or not a token exists; the result fills the fields in
        	// handleGetUser.
        	toGetJobHunter();
	    }
	    // Cleared on every show, so only the show that follows a picker visit skips the reload.
	    isSelectFragment = false;
	    strCount = getArguments().getString("strCount");
       
        if (strCount.equals("1")) {
           setEdtReadable();
        } else if (strCount.equals("0")) {
            setEdtWriteable();
        }
  
	}
	
	/**
	 * Locks the five profile fields with no cursor, no focus and grey text, and drops the picker
	 * listeners so school and year can't be changed. edtIntent is not touched and stays editable.
	 */
	public void setEdtReadable() {
		Log.e(TAG, "setEdtReadable");
		edtSchool.setCursorVisible(false);  
		edtBYSJ.setCursorVisible(false);
		edtStuNumber.setCursorVisible(false);
		edtName.setCursorVisible(false);
		edtProfessional.setCursorVisible(false);		
		//控制是否可编辑
		edtSchool.setFocusableInTouchMode(false);
		edtBYSJ.setFocusableInTouchMode(false);
		edtStuNumber.setFocusableInTouchMode(false);
		edtName.setFocusableInTouchMode(false);
		edtProfessional.setFocusableInTouchMode(false);
			
		edtSchool.setFocusable(false);
		edtBYSJ.setFocusable(false);
		edtStuNumber.setFocusable(false);
		edtName.setFocusable(false);
		edtProfessional.setFocusable(false);		

		edtSchool.setClickable(false);
		edtSchool.setClickable(false);	
		
		edtSchool.setTextColor(Color.parseColor("#666666"));
		edtBYSJ.setTextColor(Color.parseColor("#666666"));
		edtStuNumber.setTextColor(Color.parseColor("#666666"));
		edtName.setTextColor(Color.parseColor("#666666"));
		edtProfessional.setTextColor(Color.parseColor("#666666"));		
	
	    // Without these, tapping the locked school or year field would still open a picker.
	    edtSchool.setOnClickListener(null);
	    edtBYSJ.setOnClickListener(null);
	
	}
	/**
	 * Unlocks the form: student number, name and major become typeable, while school and year stay
	 * non-focusable but get their picker listeners back, with darker text.
	 */
	public void setEdtWriteable() {
		Log.e(TAG, "setEdtWriteable");
		edtSchool.setCursorVisible(false);  
		edtBYSJ.setCursorVisible(false);
		edtStuNumber.setCursorVisible(true);
		edtName.setCursorVisible(true);
		edtProfessional.setCursorVisible(true);		
		//控制是否可编辑
		edtSchool.setFocusableInTouchMode(false);
		edtBYSJ.setFocusableInTouchMode(false);
		edtStuNumber.setFocusableInTouchMode(true);
		edtName.setFocusableInTouchMode(true);
		edtProfessional.setFocusableInTouchMode(true);
			
		edtSchool.setFocusable(false);
		edtBYSJ.setFocusable(false);
		edtStuNumber.setFocusable(true);
		edtName.setFocusable(true);
		edtProfessional.setFocusable(true);		

		edtSchool.setClickable(true);
		edtSchool.setClickable(true);
		
		edtSchool.setTextColor(Color.parseColor("#333333"));
		edtBYSJ.setTextColor(Color.parseColor("#333333"));
		edtStuNumber.setTextColor(Color.parseColor("#333333"));
		edtName.setTextColor(Color.parseColor("#333333"));
		edtProfessional.setTextColor(Color.parseColor("#333333"));	
		
		edtSchool.setOnClickListener(viewOnclickListener);
		edtBYSJ.setOnClickListener(viewOnclickListener);
	
	}
	@Override
    public void onFragmentHidden() {
	    super.onFragmentHidden();
	}
	
	/**
	 * Clears the six fields, calling setText only on fields that hold text. Member values such as
	 * strSchoolCode and selectedSchool are not reset here.
	 */
	public void resetData() {
		if (edtBYSJ.getText().length() != 0) {
			edtBYSJ.setText("");
		}
		if (edtStuNumber.getText().length() != 0) {
			edtStuNumber.setText("");
		}
		if (edtName.getText().length() != 0) {
			edtName.setText("");
		}		
		if (edtSchool.getText().length() != 0) {
			edtSchool.setText("");
		}
		if (edtProfessional.getText().length() != 0) {
			edtProfessional.setText("");
		}
		if (edtIntent.getText().length() != 0) {
			edtIntent.setText("");
		}
	}
	
	/**
	 * The flag is set before navigating so the next onFragmentVisible skips the reset. The picker
	 * is built and added to the main activity only once, and OnInfoClick switches to it on every
	 * call.
	 */
	public void showSelecteSchool() {
		
		isSelectFragment = true;
		if (mSelecteSchoolFragment == null) {
			mSelecteSchoolFragment = new SelecteSchoolFragment();
			mSelecteSchoolFragment.setOnSelectSchoolListener(this);
			mSelecteSchoolFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mSelecteSchoolFragment);
		}
		
		OnInfoClick(mSelecteSchoolFragment, this);
	}
	
	/**
	 * Does nothing while the dialog is already showing. The first call builds a MonPickerDialog
	 * with today's date; later calls move the reused dialog back to today before showing it.
	 */
	public void showDataPickDialog() {		
		if(mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
			Calendar calendar = Calendar.getInstance();
	        int year = calendar.get(Calendar.YEAR);
	        int month = calendar.get(Calendar.MONTH);
	        int day = calendar.get(Calendar.DAY_OF_MONTH);
	       
	        Context context = mRootView.getContext();
	        if(mDatePickerDialog == null) {	       
	        	mDatePickerDialog = new MonPickerDialog(context, onDateSetListener, year, month, day);      	
	        	
	        	
	        	// Cancel clears the year field. An empty year is not sent by updateUserInfo, so
	        	// the server keeps its stored value.
	        	mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {			
	        	    @Override
	        	    public void onClick(DialogInterface dialog, int which) {
	        		    Log.e(TAG, "触发取消");
	        		    edtBYSJ.setText("");
	        	    }
	            });
	            
	        } else {
	        	// Resets the reused dialog to the current date, so it does not open on the last
	        	// chosen value.
	        	mDatePickerDialog.onDateChanged(mDatePickerDialog.getDatePicker(), year, month, day);
	        }
	             
	        mDatePickerDialog.show();
		}
	    
	}
	
	/**
	 * Shared by the school and year fields; the view id decides which picker opens.
	 */
	View.OnClickListener viewOnclickListener = new View.OnClickListener() {
		@Override 
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.edtSchool:
				showSelecteSchool();
				break;
			case R.id.edtBYSJ:
				showDataPickDialog();
				break;
		    default:
		    	break;
			}
		}
	};
	
	/**
	 * The back button returns the main activity to whatever getBackFragment gives.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBack:
				FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only the year survives: the date is formatted with "yyyy", so month and day are dropped. The
	 * four-digit year goes into edtBYSJ and is later sent as strGrade.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		 @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
             Calendar calendar = Calendar.getInstance();
             calendar.set(year, monthOfYear, dayOfMonth);
             /* 格式化日期显示 */
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
             String strDate = sdf.format(calendar.getTime());
             edtBYSJ.setText(strDate);
             Log.e(TAG, "触发更改");
		 }
	};
	
	
	/**
	 * On a failed check, shows the message for the code. Otherwise the progress dialog is shown
	 * and the save is queued, and a tap while the dialog is already showing is ignored, so one tap
	 * makes one request.
	 */
	View.OnClickListener onCLKListenerSave = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nCode = checkValidation();
			if (nCode != 0) {
				showErrorMsg(nCode);
			} else {	
				if (! mProgressDialog.isShowing()) {
					mProgressDialog.setProgress(0);
					mProgressDialog.show();
					 
					toSaveUserInfo();
				}				
			}			
		}
	};
	
	/**
	 * The school is the only required field: returns 0 when it has text and 1 when it is empty.
	 */
	private int checkValidation() {
		int nCode = 0;
		String strSchool = edtSchool.getText().toString();
		if (strSchool.length() == 0) {
			nCode = 1;
		} 		
		return nCode;
	}
	
	/**
	 * Maps a check code to its message; an unknown code would show an empty message.
	 */
	private void showErrorMsg(int nCode) {
		String strMsg = "";
		switch (nCode) {
		case 1:
			strMsg = "请选择学校";
			break;
		}
		ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
	}

	// 保存用户信息
	public void toSaveUserInfo() {		
		// add event
		Bundle event = new Bundle();
		// Copies every field's text into the event on the UI thread, so the worker never reads the
		// views.
		event.putInt(LocalThread.ACTION, LocalThread.ACTION_ON_SAVE_INFO);
		String strStuNumber = edtStuNumber.getText().toString();
		String strName = edtName.getText().toString();
		String strBYSJ = edtBYSJ.getText().toString();
		String strProfessional = edtProfessional.getText().toString();
		String strIntent = edtIntent.getText().toString();
		String strSchoolName = edtSchool.getText().toString();
	
		event.putString("strStudentCode", strStuNumber);
		event.putString("strUserName", strName);
		event.putString("strGrade", strBYSJ);
		event.putString("strSpecialityName", strProfessional);
		event.putString("strIntent", strIntent);
		event.putString("strSchoolName", strSchoolName);

		// The worker runs updateUserInfo with this Bundle, and the reply comes back as
		// MSG_UPDATE_USERINFO.
		mThread.addEvent(event);
	}
	
	/**
	 * Runs on the worker thread. It builds the bindStudent.m parameters, where strSchoolCode comes
	 * from the member field (set by selectSchool or the last load) rather than from the event, and
	 * it also writes the strSchoolName and strGrade members.
	 */
	public void updateUserInfo(Bundle event) {
		// get url
		String url = ApplicationController.SERVER_URL + "/bindStudent.m";
		
		// add params
		HashMap<String, String> params = new HashMap<String, String>();
		strSchoolName = event.getString("strSchoolName");
		String strStudentCode = event.getString("strStudentCode");
		String strUserName = event.getString("strUserName");
		strGrade = event.getString("strGrade");
		String strProfessional = event.getString("strSpecialityName");
		String strIntent = event.getString("strIntent");
		// Empty values are left out of the request. For example, with only school, name and year
		// filled in, params hold strSchoolName, strUserName, strGrade and strSchoolCode if one is
		// known.
		if (strSchoolName.length() > 0) {
			params.put("strSchoolName", strSchoolName);
		}
		if (! StringUtil.isEmpty(strSchoolCode)) {
			params.put("strSchoolCode", strSchoolCode);
		}
		if (strStudentCode.length() > 0) {
			params.put("strStudentCode", strStudentCode);
		}
		if (strUserName.length() > 0) {
			params.put("strUserName", strUserName);
		}
		if (strGrade.length() > 0) {
			params.put("strGrade", strGrade);
		}
		if (strProfessional.length() > 0) {
			params.put("strSpecialityName", strProfessional);
		}
		if (strIntent.length() > 0) {
			params.put("strIntent", strIntent);
		}		
		

		// send message
		JSONObject jsonResult = new JSONObject();
		
		// A blocking call; the worker waits here for the server's JSON reply.
		jsonResult = VolleyUtil.getInstance().sendRequest(url,params);
		
		// lUserId is read from the cached job hunter before it gets replaced, then used to look up
		// the user record.
		JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
		String lUserId = JsonUtil.getString(hunterData, "lUserId");
		
		int nState = JsonUtil.getInt(jsonResult,"NSTATE");

		// NSTATE 0 means the binding was accepted: the new bind code is stored, the profile is
		// refreshed and cached, and the push tags are replaced.
		if (nState == 0) {
			// 绑定成功之后更新绑定状态
			String  nBind = JsonUtil.getString(jsonResult, "nBind");
			SharedPreferencesUtil.setSharePreference(getActivity(), "bindCode", nBind, "LoginFragment");
			
			// Only after a school was picked in this fragment is the school config stored and the
			// welcome and recruitment data marked stale. selectedSchool is not cleared afterwards,
			// so later saves repeat this step.
			if (selectedSchool != null) {
				SchoolConfigSp.getInstance().setSchoolConfig(selectedSchool);
				WelcomeFragment.setChangedSchool();
				RecruitFragment.emptyDataInfo();
				RecruitFragment.emptyDataRecruitment();			
			}			

			// 更新个人信息
			JSONObject jsonResult2 = mResumeService.getJobHunter();
			if (jsonResult2 != null) {
				JSONObject jsonJobHunter = JsonUtil.getJSONOBject(jsonResult2, "cdoItem");
				mUserService.updateBaseInfo(jsonJobHunter);
				
				JSONObject user = mUserService.getUser(lUserId);
				ApplicationController.getInstance().setUser(user);
				ApplicationController.getInstance().setJobHunter(jsonJobHunter);
				String strUser = user.toString();
				String strJsonJobHunter = jsonJobHunter.toString();
				SharedPreferencesUtil.setSharePreference(getActivity(), "user", strUser, "ApplicationController");
				SharedPreferencesUtil.setSharePreference(getActivity(), "jsonJobHunter", strJsonJobHunter, "ApplicationController");
				SharedPreferencesUtil.setSharePreference(getActivity(), "strSchoolName", strSchoolName, "ApplicationController");
				UMengUtil.statisticsCount(getActivity(),"1000007");
			}
			
			// JPUSH			
			// 添加学校，毕业年份，和手机号码为tag
			tags.clear();
			tags.add(strPhone);
			tags.add(strSchoolName);
			tags.add(strGrade);
			JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tags, callback);		
		}

		// post result
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_UPDATE_USERINFO);
		msg.setData(retData);
		mHandler.sendMessage(msg);
		 
	}

	/**
	 * On the UI thread: on success, shows a toast, then nVerified "1" locks the form and reloads
	 * it, and "0" unlocks it. NSTATE 1 or 404 shows the server's RESULT_TEXT, and any other state
	 * goes to showDataError.
	 */
	public void handleUpdateUser(Bundle retData) {
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		
		int nState = JsonUtil.getInt(jsonResult,"NSTATE");
		if (nState == 0) {
			ToastUtilDialog.getInstance().toShowMsg("保存成功",this.getActivity());
			String nVerified = JsonUtil.getString(jsonResult,"nVerified");
			
			if (nVerified.equals("1")) {
				setEdtReadable();
				toGetJobHunter();
		    } else if (nVerified.equals("0")) {
			    setEdtWriteable();
		    }
			
			

		} else if (nState == 1 || nState == 404) {
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtilDialog.getInstance().toShowMsg(strMsg, this.getActivity());						
		}  else {
			ApplicationController.showDataError(nState,this.getActivity());	
		}
	}
	
	// 获取用户信息
	public void toGetJobHunter() {		
		// add event
		Bundle event = new Bundle();
		// The worker runs getHunterData for this event, and the reply comes back as
		// MSG_GET_HUNTER.
		event.putInt(LocalThread.ACTION, LocalThread.ACTION_GET_HUNTER);
		mThread.addEvent(event);
	}
	
	/**
	 * Runs on the worker thread: makes a blocking request to getJobHunter.m with no parameters and
	 * posts the raw reply.
	 */
	public void getHunterData() {
		// get url
		String url = ApplicationController.SERVER_URL + "/getJobHunter.m";

		// send message
		JSONObject jsonResult = new JSONObject();
		jsonResult = VolleyUtil.getInstance().sendRequest(url);

		// post result
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_HUNTER);
		msg.setData(retData);
		// Delivered at least 700 ms later, so handleGetUser runs after that delay.
		mHandler.sendMessageDelayed(msg,700);
		
	}
	/**
	 * Caches the returned cdoItem as the job hunter and fills each field whose value is present
	 * and non-empty; a missing or empty value leaves the field as it was. Errors are handled as in
	 * handleUpdateUser.
	 */
	public void handleGetUser(Bundle retData) {   	
		// stop loading dialog
		hiddenLoadingDialog();

		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		
		int nState = JsonUtil.getInt(jsonResult,"NSTATE");
		if (nState == 0) {
			userData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
			Log.e(TAG, userData.toString());
			ApplicationController.getInstance().setJobHunter(userData);
			


		    if (userData.has("strSchoolName")) {
		    	 strSchoolName = JsonUtil.getString(userData, "strSchoolName");
		    	if (! strSchoolName.equals("")) {
				    edtSchool.setText(strSchoolName);
		    	} 
		    }
		    if (userData.has("strSchoolCode")) {
		    	 // The school code is taken even when empty, so an empty server value replaces a
		    	 // code set earlier.
		    	 strSchoolCode = JsonUtil.getString(userData, "strSchoolCode");
		    }
		    if (userData.has("strGrade")) {
	    		// This local strGrade hides the member of the same name, so the member is not
	    		// changed by a load.
	    		String strGrade = JsonUtil.getString(userData, "strGrade");
	    		if (! strGrade.equals("")) {
				    edtBYSJ.setText(strGrade);
	    	    }				
			}
		    if (userData.has("strStudentCode")) {
	    		String strStudentCode = JsonUtil.getString(userData, "strStudentCode");
	    		if (! strStudentCode.equals("")) {
				    edtStuNumber.setText(strStudentCode);
	    	    }				
			}
		    
		    // Puts the cursor after the loaded student number, so typing appends to it.
		    Editable et = edtStuNumber.getText();
		    edtStuNumber.setSelection(et.length());
		    
		    if (userData.has("strUserName")) {
	    		String strUserName = JsonUtil.getString(userData, "strUserName");
	    		if (! strUserName.equals("")) {
				    edtName.setText(strUserName);
	    	    }				
			}
		    if (userData.has("strSpecialityName")) {
	    		String strUserName = JsonUtil.getString(userData, "strSpecialityName");
	    		if (! strUserName.equals("")) {
				    edtProfessional.setText(strUserName);
	    	    }				
			} 

		    if (userData.has("strIntent")) {
	    		String strUserName = JsonUtil.getString(userData, "strIntent");
	    		if (! strUserName.equals("")) {
				    edtIntent.setText(strUserName);
				    //将光标移到末尾
				    Editable etIntent = edtIntent.getText();
				    // Moves the cursor to the end of the loaded intent text.
				    Selection.setSelection(etIntent, etIntent.length());
	    	    }				
			} 
		    
	    	

		} else if (nState == 1 || nState == 404) {
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtilDialog.getInstance().toShowMsg(strMsg, this.getActivity());						
		}  else {
			ApplicationController.showDataError(nState,this.getActivity());	
		}
	}

	// JpushTAG
	TagAliasCallback callback = new TagAliasCallback() {

		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);			
		}		
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start to the analytics SDK under TAG; onPause reports the matching end.
		MobclickAgent.onPageStart(TAG);		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}


	/**
	 * Called by the school picker. The full object is kept for the save, and the name and code
	 * update both the members and the school field. A null school clears selectedSchool but leaves
	 * the field and code as they were.
	 */
	@Override
	public void selectSchool(JSONObject school) {
		this.selectedSchool = school;
		if (school != null) {
			strSchoolName = JsonUtil.getString(school, "strSchoolName");
			strSchoolCode = JsonUtil.getString(school, "strSchoolCode");
			edtSchool.setText(strSchoolName);
		}
	}
	
	/**
	 * Every message, including a load result, dismisses the progress dialog before being passed
	 * on.
	 */
	class LocalHandler extends Handler {
		public static final int MSG_UPDATE_USERINFO = 0;
		public static final int MSG_GET_HUNTER = 1;

		@Override
		public void handleMessage(Message msg) {
		   	mProgressDialog.dismiss();
		   	
			// Unknown message codes are ignored after the dialog is dismissed.
			switch (msg.what) {
			case MSG_UPDATE_USERINFO:
				handleUpdateUser(msg.getData());
				break;
				
			case MSG_GET_HUNTER:
				handleGetUser(msg.getData());
				break;			
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * threadProc receives each queued event Bundle and runs the matching request by its ACTION
	 * value.
	 */
	class LocalThread extends ThreadExt {
		public static final String ACTION = "ACTION";
		public static final int ACTION_ON_SAVE_INFO = 0;
		public static final int ACTION_GET_HUNTER = 1;

		@Override
		public void threadProc(Bundle event) {
			// A Bundle without ACTION gives 0 here, which is ACTION_ON_SAVE_INFO.
			int action = event.getInt(ACTION);
			switch (action) {
			case ACTION_ON_SAVE_INFO: // 保存用户信息
			     updateUserInfo(event);
				break;
				
			case ACTION_GET_HUNTER:		
				  getHunterData();
				  break;
			}
		}
	}

	
	
	
	
}
