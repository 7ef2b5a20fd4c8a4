/*
 * Runs the first step of profile completion: picking a school. The read-only school field opens a
 * selection page, which calls selectSchool to fill the field and remember the chosen school
 * object. Next, when the name is not empty, shows a progress dialog and queues an event. The
 * worker thread then posts the name to the server and passes the raw reply to LocalHandler on the
 * UI thread. On success handleUpdateSchool saves the chosen school as the school configuration,
 * notifies the welcome page of the change, and opens one of two second-step pages based on the
 * school's nPartnerState.
 */
package com.lanlevio.zskd.fragment.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class PerFirstFragment extends BaseFragment implements SelecteSchoolFragment.OnSelectedlListener{
	
    public String TAG = "PerFirstFragment";
    
	private View btnNext = null;
	private EditText edtSchoolName = null;
	
	private SelecteSchoolFragment mSelecteSchoolFragment=null;
	private LocalThread mThread = null;
	private LocalHandler mHandler = null;
	private JSONObject selectedSchool=null;  //用户选择的学校信息
	private ProgressDialog mProgressDialog=null;
	private PerSecondFragment mPerfectInfoSecondFragment=null;
	private PerSecondOtherFragment mPerfectInfoSecondOtherFragment=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_perfect_info_first, null);
		initService();
		initView();
		return mRootView;
	}
	
	public void initService(){
		this.mThread = new LocalThread();
		this.mThread.start();
		this.mHandler = new LocalHandler();
	}
	
	public void initView(){
		this.btnNext = mRootView.findViewById(R.id.btnNext);
		this.edtSchoolName=(EditText) mRootView.findViewById(R.id.edtSchool);
		// Turning off focus stops typing in the field; a tap on it opens the school list through
		// the shared click listener instead.
		this.edtSchoolName.setFocusable(false);
		this.btnNext.setOnClickListener(onViewClickListener);
		this.edtSchoolName.setOnClickListener(onViewClickListener);
		this.mProgressDialog = new ProgressDialog(getActivity());
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mProgressDialog.setMessage("保存中，请稍后");
		this.mProgressDialog.setCancelable(false);		
	}
	
	/**
	 * Each second-step page is created and registered once and reused. Z-index 2 gives it the
	 * page-2 back route.
	 */
	public void toPerfectInfoSecond(){
		if(mPerfectInfoSecondFragment==null){
			mPerfectInfoSecondFragment=new PerSecondFragment();
			mPerfectInfoSecondFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mPerfectInfoSecondFragment);
		}
		mPerfectInfoSecondFragment.setZIndex(2);
		OnInfoClick(mPerfectInfoSecondFragment,PerFirstFragment.this);
	}
	public void toPerfectInfoOtherSecond(){
		if(mPerfectInfoSecondOtherFragment==null){
			mPerfectInfoSecondOtherFragment=new PerSecondOtherFragment();
			mPerfectInfoSecondOtherFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mPerfectInfoSecondOtherFragment);
		}
		mPerfectInfoSecondOtherFragment.setZIndex(2);
		OnInfoClick(mPerfectInfoSecondOtherFragment,PerFirstFragment.this);
	}
	/**
	 * Registers this fragment as the selection listener, so a chosen school comes back through
	 * selectSchool.
	 */
	public void toSelecteSchool(){
		if (mSelecteSchoolFragment == null) {
			mSelecteSchoolFragment = new SelecteSchoolFragment();
			mSelecteSchoolFragment.setBackFragment(this);
			mSelecteSchoolFragment.setOnSelectSchoolListener(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mSelecteSchoolFragment);
		}
		OnInfoClick(mSelecteSchoolFragment, PerFirstFragment.this);
	}
	/**
	 * An empty or blank name does nothing and shows no message. The showing-dialog check keeps
	 * repeated taps from queueing more updates.
	 */
	public void toNext(){
		String strSchoolName = edtSchoolName.getText().toString().trim();

		boolean bCanSubmit = strSchoolName.length() > 0;
		if (bCanSubmit) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setProgress(0);
				mProgressDialog.show();
				toUpdateSchool();
			}
		}
	}

	public void toUpdateSchool(){
		Bundle event = new Bundle();
		event.putInt("ACTION",LocalThread.ACTION_ON_UPDATE_SCHOOL);
		mThread.addEvent(event);
	}
	
	/**
	 * Runs on the worker thread. The event carries only ACTION, so the school name is read from
	 * the field here.
	 */
	public void updateSchool(Bundle event){
    	String strSchoolName=edtSchoolName.getText().toString().trim();
   	
		JSONObject jsonResult=new JSONObject();
        String strURL = ApplicationController.SERVER_URL+"/updateStudentSchool.m";
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("strSchoolName", strSchoolName);
        jsonResult=VolleyUtil.getInstance().sendRequest(strURL,params);

		Message msg = mHandler.obtainMessage();
        msg.what = LocalHandler.MSG_HANDLE_UPDATE_SCHOOL;
        Bundle data = new Bundle();
        // Passed as a string because JSONObject cannot be put into a Bundle; handleUpdateSchool
        // parses it again.
        data.putString("strJsonResult", jsonResult.toString());
        msg.setData(data);
        mHandler.sendMessage(msg);
	}
   
	@SuppressWarnings("deprecation")
	private void handleUpdateSchool(Bundle data) {
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
		String strJSON = data.getString("strJsonResult");
		if(strJSON==null)
			return;
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		
		if (nState ==0) {
			// If no school object was chosen, a successful reply changes nothing and opens no
			// page.
			if(selectedSchool!=null){
				SchoolConfigSp.getInstance().setSchoolConfig(selectedSchool);
				WelcomeFragment.setChangedSchool();
				String strIsPartner=JsonUtil.getString(selectedSchool, "nPartnerState");//0 代表想进其他模块  1代表进入完美简历
				// "1" opens the standard second step and "0" opens the other one. Any other value
				// saves the configuration but opens neither page.
				if(strIsPartner.equals("1")){
					toPerfectInfoSecond();
				}else if(strIsPartner.equals("0")){
					toPerfectInfoOtherSecond();
				}
			}
		}
		else{
			ApplicationController.showDataError(nState,getActivity());
		}
	}
	View.OnClickListener onViewClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNext:
				toNext();
				break;
			case R.id.edtSchool:{
				toSelecteSchool();
			}
				break;
			}
		}
	};

	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_UPDATE_SCHOOL = 0;
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case MSG_HANDLE_UPDATE_SCHOOL: {
				handleUpdateSchool(msg.getData());
			}
				break;
			}
			super.handleMessage(msg);
		}

	}
	class LocalThread extends ThreadExt {
		public static final int ACTION_ON_UPDATE_SCHOOL = 0;
	
		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_ON_UPDATE_SCHOOL: {
				updateSchool(event);
			}
				break;

			}
		}
	}

	@Override
	public void selectSchool(JSONObject school) {
		selectedSchool=school;
		if(school!=null){
			String strSchoolName = JsonUtil.getString(school, "strSchoolName");
			edtSchoolName.setText(strSchoolName);
		}
	}

}
