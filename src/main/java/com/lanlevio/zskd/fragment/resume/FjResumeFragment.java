/*
 * Shows the signed-in user's uploaded resume files in a pull-to-refresh list, and lets the user
 * import a file, delete a row from a long-press menu, or open a resume as a PDF. The list is
 * loaded by GetDataTask, which refills the shared jaResume array, hands it to the adapter and
 * switches between the no-network, no-info and content views. Deleting a resume and fetching a
 * single resume are queued as Bundle events on the LocalThread worker. The worker makes the
 * blocking request and posts the JSON, as a string, to LocalHandler on the main thread. A fetched
 * resume record queues another worker event that downloads the PDF to external storage and opens a
 * viewer, so initService must run before any to* method queues work.
 */
package com.lanlevio.zskd.fragment.resume;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UtilDoLoadPDF;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ResumeAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: 简历、个人信息
 */
public class FjResumeFragment extends BaseFragment {

    /**
     * Used as the page name for the analytics page start and end calls in onResume and onPause.
     */
    public String TAG="ResumeFragment";

    public static String datePartten16 = "yyyy-MM-dd HH:mm";

    /**
     * Put into the login popup's txtTip view on every showLoginPop call, including when the dialog
     * is reused.
     */
    static String strTip = "您需要登录可以继续操作";

    private com.handmark.pulltorefresh.library.PullToRefreshListView mPtlList;
    private ListView refreshList = null;
    private ResumeAdapter mAdapter = null;
    /**
     * Maps a row view id to a JSON key and is handed to the adapter, so each row's txtTitle shows
     * that row's strResumeName; it is filled in initViewPage before any adapter exists.
     */
    HashMap<Integer, String> mLayoutMap = new HashMap<>();
    private LoginFragment mLoginFragment = null;
    private FileExplorerFragment mFileExplorerFragment = null;
    private PreviewFragment mPreviewFragment = null;
    /**
     * Created on the main thread in initService, so worker results posted through it are handled
     * on the main thread.
     */
    private LocalHandler mHandler = null;
    List<View> mViewList = new ArrayList<View>();
    private LocalThread mThread = null;

    /**
     * Replaced with a new empty array at the start of each list fetch and filled when the fetch
     * completes; getType and getResumeType scan it by lId.
     */
    JSONArray jaResume = null;

    View mViewLoading = null;// 加载
    View mViewNoResult = null;// 无结果
    View mBtnUpload = null; // 上传按钮

    private View mContentView = null; //Fragment内容

    private JSONObject resumeData = null;
    /**
     * Volatile because getType writes it on the main thread and getResumeData reads it on the
     * worker thread.
     */
    private volatile String mCheckResumeId = null;
    private TextView txtEmail = null;
    View mViewNoNetWork = null;// 无网络
    View mViewNoInfo = null;// 无信息
    View mViewContent = null;// 内容

