/*
 * Loads, shows and saves the user's student profile: school, graduation year, student number,
 * name, speciality and intent. Network work runs on a LocalThread worker. The UI queues a Bundle
 * tagged with an ACTION, the worker makes a blocking request, and the JSON text comes back through
 * LocalHandler on the main thread, which updates the views. Each time the fragment becomes visible
 * it clears the fields and fetches the profile again, unless the user is coming back from the
 * school picker. It then uses the strCount argument to make the fields read-only or editable. A
 * successful save also updates the shared user state, shared preferences and push tags.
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
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.SelecteSchoolFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.fragment.info.RecruitFragment;
import com.lanlevio.zskd.service.UserService;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;
import com.lanlevio.zskd.widget.MonPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * @description 个人信息
 */
@SuppressLint("ResourceAsColor")
public class MyInfoOtherFragment extends BaseFragment implements SelecteSchoolFragment.OnSelectedlListener {

    private static final String TAG = "MyInformationFragment";

    private View mContentView = null;// 内容

    DatePickerDialog mDatePickerDialog = null;
    SelecteSchoolFragment mSelecteSchoolFragment = null;

    private LocalThread mThread = null;
    private LocalHandler mHandler = null;

    private ProgressDialog mProgressDialog = null;

    private EditText edtSchool;
    private EditText edtBYSJ;
    private EditText edtStuNumber;
    private EditText edtName;
    private EditText edtProfessional;
    private EditText edtIntent;

    private View btnSave = null;
    private JSONObject userData = null;
    /**
     * School chosen in the picker during this visit; while it is non-null, a successful save also
     * applies it as the school configuration and empties the recruitment caches.
     */
    private JSONObject selectedSchool = null;

    /**
     * Set just before opening the school picker so the next onFragmentVisible skips resetData and
     * the refetch, which would otherwise wipe the school the user just picked; it is cleared again
     * at the end of onFragmentVisible.
     */
    boolean isSelectFragment = false;

    String strPhone = null;

    String strSchoolName = null;
    /**
     * Filled by selectSchool or by the fetched profile and sent to the server only when non-empty;
     * unlike the other values, it has no edit field.
     */
    String strSchoolCode = null;
    String strGrade = null;
    /**
     * Push tags built from phone, school name and grade after a successful save; nothing in this
     * class clears the set, so values from earlier saves stay in it.
     */
    Set<String> tags = new HashSet<String>();

    private ResumeService mResumeService = null;
    private UserService mUserService = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initContent must run before initView, because initView looks up its edit fields inside
        // mContentView, which initContent inflates.
        initContent(inflater);

