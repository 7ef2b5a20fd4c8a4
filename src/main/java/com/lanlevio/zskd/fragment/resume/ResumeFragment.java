/*
 * Shows the signed-in user's resumes in a pull-to-refresh list and switches between the list, an
 * empty view and a no-network view based on the server's NSTATE. GetDataTask, an AsyncTask, loads
 * the list. Delete, fetch-one and PDF-download requests are put on the LocalThread worker as
 * Bundles tagged with an ACTION int. The results come back to the UI thread as LocalHandler
 * messages. A fetched resume's file fields become a PDF download into an external "pdf" folder,
 * which is then opened by any app that handles application/pdf. jaResume is shared by the task,
 * the list adapter and the id lookups, and mThread and mHandler come from initService, the last
 * step of onCreateView.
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
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.UtilDoLoadPDF;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ResumeAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的简历页面*/
public class ResumeFragment extends BaseFragment {
    public String TAG = "ResumeFragment";
    private PullToRefreshListView mPtlList = null;
    private ListView refreshList = null;
    private ResumeAdapter mAdapter = null;
    /**
     * Maps a row view id to the JSON key the adapter shows in it. initViewPage puts one entry
     * here, txtTitle to strResumeName.
     */
    HashMap<Integer, String> mLayoutMap = new HashMap<Integer, String>();
    private LoginFragment mLoginFragment = null;
    private FileExplorerFragment mFileExplorerFragment = null;
    private PreviewFragment mPreviewFragment = null;
    private LocalHandler mHandler = null;
    List<View> mViewList = new ArrayList<View>();
    private LocalThread mThread = null;
    /**
     * Replaced by a new empty array at the start of every GetDataTask background run and filled
     * only on success. The adapter gets this same reference, and getType and getResumeType scan
     * it.
     */
    JSONArray jaResume = null;
    View mViewLoading = null;
    View mViewNoResult = null;
    View mBtnUpload = null;
    private View mContentView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: super supplies mRootView, initContent must run before the lookups,
        // and initService runs last so the worker and handler exist before any queued request.
        super.onCreateView(inflater, container, savedInstanceState);
        initContent(inflater);
        setZIndex(1);
        initView();
        initViewPage();
        initService();
        return this.mRootView;
    }

    private JSONObject resumeData = null;
    private TextView txtEmail = null;
    View mViewNoNetWork = null;
    View mViewNoInfo = null;
    View mViewContent = null;
    /**
     * Binds the state views and the loading view by id. For a user with a token and a mobile
     * number, it shows an address made from that number plus a fixed domain suffix.
     */
    public void initView() {
        mViewNoNetWork = mRootView.findViewById(R.id.btnImport);
        mViewNoInfo = mRootView.findViewById(R.id.img_add_graduation);
        mViewContent = mRootView.findViewById(R.id.block6);
        // Only the no-network view is clickable here. A tap on it goes through onViewClickListener
        // to toRefresh for a retry.
        mViewNoNetWork.setOnClickListener(onViewClickListener);
        txtEmail = (TextView) mRootView.findViewById(R.id.viewLetterBtn);
        mViewLoading = mRootView.findViewById(R.id.btnAgree);
        if ( ApplicationController.getInstance().hasToken() ) {
            JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
            if ( jsonUser != null ) {
                String strPhone = JsonUtil.getString(jsonUser, "strMobile");
                if ( strPhone != null ) {
                    txtEmail.setText(strPhone+"@resume-mail.example");
                }
            }
        }
    }
    /**
     * Sets the title and dark background, and adds the include_no_network layout into the
     * container. The back button returns to getBackFragment on the page-1 slot.
     */
    public void initContent(LayoutInflater inflater) {
    	setTitle("我的简历");
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        container.setBackgroundColor(Color.parseColor("#202c38"));
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.include_no_network, null);
        container.addView(mContentView);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMainActivity mainActivity = FragmentMainActivity.getInstance();
                mainActivity.showPage1Fragment(getBackFragment());
            }
        });
    }
    /**
     * Handles only btnImport, which is the view held as mViewNoNetWork. Any other id falls through
     * the switch without effect.
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch ( vId ) {
                case R.id.btnImport:
                    toRefresh(); break;
            }
        }
    };
    View mViewPopup = null;
    public void initViewPage() {
        mLayoutMap.put(R.id.txtTitle, "strResumeName");

        mBtnUpload = mRootView.findViewById(R.id.txt_desc_edit);
        // The upload button opens the file picker. After an upload, onFileUploadCallBack reloads
        // the list.
        mBtnUpload.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                toSelectFile();
            }
        });
        mPtlList = (PullToRefreshListView) mRootView.findViewById(R.id.btnExitLogin);
        // Pull is turned off at once so a second pull cannot start another fetch.
        // GetDataTask.onPostExecute turns it back on. Only mode 1 starts a fetch.
        mPtlList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh( int currMode ) {
                mPtlList.setPullToRefreshEnabled(false);
                if ( currMode == 1 ) {
                    GetDataTask task = new GetDataTask();
                    task.execute();
                }
            }
        });

        refreshList = mPtlList.getRefreshableView();
        // Registers the list for long-press so onCreateContextMenu can offer the delete item.
        registerForContextMenu(refreshList);
        refreshList.setSelector(ApplicationController.getStateListDrawable());
        return ;
    }
    /**
     * The no-arg Handler binds to the calling thread's looper. Since this runs from onCreateView
     * on the UI thread, LocalHandler messages are handled there, while the worker does network
     * calls.
     */
    public void initService() {
        mThread = new LocalThread();
        mThread.start();

        mHandler = new LocalHandler();
    }
    /**
     * Fetches only when there is no adapter yet or the list is empty, so coming back to a filled
     * list keeps it without a new request.
     */
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if ( mAdapter == null || mAdapter.getCount() == 0 ) {
            GetDataTask task = new GetDataTask();
            task.execute();
        }
    }
    /**
     * Creates PreviewFragment and registers it on page 2 only once. Each call then overwrites path
     * and strFileName in the same arguments Bundle before OnInfoClick shows it.
     */
    public void toPreviewFj( String lId, String path, String strFileName ) {

        if ( mPreviewFragment == null ) {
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
        GetDataTask task = new GetDataTask();
        task.execute();
        return;
    }
    /**
     * A null id only shows a toast. Otherwise the worker gets the delete, whose result comes back
     * as MSG_DELETE_RESUME.
     */
    public void toDeleteResume(String lId) {
        if ( lId == null ) {
            ToastUtil.toShowMsg("没有简历了");
        } else {
            Bundle event = new Bundle();
            event.putInt("ACTION", LocalThread.ACTION_DELETE_RESUME);
            event.putString("lId", lId);
            mThread.addEvent(event);
        }
    }
    /**
     * Records a statistics count, then queues an ACTION_ADD_RESUME event with no other data.
     */
    public void toAddResume() {
        UMengUtil.statisticsCount(getActivity(), "1000006");
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_ADD_RESUME);
        mThread.addEvent(event);
    }
    /**
     * Creates the file explorer page only once and reuses it on later calls, with this fragment as
     * its back target.
     */
    public void toSelectFile() {
        if ( mFileExplorerFragment == null ) {
            mFileExplorerFragment = new FileExplorerFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mFileExplorerFragment);
            mFileExplorerFragment.setBackFragment(this);
            mFileExplorerFragment.setZIndex(2);
        }
        FragmentMainActivity.getInstance().showPage2Fragment(mFileExplorerFragment, this);
    }
    public void onFileUploadCallBack() {
        toGetResumeList();
    }
    private class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows only while the list is empty, so refreshing a filled list does not
            // cover it. onPostExecute hides it under the same check.
            if ( mAdapter == null || mAdapter.getCount() == 0 ) {
                showLoading();
            }
        }
        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs off the UI thread. It resets the shared array before the request, so a failed
            // request leaves the list empty.
            jaResume = new JSONArray();

            String strURL = ApplicationController.SERVER_URL+"/getAllResumeList.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
            return jsonResult;
        }
        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            if ( mAdapter == null || mAdapter.getCount() == 0 ) {
                hiddenLoading();
            }
            // 0 means success. With an empty LIST, for example, the no-info view shows. 99999
            // shows the no-network view, another positive state shows the server's RESULT_TEXT,
            // and anything negative shows a generic busy toast.
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if( nState == 0){
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                if ( jaList.length() != 0 ) {
                    hiddenNowork();
                    hiddenNoInfo();
                    JsonUtil.appendJSONArray(jaResume, jaList);
                } else {
                    hiddenNowork();
                    showNoInfo();
                }
            } else if (nState == 99999){
                hiddenNoInfo();
                showNowork();
            } else if ( nState > 0) {
                hiddenNoInfo();
                hiddenNowork();
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtil.toShowMsg(strMsg);
            } else {
                hiddenNowork();
                hiddenNoInfo();
                ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
            }

            // Runs for every state, so the list always reflects the array reset in doInBackground.
            // The first completion creates the adapter on jaResume, and later ones hand it the new
            // array.
            if ( refreshList.getAdapter() == null ) {
                mAdapter = new ResumeAdapter(mRootView.getContext(), jaResume);
                mAdapter.setMapLayout(mLayoutMap);
                mAdapter.notifyDataSetChanged();
                refreshList.setAdapter(mAdapter);
            } else {
                mAdapter.updateDatas(jaResume);
                mAdapter.notifyDataSetChanged();
            }
            // Ends the pull animation and turns pull back on after onRefresh turned it off.
            mPtlList.onRefreshComplete();
            mPtlList.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }
    }
    /**
     * The worker then runs getResumeData, which reads mResumeId as set by getType.
     */
    public void toGetResume() {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_GET_RESUME);
        mThread.addEvent(event);
    }
    public void toLoadPDF(String path, String strFileName, String strResumeName) {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_LOAD_PDF);
        event.putString("path",path);
        event.putString("strFileName",strFileName);
        event.putString("strResumeName",strResumeName);
        mThread.addEvent(event);
    }
    /**
     * Runs on the worker thread. The response goes as a JSON string in the message Bundle and
     * reaches handleGetResume on the UI thread 700 ms later.
     */
    public void getResumeData(){
        String url = ApplicationController.SERVER_URL + "/getResumeById.m";
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("lId", mResumeId);
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, params);
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());

        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME);
        msg.setData(retData);
        mHandler.sendMessageDelayed(msg, 700);

        return ;
    }
    /**
     * Same request as getResumeData, but the id comes from the given Bundle's lId and the reply is
     * tagged MSG_GET_RESUME_QZYX.
     */
    public void getResumeQZYXData(Bundle bundle){
        String url = ApplicationController.SERVER_URL + "/getResumeById.m";
        HashMap<String,String> params = new HashMap<String,String>();
        String lId = bundle.getString("lId");
        params.put("lId", lId);
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, params);
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());

        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_QZYX);
        msg.setData(retData);
        mHandler.sendMessageDelayed(msg, 700);
        return ;
    }

    /**
     * Runs on the worker. It builds the download URL by plain joining: path "p/" and strFileName
     * "a1" give "p/a1.pdf". The file is saved as strResumeName plus ".pdf" in the external pdf
     * folder.
     */
    public void getPDF(Bundle event){
        final String path = event.getString("path");
        final String strFileName = event.getString("strFileName");
        final String strResumeName = event.getString("strResumeName");

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory, "pdf");
        folder.mkdir();
        String strfolder = folder.getPath();
        // Stops when the resume name would resolve outside the pdf folder. For example, a name
        // like "../x" fails the canonical-path check.
        if ( !isInsideFolder(folder, new File(folder, strResumeName + ".pdf")) ) {
            return;
        }
        String url = path + strFileName + ".pdf";
        try {
            UtilDoLoadPDF.download(url, strResumeName + ".pdf", strfolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showPdf(strResumeName);
    }
    /**
     * Called from getPDF on the worker thread. The toast is posted through mHandler so it runs on
     * the UI thread.
     */
    public void showPdf(String strResumeName){
        File file = new File(Environment.getExternalStorageDirectory()+"/pdf/"+strResumeName+".pdf");
        if ( !isInsideFolder(new File(Environment.getExternalStorageDirectory(), "pdf"), file) ) {
            return;
        }
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // Asks which activities accept a typed application/pdf view intent. With none, the user
        // sees a toast and no intent is started.
        List list = packageManager.queryIntentActivities(testIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if ( list.size() == 0 ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toShowMsg("未找到可打开PDF的应用");
                }
            });
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }
    /**
     * Adds a trailing separator before the prefix test, so a sibling such as "pdf2/a.pdf" does not
     * pass as inside "pdf". An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Written by getType on the UI thread and read by getResumeData on the worker thread, hence
     * volatile.
     */
    private volatile String mResumeId = null;
    /**
     * Scans the list for entries whose lId equals checklId, with two nulls counting as equal. Each
     * match with nType "1" stores the id and queues a fetch, so duplicate ids queue more than one.
     */
    public void getType(String checklId) {
    	for ( int i = 0; i < jaResume.length(); i++ ) {
        JSONObject jsonObject = JsonUtil.getItemByIndex(jaResume, i);
        String lId = JsonUtil.getString(jsonObject, "lId");
        if(lId == null ? checklId == null : lId.equals(checklId)) {
            if (JsonUtil.getString(jsonObject, "nType").equals("1")){
                mResumeId = lId;
                toGetResume();
            }
        }
    }
    }
    /**
     * Returns true if any entry with this id has nType "1". It scans the whole array and does not
     * stop at the first hit.
     */
    private boolean getResumeType(String strResumeId){
        boolean flag = false;
        for ( int i = 0; i < jaResume.length(); i++ ) {
            JSONObject jsonObject = JsonUtil.getItemByIndex(jaResume, i);
            String lId = JsonUtil.getString(jsonObject, "lId");
            if(lId.equals(strResumeId)) {
                if (JsonUtil.getString(jsonObject, "nType").equals("1")){
                    flag = true;
                }
            }
        }
        return flag;
    }
    AlertDialog dialog = null;
    /**
     * The first call builds, shows and sizes the dialog to 80% of the screen width and 220 dp
     * high. A 1080 px wide screen gives 864 px. Later calls just show it again, and the tip text
     * is reset every time.
     */
    public void showLoginPop() {
        if ( dialog == null ) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();

            int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
            double realWidth = screenWidth * 0.8;
            double realHeight = DensityUtil.dip2px(getActivity(), 220);
            dialog.getWindow().setLayout((int)realWidth, (int)realHeight);

            mViewPopup = LayoutInflater.from(getActivity()).inflate(R.layout.update_dialog, null);
            dialog.setContentView(mViewPopup);

            View btnToLogin = mViewPopup.findViewById(R.id.umeng_update_content);
            View btnCancel = mViewPopup.findViewById(R.id.btnCancel);

            // Closes the dialog, creates the login page once, and shows it with this fragment as
            // its back target.
            btnToLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if ( mLoginFragment == null ) {
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
                        mLoginFragment.setBackFragment(ResumeFragment.this);
                        mLoginFragment.setZIndex(1);
                    }
                    OnInfoClick(mLoginFragment, ResumeFragment.this);
                    FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment, ResumeFragment.this);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
        TextView txtTip = (TextView) mViewPopup.findViewById(R.id.btnCommen);
        txtTip.setText(strTip);
    }
    static String strTip = "您需要登录可以继续操作";
    public static String datePartten16 = "yyyy-MM-dd HH:mm";
    /**
     * Runs on the UI thread. On success it passes the item's strFilePath, strFileName and
     * strResumeName back to the worker for the download. States 1 and 404 show the server's text,
     * and other states go to showDataError.
     */
    public void handleGetResume(Bundle retData){
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if ( nState == 0 ) {
            resumeData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
            String path = JsonUtil.getString(resumeData,"strFilePath");
            String strFileName = JsonUtil.getString(resumeData, "strFileName");
            String strResumeName = JsonUtil.getString(resumeData, "strResumeName");
            toLoadPDF(path ,strFileName,strResumeName);
        } else if(nState == 1 || nState == 404){
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtil.toShowMsg(strMsg);
        } else {
            ApplicationController.showDataError(nState);
        }
    }
    /**
     * Only MSG_DELETE_RESUME and MSG_GET_RESUME have cases. Any other what value passes through
     * with no effect.
     */
    class LocalHandler extends Handler {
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

            switch ( msg.what ) {
                case MSG_DELETE_RESUME:
                    handleDeleteResume(msg.getData());
                    break;
                case MSG_GET_RESUME:
                    handleGetResume(msg.getData());
                    break;
            }
        }

        /**
         * A successful delete starts a full list reload. Any other state goes to showDataError.
         */
        public void handleDeleteResume(Bundle retData) {
            String strJSON = retData.getString("strJsonResult");
            JSONObject jsonResult = JsonUtil.newJSON(strJSON);
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if ( nState == 0 ) {
                toGetResumeList();
            } else {
                ApplicationController.showDataError(nState);
            }
        }
    }


    /**
     * 显示进度条
     */
    @Override
    public void showLoading(){
        // Uses the view bound in initView, so it needs initView to have run first.
        mViewLoading.setVisibility(View.VISIBLE);
    }
    /**
     * 隐藏进度条
     */
    @Override
    public void hiddenLoading(){
        mViewLoading.setVisibility(View.GONE);
    }
    /**
     * 显示无记录
     */
    public void showNoResult(){
        mViewNoResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu header and the single delete item, id 1, are added only for the ListView. The
        // ListView is stored as the item's action view so onContextItemSelected can reach its
        // adapter.
        if ( v instanceof ListView ) {
            menu.setHeaderTitle("操作");
            MenuItem item = menu.add(0, 1, 0, "删除");
            item.setActionView(v);

        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ListView listView = (ListView) item.getActionView();
        if ( item.getActionView() instanceof ListView ) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // The row position from the long-press picks the JSON item from the list's adapter,
            // and its lId is sent for deletion.
            int position = menuInfo.position;
            JSONObject data = (JSONObject) listView.getAdapter().getItem(position);
            switch (item.getItemId()) {
                case 1:
                    String lId = JsonUtil.getString(data, "lId");
                    toDeleteResume(lId);
                    break;
                default:break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * With no network it only shows a toast. Otherwise it hides the no-network view, shows the
     * spinner and starts GetDataTask 500 ms later from a handler on the calling thread.
     */
    public void toRefresh() {
        boolean isConnected = NetUtil.isNetworkConnected(getActivity());
        if ( !isConnected ) {
            ToastUtil.toShowMsg("网络异常，请检测网络状况");
        } else {
            hiddenNowork();
            showLoading();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GetDataTask task = new GetDataTask();
                    task.execute();
                }
            }, 500);
            return ;
        }
    }

    /**
     * 显示无网络
     */
    public void showNowork(){
        // Each of these paired helpers sets its state view and the content block to opposite
        // visibility. The last call made decides what shows.
        mViewNoNetWork.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }
    /**
     * 隐藏无网络
     */
    public void hiddenNowork(){
        mViewNoNetWork.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无简历
     */
    public void showNoInfo(){
        mViewNoInfo.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }
    /**
     * 隐藏无简历
     */
    public void hiddenNoInfo(){
        mViewNoInfo.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }


    /**
     * threadProc dispatches each event Bundle by its ACTION int. Only delete, get-resume and
     * load-pdf have cases, and other actions do nothing there.
     */
    class LocalThread extends ThreadExt {
        public static final int ACTION_ADD_RESUME = 0;
        public static final int ACTION_GET_RESUMELIST = 1;
        public static final int ACTION_DELETE_RESUME = 2;
        public static final int ACTION_SET_DEFAULT = 3;
        public static final int ACTION_COPY_RESUME = 4;
        public static final int ACTION_GET_RESUME = 5;
        public static final int ACTION_GET_HUNTER = 7;
        public static final int ACTION_LOAD_PDF = 6;
        public static final int ACTION_UPLOAD_IMAGE = 8;
        @Override
        public void threadProc(Bundle event ) {
            int action = event.getInt("ACTION");
            // Read for every event. Bundle.getString returns null when the key is missing, so
            // actions other than delete get null here.
            String lId = event.getString("lId");
            switch ( action ) {
                case ACTION_DELETE_RESUME:deleteResume(lId);break;
                case ACTION_GET_RESUME:
                    getResumeData();
                    break;
                case ACTION_LOAD_PDF:
                    getPDF(event);
                    break;
            }
        }

        /**
         * Unlike the fetch-one path, the result is posted at once with no delay, and
         * handleDeleteResume handles it on the UI thread.
         */
        public void deleteResume(String lId) {
            String strURL = ApplicationController.SERVER_URL+"/deleteResume.m";
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("lId", lId);

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, params);
            Bundle retData = new Bundle();
            retData.putString("strJsonResult", jsonResult.toString());

            Message msg = mHandler.obtainMessage(LocalHandler.MSG_DELETE_RESUME);
            msg.setData(retData);
            mHandler.sendMessage(msg);
        }

    }


}