    /**
     * Built once by showLoginPop and reused on later calls.
     */
    AlertDialog dialog = null;
    View mViewPopup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initContent must run first because it adds fragment_resume to the container; the
        // findViewById lookups in initView and initViewPage depend on that content being present.
        initContent(inflater);
        setZIndex(2);
        initView();
        initViewPage();
        initService();
        return mRootView;
    }

    /**
     * Caches the state views. The email line is filled only when a token exists and the job-hunter
     * JSON has strMobile, and it is built as that mobile number followed by a fixed mail-domain
     * suffix.
     */
    public void initView() {
        mViewNoNetWork = mRootView.findViewById(R.id.no_network);
        mViewNoInfo = mRootView.findViewById(R.id.no_resume);
        mViewContent = mRootView.findViewById(R.id.viewCottent);
        // Only the no-network view gets this listener; tapping it retries the load through
        // toRefresh.
        mViewNoNetWork.setOnClickListener(onViewClickListener);
        txtEmail = (TextView) mRootView.findViewById(R.id.txtEmail);
        mViewLoading = mRootView.findViewById(R.id.loading);
        if (ApplicationController.getInstance().hasToken()){
            JSONObject jsonUser =ApplicationController.getInstance().getJobHunter();
            if (jsonUser!=null){
                String strPhone = JsonUtil.getString(jsonUser, "strMobile");
                if (strPhone != null){
                    txtEmail.setText(strPhone + "@resume-mail.example");
                }
            }
        }
    }

    public void initContent(LayoutInflater inflater){

        setTitle("我的简历");
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        container.setBackgroundColor(Color.parseColor("#202c38"));

        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_resume, null);
        container.addView(mContentView);

        // Back shows the fragment registered as this one's back target in place of this fragment.
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMainActivity mainActivity = FragmentMainActivity.getInstance();
                mainActivity.showPage2Fragment(getBackFragment(), FjResumeFragment.this);
            }
        });

    }

    /**
     * Dispatches on view id; no_network is the only id it acts on.
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.no_network:
                    toRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    public void initViewPage() {
        mLayoutMap.put(R.id.txtTitle, "strResumeName");
        mBtnUpload = mRootView.findViewById(R.id.btnImport);
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSelectFile();
            }
        });

        mPtlList = (com.handmark.pulltorefresh.library.PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_list);
        mPtlList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(int currMode) {
                // Pulling stays disabled until GetDataTask.onPostExecute re-enables it, so a
                // second pull cannot start an overlapping fetch; a fetch starts only when currMode
                // is 1.
                mPtlList.setPullToRefreshEnabled(false);
                if (currMode == 1)
                    new GetDataTask().execute();
            }
        });

        refreshList = mPtlList.getRefreshableView();
        // A long press on a row now raises onCreateContextMenu with this ListView as the view.
        registerForContextMenu(refreshList);
        refreshList.setSelector(ApplicationController.getStateListDrawable());
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper; because this runs from
     * onCreateView, results are delivered on the main thread.
     */
    public void initService() {
        mThread = new LocalThread();
        mThread.start();
        mHandler = new LocalHandler();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Loads only while the list is empty, so returning to a fragment that already shows rows
        // makes no new request.
        if (mAdapter == null || mAdapter.getCount() == 0)
            new GetDataTask().execute();
    }

    /**
     * Fetches the resume list off the main thread and applies it to the views and adapter in
     * onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown only over an empty list; a pull refresh over existing rows
            // relies on the pull indicator alone.
            if (mAdapter == null || mAdapter.getCount() == 0)
                showLoading();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Reset here, so a failed or empty response leaves an empty array, and onPostExecute
            // hands that empty array to the adapter, clearing the rows.
            jaResume = new JSONArray();
            String strURL = ApplicationController.SERVER_URL + "/rest/v1/resume/getMyResumeList";
            HashMap<String, String> mapParams = new HashMap<>();
            // The list request always sends nType set to "1".
            mapParams.put("nType", "1");
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);

            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {

            // Hides the loading view under the same empty-list condition that showed it.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                hiddenLoading();
            }
            // A missing "return" object selects the no-network view. nCode 0 with rows shows the
            // content, nCode 0 with an empty cdoList shows the no-info view, a positive nCode
            // toasts the server's RESULT_TEXT, and a negative one toasts a generic busy message.
            // For example, nCode 0 with cdoList [] ends in showNoInfo.
            JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
            if (jsonReturn == null) {
                showNowork();
                hiddenNoInfo();
            } else {
                int nState = JsonUtil.getInt(jsonReturn, "nCode");
                if (nState == 0) {
                    JSONArray jaList = JsonUtil.getJSONArray(JsonUtil.getJSONOBject(jsonResult, "response"), "cdoList");
                    if (jaList.length() != 0) {
                        hiddenNowork();
                        hiddenNoInfo();
                        // Copies the returned rows into the array that was reset in
                        // doInBackground.
                        JsonUtil.appendJSONArray(jaResume, jaList);
                    } else {
                        // The order matters: hiddenNowork makes the content view visible and
                        // showNoInfo then hides it; if the calls were swapped, the content would
                        // stay visible.
                        hiddenNowork();
                        showNoInfo();
                    }
                } else if (nState > 0) {
                    hiddenNoInfo();
                    hiddenNowork();
                    String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                    ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
                } else{
                    hiddenNowork();
                    hiddenNoInfo();
                    ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
                }
            }

            // The first completion creates and attaches the adapter. Later completions pass it the
            // new array through updateDatas, because jaResume is a different object after every
            // fetch.
            if (refreshList.getAdapter() == null) {
                mAdapter = new ResumeAdapter(mRootView.getContext(), jaResume);
                mAdapter.setMapLayout(mLayoutMap);
                mAdapter.notifyDataSetChanged();
                refreshList.setAdapter(mAdapter);
            } else {
                mAdapter.updateDatas(jaResume);
                mAdapter.notifyDataSetChanged();
            }
            // Ends the pull animation and re-enables the pulling that onRefresh disabled.
            mPtlList.onRefreshComplete();
            mPtlList.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }
    }

    /**
     * Runs on the main thread; its switch acts on MSG_GET_RESUME and MSG_DELETE_RESUME and ignores
     * every other what code.
     */
    class LocalHandler extends Handler{

        public static final int MSG_GET_RESUME_LIST = 0;
        public static final int MSG_ADD_RESUME = 1;
        public static final int MSG_DELETE_RESUME = 2;
        public static final int MSG_COPY_RESUME = 3;
        public static final int MSG_SET_DEFAULT = 4;
        public static final int MSG_GET_RESUME = 5;
        public static final int MSG_GET_HUNTER = 6;
        public static final int MSG_HANDLE_UPLOAD_RESULT = 7;
        public static final int MSG_HANDLE_UPDATE_RESUME = 8;
        public static final int MSG_GET_RESUME_QZYX = 9;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_RESUME:
                    handleGetResume(msg.getData());
                    break;
                case MSG_DELETE_RESUME:
                    handleDeleteResume(msg.getData());
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebuilds the JSON from the string the worker sent. NSTATE 0 reloads the whole list
         * through a new GetDataTask, and any other state is passed to showDataError.
         */
        public void handleDeleteResume(Bundle retData) {
            String strJSON = retData.getString("strJsonResult");
            JSONObject jsonResult = JsonUtil.newJSON(strJSON);

            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                toGetResumeList();
            } else {
                ApplicationController.showDataError(nState, getActivity());
            }
        }
    }

    /**
     * Worker thread fed through addEvent; each Bundle carries an ACTION code and an optional lId,
     * and threadProc handles the delete, get-resume and load-PDF actions.
     */
    class LocalThread extends ThreadExt{

        public static final int ACTION_GET_RESUMELIST = 1;
        public static final int ACTION_ADD_RESUME = 0;
        public static final int ACTION_DELETE_RESUME = 2;
        public static final int ACTION_SET_DEFAULT = 3;
        public static final int ACTION_COPY_RESUME = 4;
        public static final int ACTION_GET_RESUME = 5;
        public static final int ACTION_LOAD_PDF = 6;
        public static final int ACTION_GET_HUNTER = 7;
        public static final int ACTION_UPLOAD_IMAGE = 8;

        @Override
        public void threadProc(Bundle event) {

            int action = event.getInt("ACTION");
            String lId = event.getString("lId");
            switch (action) {
                case ACTION_DELETE_RESUME:
                    deleteResume(lId);
                    break;
                case ACTION_GET_RESUME:
                    getResumeData();
                    break;
                case ACTION_LOAD_PDF:
                    getPDF(event);
                default:
                    break;
            }
        }

        /**
         * Blocks on the request inside the worker thread, then posts the response as a string in a
         * Bundle for handleDeleteResume to parse on the main thread.
         */
        public void deleteResume(String lId) {
            String strURL = ApplicationController.SERVER_URL + "/deleteResume.m";
            HashMap<String, String> params = new HashMap<>();
            params.put("lId", lId);

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, params);

            Bundle retData = new Bundle();
            retData.putString("strJsonResult", jsonResult.toString());
            Message msg = mHandler.obtainMessage(LocalHandler.MSG_DELETE_RESUME);
            msg.setData(retData);
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Creates and registers the preview fragment with an empty arguments Bundle only on first use;
     * each call overwrites path and strFileName in that same Bundle before showing it.
     */
    public void toPreviewFj(String lId, String path, String strFileName) {

        if (mPreviewFragment == null) {
            mPreviewFragment = new PreviewFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mPreviewFragment);
            mPreviewFragment.setBackFragment(this);
            mPreviewFragment.setArguments(new Bundle());
            mPreviewFragment.setZIndex(2);
        }

        mPreviewFragment.getArguments().putString("path", path);
        mPreviewFragment.getArguments().putString("strFileName", strFileName);
        OnInfoClick(mPreviewFragment, this);
    }

    public void toGetResumeList() {
        new GetDataTask().execute();
    }

    public void toDeleteResume(String lId) {
        // A null lId shows a toast instead of queueing a delete.
        if (lId == null) {
            ToastUtilDialog.getInstance().toShowMsg("没有简历了",getActivity());
        } else {
            Bundle event = new Bundle();
            event.putInt("ACTION", LocalThread.ACTION_DELETE_RESUME);
            event.putString("lId", lId);
            mThread.addEvent(event);
        }
    }

    public void toAddResume() {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_ADD_RESUME);
        mThread.addEvent(event);
    }

    /**
     * The file explorer fragment is created and registered once, with this fragment as its back
     * target, and then shown over this one.
     */
    public void toSelectFile() {
        if (mFileExplorerFragment == null) {
            mFileExplorerFragment = new FileExplorerFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mFileExplorerFragment);
            mFileExplorerFragment.setBackFragment(this);
            mFileExplorerFragment.setZIndex(2);
        }
        FragmentMainActivity.getInstance().showPage2Fragment(mFileExplorerFragment, this);
    }

    /**
     * Reloads the list so a newly uploaded file appears.
     */
    public void onFileUploadCallBack() {
        toGetResumeList();
    }

    /**
     * The worker's getResumeData reads mCheckResumeId, so the id must be set first, as getType
     * does.
     */
    public void toGetResume() {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_GET_RESUME);
        mThread.addEvent(event);
    }

    /**
     * Passes the three strings through the event Bundle for getPDF to read back on the worker
     * thread.
     */
    public void toLoadPDF(String path,String strFileName,String strResumeName) {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_LOAD_PDF);
        event.putString("path",path);
        event.putString("strFileName",strFileName);
        event.putString("strResumeName",strResumeName);
        mThread.addEvent(event);
    }

    /**
     * Runs on the worker thread for the id in mCheckResumeId and posts the result as
     * MSG_GET_RESUME 700 ms later, which leads to handleGetResume on the main thread.
     */
    public void getResumeData(){
        String url = ApplicationController.SERVER_URL+"/getResumeById.m";
        HashMap<String,String> params = new HashMap<>();
        params.put("lId", mCheckResumeId);
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url,params);

        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        Message msg = mHandler.obtainMessage(mHandler.MSG_GET_RESUME);
        msg.setData(retData);
        mHandler.sendMessageDelayed(msg, 700);
    }

    /**
     * Same request as getResumeData, but it takes lId from the given Bundle and posts the result
     * under MSG_GET_RESUME_QZYX after 700 ms.
     */
    public void getResumeQZYXData(Bundle bundle){
        String url = ApplicationController.SERVER_URL+"/getResumeById.m";
        HashMap<String,String> params = new HashMap<>();
        String lId = bundle.getString("lId");
        params.put("lId",lId);
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url,params);
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        Message msg = mHandler.obtainMessage(mHandler.MSG_GET_RESUME_QZYX);
        msg.setData(retData);
        mHandler.sendMessageDelayed(msg, 700);
    }

    /**
     * Runs on the worker thread. It ensures a "pdf" folder exists under external storage (mkdir
     * does nothing when the folder is already there) and downloads the file there.
     */
    public void getPDF(Bundle event) {

        String path = event.getString("path");
        String strFileName = event.getString("strFileName");
        String strResumeName = event.getString("strResumeName");
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory, "pdf");
        folder.mkdir();

        // saved file name: resume name + ".pdf"
        String strfolder = folder.getPath();
        // The download URL is path + strFileName + ".pdf"; for example, path "/files/" and
        // strFileName "abc" give "/files/abc.pdf".
        String url = path+strFileName+".pdf";
        try{
            UtilDoLoadPDF.download(url, pdfFileName(strResumeName), strfolder);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Opens the saved file even when the download threw, since the exception is only printed.
        showPdf(strResumeName);
    }

    /**
     * First asks PackageManager whether any activity handles application/pdf; if none does, it
     * shows a toast and returns before building the view intent.
     */
    public void showPdf(String strResumeName){

        // Must match where getPDF saved the file: the external storage root, then "/pdf/", then
        // pdfFileName of the same resume name.
        File file = new File (Environment.getExternalStorageDirectory()+"/pdf/" + pdfFileName(strResumeName));
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        if (packageManager.queryIntentActivities(testIntent,PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            ToastUtilDialog.getInstance().toShowMsg("未找到可打开PDF的应用", getActivity());
            return;
        }
        Intent intent1 = new Intent();
        intent1.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent1.setDataAndType(uri, "application/pdf");
        startActivity(intent1);

    }

    /**
     * File.getName keeps only the last path segment, so a resume name "a/b" becomes "b.pdf" and
     * the saved file stays directly inside the pdf folder.
     */
    private static String pdfFileName(String strResumeName) {
        return new File(strResumeName + ".pdf").getName();
    }

    /**
     * Every row whose lId matches and whose nType is "1" sets mCheckResumeId and queues one fetch;
     * TextUtils.equals also treats two nulls as equal.
     */
    public void getType(String checklId){
        for (int i=0; i<jaResume.length(); i++) {
            JSONObject jsonObject = JsonUtil.getItemByIndex(jaResume, i);
            String lId = JsonUtil.getString(jsonObject, "lId");
            if(TextUtils.equals(lId, checklId)){
                if(JsonUtil.getString(jsonObject, "nType").equals("1")){
                    mCheckResumeId = checklId;
                    toGetResume();
                }
            }
        }
    }

    /**
     * Returns true when any row with this lId has nType "1", and false when no row matches.
     */
    private boolean getResumeType(String strResumeId){
        boolean flag = false;
        for (int i=0; i<jaResume.length(); i++) {
            JSONObject jsonObject = JsonUtil.getItemByIndex(jaResume, i);
            String lId = JsonUtil.getString(jsonObject, "lId");
            if(lId.equals(strResumeId)){
                if(JsonUtil.getString(jsonObject, "nType").equals("1")){
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * The first call builds the dialog and sizes it after show(), then gives it the popup layout.
     * Width is 80% of the screen, so a 1080 px screen gives 864 px, and height is 220 dp converted
     * to pixels. Later calls only show the existing dialog again.
     */
    public void showLoginPop(){
        if (dialog==null){
            dialog =new AlertDialog.Builder(getActivity()).create();
            dialog.show();

            int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
            double realWidth = screenWidth*0.8;
            double realHeight = DensityUtil.dip2px(getActivity(),220);
            dialog.getWindow().setLayout((int) realWidth,(int)realHeight);

            mViewPopup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_tologin, null);
            dialog.setContentView(mViewPopup);
            View btnToLogin = mViewPopup.findViewById(R.id.btnToLogin);
            View btnCancel = mViewPopup.findViewById(R.id.btnCancel);
            btnToLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login fragment is created once, with this fragment as its back target
                    // and z-index 1, and then shown over this one.
                    dialog.dismiss();
                    if (mLoginFragment == null){
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
                        mLoginFragment.setBackFragment(FjResumeFragment.this);
                        mLoginFragment.setZIndex(1);
                    }
                    OnInfoClick(mLoginFragment,FjResumeFragment.this);
                    FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment, FjResumeFragment.this);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else{
            dialog.show();
        }
        // Sets the tip on both paths, so the popup text is refreshed every time it appears.
        TextView txtTip = (TextView)mViewPopup.findViewById(R.id.txtTip);
        txtTip.setText(strTip);
    }

    /**
     * NSTATE 0 reads strFilePath, strFileName and strResumeName from cdoItem and queues the PDF
     * download. NSTATE 1 or 404 toasts the server's RESULT_TEXT, and any other state goes to
     * showDataError.
     */
    public void handleGetResume(Bundle retData){
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);

        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if (nState == 0) {
            resumeData = JsonUtil.getJSONOBject(jsonResult,"cdoItem");
            String path = JsonUtil.getString(resumeData,"strFilePath");
            String strFileName = JsonUtil.getString(resumeData,"strFileName");
            String strResumeName = JsonUtil.getString(resumeData,"strResumeName");
            toLoadPDF(path,strFileName,strResumeName);
        } else if (nState == 1||nState==404) {
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        } else {
            ApplicationController.showDataError(nState, getActivity());
        }

    }

    @Override
    public void showLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenLoading() {
        mViewLoading.setVisibility(View.GONE);
    }

    public void showNoResult() {
        mViewNoResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds a single delete item with id 1. The ListView is stored as the item's action view so
        // onContextItemSelected can reach its adapter.
        if (v instanceof ListView) {
            menu.setHeaderTitle("操作");
            MenuItem item = menu.add(0, 1, 0, "删除");
            item.setActionView(v);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ListView listView = (ListView) item.getActionView();
        if (item.getActionView() instanceof ListView) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The position from the menu info indexes the list's adapter; item id 1 deletes the
            // row's resume by its lId.
            int position = menuInfo.position;
            JSONObject data = (JSONObject) listView.getAdapter().getItem(position);

            switch (item.getItemId()) {
                case 1: {
                    String lId = JsonUtil.getString(data, "lId");
                    toDeleteResume(lId);
                    break;
                }
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * When offline it only shows a toast. When online it swaps the no-network view for the loading
     * view and starts GetDataTask 500 ms later on a main-thread Handler.
     */
    public void toRefresh() {
        boolean isConnected = NetUtil.isNetworkConnected(getActivity());
        if (!isConnected) {
            ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况", getActivity());
        } else {
            hiddenNowork();
            showLoading();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetDataTask().execute();
                }
            }, 500);
        }
    }

    /**
     * Every show or hide helper here also sets the shared content view, to the opposite
     * visibility, so the last call in a sequence decides whether the content shows.
     */
    public void showNowork() {
        mViewNoNetWork.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }

    public void hiddenNowork() {
        mViewNoNetWork.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the shared content view while showing the no-info view.
     */
    public void showNoInfo() {
        mViewNoInfo.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }

    /**
     * Makes the shared content view visible again, whatever an earlier call set.
     */
    public void hiddenNoInfo() {
        mViewNoInfo.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page record that onPause closes under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