        setZIndex(1);// 设置Z轴高度
        initView();
        // Starts the worker and creates the handler; onFragmentVisible queues a fetch through
        // mThread, so this must have run first.
        initService();

        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        setTitle("个人信息");

        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        container.setBackgroundColor(Color.parseColor("#202c38"));
        // The profile form is inflated separately and appended to the base fragment's container,
        // so all form lookups go through mContentView rather than mRootView.
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_perfect_info_third, null);
        container.addView(mContentView);

        mViewBack.setOnClickListener(buttonClickListener);
    }

    public void initService() {
        // One worker thread per view creation; both the save and the fetch actions are funneled
        // through it in the order they are queued.
        mThread = new LocalThread();
        mThread.start();

        // Created here on the UI thread, so messages posted from the worker are handled on the
        // main thread, where views can be touched.
        mHandler = new LocalHandler();
        mResumeService = new ResumeService();
        mUserService = new UserService();

    }

    public void initView() {
        mViewParent = mRootView.findViewById(R.id.block1);
        edtSchool = (EditText) mContentView.findViewById(R.id.txt_edu);
        edtBYSJ = (EditText) mContentView.findViewById(R.id.viewEduFirst);
        edtStuNumber = (EditText) mContentView.findViewById(R.id.img_add_edu);
        edtName = (EditText) mContentView.findViewById(R.id.viewEdu);
        edtProfessional = (EditText) mContentView.findViewById(R.id.viewEditEdu);
        edtIntent = (EditText) mContentView.findViewById(R.id.txt_edu_edit);
        btnSave = mContentView.findViewById(R.id.txt_practice);
        // 不让输入
        edtSchool.setFocusable(false);
        edtBYSJ.setFocusable(false);
        edtSchool.setOnClickListener(viewOnclickListener);
        edtBYSJ.setOnClickListener(viewOnclickListener);

        btnSave.setOnClickListener(onCLKListenerSave);

        // Shared spinner shown while a save is in flight; it is not cancelable, so the user waits
        // until LocalHandler dismisses it on the next result message.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);
    }

    public void onFragmentVisible() {
        super.onFragmentVisible();
        mViewParent.setFocusableInTouchMode(true);
        mViewParent.setFocusable(true);
        // On a normal visit, stale values are cleared and a fresh profile fetch is queued.
        // Returning from the school picker skips this, so the picked school survives.
        if (!isSelectFragment){
            resetData();

            if(ApplicationController.getInstance().hasToken()){
                JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
                // Without a job hunter record, this returns before the fetch and before
                // isSelectFragment and the read-only/editable mode are handled.
                if(jsonUser == null){
                    return ;
                }
                strPhone = JsonUtil.getString(jsonUser, "strMobile");
                if(strPhone != null){

                }
            }
            toGetJobHunter();
		}
        isSelectFragment = false;

        // The caller passes "1" to show the profile read-only and "0" to allow editing; any other
        // value leaves the current field state as it is.
        strCount =getArguments().getString("strCount");
        if(strCount.equals("1")){
            setEdtReadable();
        }else if(strCount.equals("0")){
            setEdtWriteable();
        }
    }
    private String strCount = null;

    private View mViewParent = null;

    /**
     * Locks the first five fields: no cursor, no focus, grey text, and the school and year pickers
     * unhooked. edtIntent is not touched by either mode switch.
     */
    public void setEdtReadable(){
        Log.e(TAG,"setEdtReadable");
        edtSchool.setCursorVisible(false);
        edtBYSJ.setCursorVisible(false);
        edtStuNumber.setCursorVisible(false);
        edtName.setCursorVisible(false);
        edtProfessional.setCursorVisible(false);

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

        edtSchool.setOnClickListener(null);
        edtBYSJ.setOnClickListener(null);
    }

    /**
     * Reverses setEdtReadable. Number, name and speciality become typeable. School and year stay
     * unfocusable but get their picker listeners back, and the text turns dark.
     */
    public void setEdtWriteable(){
        Log.e(TAG,"setEdtWriteable");
        edtSchool.setCursorVisible(false);
        edtBYSJ.setCursorVisible(false);
        edtStuNumber.setCursorVisible(true);
        edtName.setCursorVisible(true);
        edtProfessional.setCursorVisible(true);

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

    public void onFragmentHidden() {
        super.onFragmentHidden();
    }

    /**
     * Clears every field, including edtIntent, before a fresh fetch, so values from a previous
     * user or visit do not linger when the server omits a key.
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
     * Routes taps on the two non-typeable fields to their pickers. The view ids, not the field
     * names, decide the branch.
     */
    View.OnClickListener viewOnclickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_edu:// 选择学校
                    showSelecteSchool();
                    break;
                case R.id.viewEduFirst:// 毕业时间
                    showDataPickDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**********************************************
     * <p>
     * 功能：设定点击监听
     * </p>
     **********************************************/
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBack:
                    // Back returns page 1 to whatever fragment was registered as this one's back
                    // target.
                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示选择学校界面
     */
    public void showSelecteSchool() {
        // Raised before the picker is shown, so the visibility callback on return knows not to
        // reset the form.
        isSelectFragment = true;
        // The picker fragment is created, wired to this listener and added to page 2 only once;
        // later taps reuse the same instance.
        if (mSelecteSchoolFragment == null) {
            mSelecteSchoolFragment = new SelecteSchoolFragment();
            mSelecteSchoolFragment.setOnSelectSchoolListener(this);
            mSelecteSchoolFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mSelecteSchoolFragment);
        }
        OnInfoClick(mSelecteSchoolFragment, this);
    }

    /**
     * 显示毕业时间界面
     */
    public void showDataPickDialog() {
        // Nothing happens if the dialog is already on screen, which avoids stacking a second show
        // on a double tap.
        if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Context context = mRootView.getContext();
            // On first use, the dialog is built with today's date and a cancel button that clears
            // the year field. On later uses, the existing dialog is moved back to today via
            // onDateChanged instead of being rebuilt.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = new MonPickerDialog(context, onDateSetListener, year, month, day);
                mDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG,"触发取消");
                        edtBYSJ.setText("");
                    }
                });
            } else {
                mDatePickerDialog.onDateChanged(mDatePickerDialog.getDatePicker(), year, month, day);
            }

            mDatePickerDialog.show();
        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Only the year is kept: the picked date is formatted with "yyyy", so the month and day
        // the picker reports are discarded and the field holds a four-digit year.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String strDate = sdf.format(calendar.getTime());
            edtBYSJ.setText(strDate);
            Log.e(TAG,"触发更改");
        }
    };


    /**********************************************
     * <p>
     * 功能：保存信息
     * </p>
     **********************************************/
    View.OnClickListener onCLKListenerSave = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The save proceeds only on code 0. The spinner's isShowing check also stops a second
            // queued save while one is pending.
            int nCode = checkValidation();// 检测验证
            if (nCode == 0) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    toSaveUserInfo();
                }
            } else {
                showErrorMsg(nCode);
            }

        }
    };

    // 检测各个控件非空有效验证
    private int checkValidation() {
        int nCode = 0;
        String strSchool = edtSchool.getText().toString();
        if (strSchool.length() == 0) {
            nCode = 1;
        }


        return nCode;
    }

    /**
     * Maps a validation code to its message. Only code 1 has text; any other code toasts an empty
     * string.
     */
    private void showErrorMsg(int nCode) {
        String strMsg = "";
        switch (nCode) {
            case 1:
                strMsg = "请选择学校";
                break;

            default:
                break;
        }
        ToastUtil.toShowMsg(strMsg);
    }

    /**********************************************
     * <p>
     * 功能：保存信息
     * </p>
     **********************************************/
    public void toSaveUserInfo() {
        // Copies the field texts into a Bundle on the UI thread, so the worker never reads views.
        // The ACTION key selects updateUserInfo in LocalThread.threadProc.
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_ON_SAVE_INFO);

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

        mThread.addEvent(event);
    }

    /**
     * Runs on the worker thread. It builds the bindStudent request from the queued Bundle, adding
     * each parameter only when non-empty; strSchoolCode comes from the field, not the Bundle. On
     * NSTATE 0 it refreshes local state. In every case it posts the raw result to LocalHandler as
     * MSG_UPDATE_USERINFO.
     */
    public void updateUserInfo(Bundle event) {
        String url = ApplicationController.SERVER_URL + "/bindStudent.m";
        HashMap<String, String> params = new HashMap<String, String>();
        // School name and grade are written to fields here, not locals, because the push tags
        // below are built from them.
        strSchoolName = event.getString("strSchoolName");
        String strStudentCode = event.getString("strStudentCode");
        String strUserName = event.getString("strUserName");
        strGrade = event.getString("strGrade");
        String strProfessional = event.getString("strSpecialityName");
        String strIntent = event.getString("strIntent");
        if (strSchoolName.length() > 0) {
            params.put("strSchoolName", strSchoolName);
        }
        if (!StringUtil.isEmpty(strSchoolCode)) {
            params.put("strSchoolCode",strSchoolCode);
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

        JSONObject jsonResult = new JSONObject();
        // The request blocks until the server answers, which is why this method must stay off the
        // UI thread.
        jsonResult = VolleyUtil.getInstance().sendRequest(url, params);
        JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
        String lUserId = JsonUtil.getString(hunterData, "lUserId");
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if (nState == 0) {
            //绑定成功
            String nBind = JsonUtil.getString(jsonResult, "nBind");
            SharedPreferencesUtil.setSharePreference(getActivity(), "bindCode", nBind, "LoginFragment");

            // Only when a school was picked during this visit is the school config replaced, and
            // the welcome and recruitment data marked stale, so they reload for the new school.
            if (selectedSchool != null) {
                SchoolConfigSp.getInstance().setSchoolConfig(selectedSchool);
                WelcomeFragment.setChangedSchool();
                RecruitFragment.emptyDataInfo();
                RecruitFragment.emptyDataRecruitment();
            }

            // After binding, the profile is fetched again and fanned out to UserService,
            // ApplicationController and shared preferences, so other screens see the new school
            // and student data.
            JSONObject jsonResult2  = mResumeService.getJobHunter();
            if(jsonResult2 != null){
                JSONObject jsonJobHunter = JsonUtil.getJSONOBject(jsonResult2, "cdoItem");
                //更新个人信息
                mUserService.updateBaseInfo(jsonJobHunter);
                JSONObject user = mUserService.getUser(lUserId);
                ApplicationController.getInstance().setUser(user);
                ApplicationController.getInstance().setJobHunter(jsonJobHunter);
                String strUser = user.toString();
                String strJsonJobHunter = jsonJobHunter.toString();
                SharedPreferencesUtil.setSharePreference(getActivity(), "user", strUser, ApplicationController.class.getSimpleName());
                SharedPreferencesUtil.setSharePreference(getActivity(), "jsonJobHunter", strJsonJobHunter, ApplicationController.class.getSimpleName());
                SharedPreferencesUtil.setSharePreference(getActivity(), "strSchoolName", strSchoolName, ApplicationController.class.getSimpleName());

            }

            // Registers the phone, school name and grade as push tags with no alias; the callback
            // only logs the response code.
            tags.add(strPhone);
            tags.add(strSchoolName);
            tags.add(strGrade);
            JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tags, callback);


        }

        // The result is passed as a JSON string because a Bundle cannot hold a JSONObject;
        // handleUpdateUser parses it again on the main thread.
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());

        Message msg = mHandler.obtainMessage(LocalHandler.MSG_UPDATE_USERINFO);
        msg.setData(retData);
        mHandler.sendMessage(msg);
    }

    /**
     * Main-thread half of a save. NSTATE 0 toasts success and switches mode by nVerified: "1"
     * locks the form and refetches the profile, "0" keeps it editable. NSTATE 1 or 404 shows the
     * server's RESULT_TEXT, and any other state goes to the shared data-error handler.
     */
    public void handleUpdateUser(Bundle retData) {
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);

        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if (nState == 0) {
            ToastUtil.toShowMsg("保存成功");
            String nVerified = JsonUtil.getString(jsonResult,"nVerified");
            if(nVerified.equals("1")){
                setEdtReadable();
                toGetJobHunter();
            }else if(nVerified.equals("0")){
                setEdtWriteable();
            }
        } else if (nState == 1 || nState == 404) {
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtil.toShowMsg(strMsg);
        } else {
            ApplicationController.showDataError(nState);
        }
        return;
    }

    /**
     * Queues a profile fetch on the worker; the result arrives later through handleGetUser.
     */
    public void toGetJobHunter(){
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_GET_HUNTER);
        mThread.addEvent(event);
    }

    /**********************************************
     * <p>
     * 功能：获取个人信息
     * </p>
     **********************************************/
    public void getHunterData() {

        // Runs on the worker thread and calls getJobHunter.m without parameters.
        String url = ApplicationController.SERVER_URL + "/getJobHunter.m";

        JSONObject jsonResult = new JSONObject();

        jsonResult = VolleyUtil.getInstance().sendRequest(url);

        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());

        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_HUNTER);
        msg.setData(retData);
        // The result is delivered 700 ms after the request returns, not immediately.
        mHandler.sendMessageDelayed(msg, 700);
    }

    /**
     * Main-thread half of a fetch. On NSTATE 0 it stores the profile as the current job hunter and
     * fills each field only when its key is present and non-empty; a missing or empty value leaves
     * the field as resetData left it.
     */
    public void handleGetUser(Bundle retData) {
        hiddenLoadingDialog();
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);

        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if (nState == 0) {
            userData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
            Log.e(TAG, userData.toString());

            ApplicationController.getInstance().setJobHunter(userData);

            if (userData.has("strSchoolName")) {
                // Updates the strSchoolName field as well as the view, so a later save sends this
                // name unless a new school is picked.
                strSchoolName = JsonUtil.getString(userData, "strSchoolName");
                if (!strSchoolName.equals("")) {
                    edtSchool.setText(strSchoolName);
                }
            }
            if (userData.has("strSchoolCode")) {
                // Keeping the school code from the profile means a save without a new pick still
                // sends the existing code.
                strSchoolCode= JsonUtil.getString(userData, "strSchoolCode");
            }
            if (userData.has("strGrade")) {
                // Declares a local, so the field strGrade is left unchanged here; the field is
                // only set during a save.
                String strGrade = JsonUtil.getString(userData, "strGrade");
                if (!strGrade.equals("")) {
                    edtBYSJ.setText(strGrade);
                }
            }
            if (userData.has("strStudentCode")) {
                String strStudentCode=JsonUtil.getString(userData, "strStudentCode");
                if (!strStudentCode.equals("")) {
                    edtStuNumber.setText(strStudentCode);
                }
            }
            // Moves the cursor to the end of the student number so editing continues after the
            // loaded text.
            Editable ea = edtStuNumber.getText();
            edtStuNumber.setSelection(ea.length());
            if (userData.has("strUserName")) {
                String strUserName=JsonUtil.getString(userData, "strUserName");
                if (!strUserName.equals("")) {
                    edtName.setText(strUserName);
                }
            }
            if (userData.has("strSpecialityName")) {
                String strUserName=JsonUtil.getString(userData, "strSpecialityName");
                if (!strUserName.equals("")) {
                    edtProfessional.setText(strUserName);
                }
            }
            if (userData.has("strIntent")) {
                String strUserName=JsonUtil.getString(userData, "strIntent");
                if (!strUserName.equals("")) {
                    edtIntent.setText(strUserName);
                    Editable etext = edtIntent.getText();
                    Selection.setSelection(etext, etext.length());
                }
            }

        } else if (nState == 1 || nState == 404) {
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtil.toShowMsg(strMsg);
        } else {
            ApplicationController.showDataError(nState);
        }
        return;
    }

    @Override
    public void selectSchool(JSONObject school) {
        selectedSchool = school;
        if (school != null) {
            strSchoolName = JsonUtil.getString(school, "strSchoolName");
            strSchoolCode = JsonUtil.getString(school, "strSchoolCode");
            edtSchool.setText(strSchoolName);
        }
    }

    /**
     * Worker that dispatches queued Bundles by their ACTION value; each action does its network
     * call here and reports back only through mHandler.
     */
    class LocalThread extends ThreadExt {
        public static final int ACTION_ON_SAVE_INFO = 0;
        public static final int ACTION_GET_HUNTER = 1;

        @Override
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            switch (action) {
                case ACTION_ON_SAVE_INFO:
                    updateUserInfo(event);
                    break;
                case ACTION_GET_HUNTER:
                    getHunterData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives worker results on the main thread. Message codes MSG_UPDATE_USERINFO and
     * MSG_GET_HUNTER match the two worker actions.
     */
    class LocalHandler extends Handler {
        public static final int MSG_UPDATE_USERINFO = 0;
        public static final int MSG_GET_HUNTER = 1;

        @Override
        public void handleMessage(Message msg) {
            // The save spinner is dismissed on any result, including a fetch result, so it never
            // stays up once the worker reports back.
            mProgressDialog.dismiss();
            switch (msg.what) {
                case MSG_UPDATE_USERINFO:
                    handleUpdateUser(msg.getData());
                    break;
                case MSG_GET_HUNTER:
                    handleGetUser(msg.getData());
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Receives the push service's answer to setAliasAndTags; only the response code is logged, and
     * failures are not retried.
     */
    TagAliasCallback callback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);
        }
    };

}
