/*
 * Shows a pull-to-refresh list of job postings fetched from the server, filtered by the typed
 * keyword, an optionally picked location and the user's school, and lets the user tick postings
 * and send one chosen resume to them. GetDataTask resets the paging state (nPageIndex, jaData) and
 * GetNextTask extends it; both then create or refresh the PositionAdapter on the UI thread. Ticked
 * postings are kept in checkMap, keyed by posting lId with "check_yes" or "check_no", and the
 * adapter shares this map. Sending a resume is a chain: events queued on LocalThread make network
 * calls, their results are posted to LocalHandler, and each handler step either opens a dialog or
 * queues the next event. onCreateView must run before onFragmentVisible, because the latter uses
 * the views and handler it creates.
 */
package com.lanlevio.zskd.search;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanlevio.mobile.util.KeyboardUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.resume.ResumeListAdapter;
import com.lanlevio.zskd.http.service.ResumeService;
import com.lanlevio.zskd.info.adapter.PositionAdapter;
import com.lanlevio.zskd.info.fragment.HotCityFragment;
import com.lanlevio.zskd.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.widget.ClearEditText;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultInfoFragment extends BaseFragment implements
        HotCityFragment.OnSelectedListener {
    /**
     * Log tag used by the background tasks below.
     */
    public String TAG = "SearchResultInfoFragment";
    private PullToRefreshListView mPullRefreshListView;
    private HotCityFragment mHotCityFragment = null;
    private ClearEditText clearEditText;
    EditText edtEmail;
    EditText edtPosition;
    EditText edtSubject;
    private String strKeyword = null;
    /**
     * Pairs item view ids with JSON keys of a posting and is handed to PositionAdapter through
     * setMapLayout; it is filled once in initView.
     */
    private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
    /**
     * Page number sent with the next list request. GetDataTask sets it to 0, and each non-empty
     * page received adds one, so after the first page loads, a pull-up asks for page 1.
     */
    private int nPageIndex = 0;

    private Context context = null;
    /**
     * All postings loaded so far, across pages. It is replaced by a new array on each full refresh
     * and appended to on each further page; getStringJsonData walks it to find the ticked
     * postings.
     */
    private JSONArray jaData = null;
    private String strSchoolName = null;

    private String INFO_TYPE = "Position";

    private ListView actualListView = null;
    private PositionAdapter mAdapter = null;

    private JSONObject selectData = null;
    private ShareUtil shareUtil = null;
    private JSONObject selectedHotCity = null;

    private View mViewCancel = null;

    private View mViewAddress = null;
    private TextView txtAddress = null;

    private SearchInfoFragment mSearchInfoFragment = null;

    /**
     * Set just before the location picker opens, so that the next onFragmentVisible keeps the
     * current keyword and location instead of reloading them from the arguments.
     */
    Boolean isToHotCity = false;

    private TextView txtAllCheck = null;
    /**
     * Tick state per posting lId ("check_yes" / "check_no"). It is passed to the adapter and read
     * when counting and sending; "select all" replaces it with the adapter's own map.
     */
    HashMap<String, String> checkMap = new HashMap<String, String>();

    /**
     * Worker thread that runs the resume-delivery network steps queued through addEvent.
     */
    private LocalThread mThread = null;

    WelcomeDetailDailog dialogResume = null;
    /**
     * Resume list from the last successful fetch; it backs the resume picker's adapter.
     */
    private JSONArray mResumeList = null;
    private LoginFragment mLoginFragment = null;
    private ResumeService mResumeService = null;
    private TextView mViewTd = null;
    private InfoDetailFragment mInfoDetailFragment = null;

    private ProgressDialog mProgressDialog = null;

    /**
     * JSON text of the location passed in the arguments under "selectedHotCity"; it may be null.
     */
    private String strGetHotData = null;

    // 1.无网络时，点击重新刷新。
    // 2.无数据时，或*关键字*没有数据时，点击重新刷新。
    // 3.有数据时，上下拉刷新或上拉加载更多，如果服务有异常，显示提示。
    // 4.有数据时，如果服务有异常，显示提示。

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        // On Enter key release, hides the keyboard, reloads the list and, when the keyword is not
        // empty, saves it to the search history stored in shared preferences. It returns true to
        // consume only that key event and false for all others.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                KeyboardUtil.hideKeyboard(getActivity(), clearEditText);
                // This local keyword shadows the strKeyword field; the field itself is set from
                // the edit text in GetDataTask.onPreExecute.
                String strKeyword = clearEditText.getText().toString();
                if (strKeyword.length() <= 0) {
                    // 没有关键字时只刷新列表，不记录搜索历史
                    getDataList();
                    return true;
                }

                // The list reloads before the history is updated, so a failure while reading or
                // writing the history does not stop the search.
                getDataList();
                String strList = SharedPreferencesUtil.getSharePreference(getActivity(), "search", "SearchFragment");
                if (!strList.equals("")) {
                    try {
                        LinkedList<String> list = SharedPreferencesUtil.String2SceneList(strList);
                        int listSize = list.size();
                        int sameIndex = -1;
                        // If the keyword occurs more than once, the last matching index is kept;
                        // only that one entry is removed.
                        for (int i = 0; i < listSize; i++) {
                            String strValue = list.get(i);
                            if (strValue.equals(strKeyword)) {
                                sameIndex = i;
                            }
                        }
                        // Removing an earlier copy moves the keyword to the front instead of
                        // storing it twice. For example, [a, b, c] searched with b becomes [a, c]
                        // and then [b, a, c].
                        if (sameIndex != -1) {
                            list.remove(sameIndex); // 将相同的关键字的list位置移到置顶
                        }
                        // Caps the stored history at five entries: with [a, b, c, d, e], searching
                        // f drops the last entry e and gives [f, a, b, c, d].
                        if (list.size() < 5) {
                            list.addFirst(strKeyword);
                        } else {
                            list.remove((list.size() - 1));
                            list.addFirst(strKeyword);
                        }
                        String strNewList = SharedPreferencesUtil.SceneList2String(list);
                        SharedPreferencesUtil.setSharePreference(getActivity(), "search", strNewList, "SearchFragment");
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // 之前文件中没有一条关键字记录，把新的关键字存入文件
                    LinkedList<String> list = new LinkedList<String>();
                    if (list.size() < 10) {
                        list.addFirst(strKeyword);
                    } else {
                        list.remove((list.size() - 1));
                        list.addFirst(strKeyword);
                    }
                    String strNewList;
                    try {
                        strNewList = SharedPreferencesUtil.SceneList2String(list);
                        SharedPreferencesUtil.setSharePreference(getActivity(), "search", strNewList, "SearchFragment");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                return true;

            }
            return false;
        }
    };

    // 在onCreate后取得Fragment传过来的Arguments,并更新界面
    @Override
    public void onFragmentVisible() {
        // Unless the user is coming back from the location picker, reloads the keyword and any
        // passed-in location from the arguments. In every case it then shows the loading view and
        // asks the handler to fetch the list after 500 ms.
        super.onFragmentVisible();
        if (isToHotCity) {
            isToHotCity = false;
        } else {
            // getArguments() is dereferenced here, so this fragment needs arguments set before it
            // becomes visible.
            strGetHotData = getArguments().getString("selectedHotCity");
            JSONObject getHotData = null;
            if (strGetHotData != null) {
                getHotData = JsonUtil.newJSON(strGetHotData);
            }
            // Only a location whose strType is "province" is shown and kept. Any other type leaves
            // the label and selectedHotCity unchanged.
            if (getHotData != null && getHotData.has("strType")) {
                String strType = JsonUtil.getString(getHotData, "strType");
                if (strType.equals("province")) {
                    String strLocation = JsonUtil.getString(getHotData, "strItemName");
                    txtAddress.setText(strLocation);
                    selectedHotCity = getHotData;
                }
            }
            strKeyword = getArguments().getString("strKeyword");
            // The keyword is put back into the edit text because GetDataTask reads the keyword
            // from there, not from the arguments.
            clearEditText.setText(strKeyword);
        }
        // 进来就刷新
        showLoading();
        // Goes through LocalHandler as MSG_HANDLE_DELAY, so getDataList runs on the handler's
        // thread after the delay.
        Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Inflates the layout and creates the service, worker thread and handler before the views.
     * Event handlers set up in initView can queue work only once mThread and mHandler exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = getLayoutInflater(savedInstanceState).inflate(2130903240, null);
        setZIndex(2);
        initService();
        initView();
        initViewPage();
        return mRootView;
    }

    /**
     * Finds the status views and buttons, wires the shared click listener, reads the school name
     * when the user has a token, and fills the view-to-key map for the posting adapter.
     */
    public void initView() {
        // One progress dialog is reused for each delivery. It cannot be cancelled by the user, so
        // each outcome path of the delivery chain has to dismiss it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
        mProgressDialog.setMessage("投递中，请稍后");
        mProgressDialog.setCancelable(false);

        // These three views hold the no-network, no-data and content states; the show/hidden
        // helpers near the end switch between them.
        mViewNoNetWork = mRootView.findViewById(R.id.btnImport);
        mViewNoInfo = mRootView.findViewById(R.id.viewParent);
        mViewContent = mRootView.findViewById(R.id.block6);

        mViewNoNetWork.setOnClickListener(onViewClickListener);
        mViewNoInfo.setOnClickListener(onViewClickListener);

        mViewTd = (TextView) mRootView.findViewById(R.id.tvEndTime);
        mViewTd.setOnClickListener(onViewClickListener);

        txtAllCheck = (TextView) mRootView.findViewById(R.id.txtAllCheck);
        txtAllCheck.setOnClickListener(onViewClickListener);

        shareUtil = new ShareUtil(getActivity());

        mViewCancel = mRootView.findViewById(R.id.btnCancel);
        mViewCancel.setOnClickListener(onViewClickListener);

        mViewLoading = mRootView.findViewById(R.id.btnAgree);

        clearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);
        clearEditText.setOnKeyListener(onKeyListener);
        // 获取学校的信息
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
     * Wires the location row, the pull-to-refresh list and the row click handler.
     */
    public void initViewPage() {
        mViewAddress = mRootView.findViewById(R.id.linearLayoutAddress);
        txtAddress = (TextView) mRootView.findViewById(R.id.edtNature);
        mViewAddress.setOnClickListener(onViewClickListener);

        mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.btnExitLogin);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(int currMode) {
                // Pulling is disabled until the started task's onPostExecute re-enables it, so
                // only one refresh or next-page load runs at a time.
                mPullRefreshListView.setPullToRefreshEnabled(false);
                // Mode 1 reloads from page 0 and mode 2 loads the next page; any other mode starts
                // no task.
                if (currMode == 1) {
                    // 下拉加载更新数据
                    new GetDataTask().execute();
                } else if (currMode == 2) {
                    // 上拉加载下一页数据
                    new GetNextTask().execute();
                }
            }
        });

        actualListView = mPullRefreshListView.getRefreshableView();
        OnPtlItemClickListener listener = new OnPtlItemClickListener();
        actualListView.setOnItemClickListener(listener);
        // Rows use the shared state-list drawable as their press selector.
        actualListView.setSelector(ApplicationController.getStateListDrawable()); // 状态切换Selector
    }

    /**
     * Starts the worker thread and creates the handler. A Handler made without a Looper binds to
     * the calling thread's looper, so the results of worker steps are handled on the thread that
     * created the view.
     */
    public void initService() {
        mResumeService = new ResumeService();

        mThread = new LocalThread();
        mThread.start(); // 开启线程

        mHandler = new LocalHandler();
    }

    /**
     * Opens the detail page for one posting. The detail fragment is created and registered once,
     * then reused, with its argument Bundle overwritten on each call.
     */
    public void toInfoDetailFragment(JSONObject data) {
        String strSharedUrl = JsonUtil.getString(data, "strURL");
        String strTitle = JsonUtil.getString(data, "strTitle");
        // Both the share text and the title are taken from strTitle.
        String strText = JsonUtil.getString(data, "strTitle");
        String strUrl = JsonUtil.getString(data, "strURL");
        String strEmail = JsonUtil.getString(data, "strEmail");
        if (mInfoDetailFragment == null) {
            mInfoDetailFragment = new InfoDetailFragment();
            mInfoDetailFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mInfoDetailFragment);
            mInfoDetailFragment.setArguments(new Bundle());
        }
        mInfoDetailFragment.setZIndex(2);
        mInfoDetailFragment.getArguments().putString("strSharedUrl", strSharedUrl);
        mInfoDetailFragment.getArguments().putString("strTitle", strTitle);
        mInfoDetailFragment.getArguments().putString("strText", strText);
        mInfoDetailFragment.getArguments().putString("strUrl", strUrl);
        if (StringUtil.isEmpty(strEmail) || !strEmail.contains("@")) {
            mInfoDetailFragment.getArguments().putString("strEmail", "isEmpty");
        } else {
            mInfoDetailFragment.getArguments().putString("strEmail", "notEmpty");
        }
        // The whole posting is also passed as JSON text under "data".
        mInfoDetailFragment.getArguments().putString("data", data.toString());
        OnInfoClick(mInfoDetailFragment, this);
    }

    /**
     * Opens the search page, creating and registering it on first use only.
     */
    public void toSearchFragment() {
        if (mSearchInfoFragment == null) {
            mSearchInfoFragment = new SearchInfoFragment();
            mSearchInfoFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mSearchInfoFragment);
        }
        mSearchInfoFragment.setZIndex(1);
        OnInfoClick(mSearchInfoFragment, this);
    }

    public void setAddress(String strLocation) {
        txtAddress.setText(strLocation);
    }

    /**
     * Stores the picked location and reloads the list. The label shows the place name only for a
     * province; every other pick, or null, shows "不限".
     */
    public void onHotCitySelected(JSONObject jsonLocation) {
        selectedHotCity = jsonLocation;

        String strLocation = "不限";
        if (jsonLocation != null && jsonLocation.has("strType")) {
            // 只有选择了省份时才显示所选地名
            String strType = JsonUtil.getString(jsonLocation, "strType");
            if (strType.equals("province")) {
                strLocation = JsonUtil.getString(jsonLocation, "strItemName");
            }
        }
        txtAddress.setText(strLocation);
        getDataList();
    }

    /**
     * Returns the location name sent as strLocation in list requests. Unlike the label logic
     * above, any location with a strType yields its strItemName, whatever the type; null or a
     * location without strType gives null, and the filter is then left out.
     */
    public String getSelectedHotCity(JSONObject jsonLocaition) {
        String strLocation = null;
        if (jsonLocaition != null && jsonLocaition.has("strType")) {
            strLocation = JsonUtil.getString(jsonLocaition, "strItemName");
        }
        return strLocation;
    }

    /**
     * 显示热门城市的查询
     */
    public void showHotCitySelcet(String strInfoType) {
        // The city picker is created and registered once. Its "type" argument is overwritten on
        // each call before it is shown.
        if (mHotCityFragment == null) {
            mHotCityFragment = new HotCityFragment();
            mHotCityFragment.setBackFragment(this);
            mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
            mHotCityFragment.setArguments(new Bundle()); // 添加一个Bundle
        }
        mHotCityFragment.setZIndex(2);
        mHotCityFragment.getArguments().putString("type", strInfoType);
        OnInfoClick(mHotCityFragment, this);
    }

    /**
     * Callback from HotCityFragment. The info type is ignored and handling goes to the
     * single-argument overload.
     */
    @Override
    public void onHotCitySelected(String strInfoType, JSONObject location) {
        onHotCitySelected(location);
    }

    /**
     * 获取数据列表
     */
    public void getDataList() {
        // Each call starts a new GetDataTask, which resets paging and reloads from page 0.
        new GetDataTask().execute();
    }

    /**
     * Loads the page at the current nPageIndex and appends it.
     */
    public void getNextList() {
        new GetNextTask().execute();
    }

    /**
     * 投递 时调用的方法
     */
    public void toApplyPosition() {
        // First step of delivery. A user without a token gets the login prompt; otherwise the
        // resume list is fetched on the worker thread.
        boolean bHasToken = ApplicationController.getInstance().hasToken();
        if (!bHasToken) {
            showLoginPop(getActivity().getApplicationContext());
            return;
        }

        // 添加Event 获取
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
        mThread.addEvent(event);
    }

    /**
     * Login prompt dialog and its content view, built on first use and reused afterwards.
     */
    AlertDialog dialog = null;
    View mViewPopup = null;

    // 用户未登录，弹出登录窗口
    public void showLoginPop(Context context) {
        // The dialog is shown before it is sized and given its content. Width is 80% of the screen
        // (1080 px gives 864 px) and height is 220 dp. Later calls only show it again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
            double realWidth = (screenWidth * 0.8);
            double realHeight = DensityUtil.dip2px(context, (float) 220);
            dialog.getWindow().setLayout((int) realWidth, (int) realHeight);
            mViewPopup = LayoutInflater.from(context).inflate(2130903175, null);
            dialog.setContentView(mViewPopup);

            View btnToLogin = mViewPopup.findViewById(R.id.umeng_update_content);
            View btnCancel = mViewPopup.findViewById(R.id.btnCancel);

            // 去登录
            btnToLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The login page is created and registered once, with this fragment as the
                    // page to return to.
                    dialog.dismiss();
                    if (mLoginFragment == null) {
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
                        mLoginFragment.setBackFragment(SearchResultInfoFragment.this);
                        mLoginFragment.setZIndex(1);
                    }
                    OnInfoClick(mLoginFragment, SearchResultInfoFragment.this);
                    FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment, SearchResultInfoFragment.this);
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
        // The tip text is set on every call, both on first build and on reuse.
        TextView txtTip = (TextView) mViewPopup.findViewById(R.id.btnCommen);
        txtTip.setText(strTip);
    }

    /**
     * Message shown in the login prompt.
     */
    static String strTip = "您需要登录可以继续操作";
    View mViewPopupResume = null;
    ListView listViewResume = null;
    ResumeListAdapter resumeAdapter = null;
    /**
     * View-id-to-key map for the resume list rows; only the resume name is mapped.
     */
    HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();

    /**
     * 简历选择列表
     */
    public void showResumeFilePop() {

        // Builds a new resume picker dialog on each call. It dims the activity window to 0.6 alpha
        // while open and restores full alpha on dismiss.
        itemLayoutMap.put(R.id.edtPosition, "strResumeName");

        dialogResume = new WelcomeDetailDailog(getActivity(), 2131099669);

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f; // 透明度
        getActivity().getWindow().setAttributes(lp);

        dialogResume.show();

        // Dialog width is 80% of the screen width and height is 240 dp, centred both ways.
        int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
        double realWidth = (screenWidth * 0.8);
        double scaledWidth = (screenWidth * 0.8);

        Window dialogWindow = dialogResume.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
        dialogParams.height = (int) DensityUtil.dip2px(getActivity().getApplicationContext(), (float) 240);
        dialogParams.width = (int) realWidth;
        dialogWindow.setAttributes(dialogParams);

        mViewPopupResume = LayoutInflater.from(getActivity().getApplicationContext()).inflate(2130903171, null);
        mViewPopupResume = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(2130903171, null);
        listViewResume = (ListView) mViewPopupResume.findViewById(R.id.umeng_common_notification);
        listViewResume.setOnItemClickListener(onItemClickListener);
        // The adapter shows mResumeList, which handleGetResumeList has just set and checked to be
        // non-empty.
        resumeAdapter = new ResumeListAdapter(getActivity(), (JSONArray) mResumeList);
        resumeAdapter.setMapLayout((HashMap<Integer, String>) itemLayoutMap);
        listViewResume.setAdapter(resumeAdapter);

        dialogResume.setContentView(mViewPopupResume);
        View btnCheck = mViewPopupResume.findViewById(R.id.umeng_common_title);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress check stops a second tap from starting another delivery while one
                // is running. The tap starts the profile check, which leads to sending on success.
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
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Index of the ticked resume row, or -1 when none is ticked; the picker allows one choice.
     */
    private int checkPosition = -1;
    /**
     * Resume sent by sendResume; null means none is picked.
     */
    JSONObject selectedResume = null;

    /**
     * Tapping the ticked row again unticks it and clears the choice. Tapping any other row moves
     * the single tick there and records its resume.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position == checkPosition) {
                resumeAdapter.setCheckItem(-1);
                checkPosition = -1;
                selectedResume = null;

            } else {

                checkPosition = position;

                selectedResume = (JSONObject) listViewResume.getAdapter().getItem(position);
                resumeAdapter.setCheckItem(position);

            }
        }
    };

    /**
     * 简历LIST返回后的响应
     */
    public void handleGetResumeList(Bundle data) {
        // Runs on the handler's thread with the worker's result. On state 0 it opens the picker
        // only if at least one resume exists, otherwise it tells the user to upload one first; any
        // other state goes to the shared error display.
        String strJSON = data.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if (nState == 0) {
            mResumeList = (JSONArray) JsonUtil.getJSONArray(jsonResult, "LIST");
            if (mResumeList.length() > 0) {
                showResumeFilePop();
            } else {
                ToastUtil.toShowMsg("没有简历，请先前往简历界面上传简历");
            }
        } else {
            ApplicationController.showDataError(nState);
        }
    }

    /**
     * 添加事件 验证信息是否完善
     */
    public void toCheckPerfect() {
        // Queues the profile check on the worker thread; its result returns as
        // MSG_HANDLE_CHECK_PERFECT.
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
        mThread.addEvent(event);
    }

    /**
     * 添加事件 发送简历
     */
    public void toSendResume() {
        // Queues the actual send on the worker thread; its result returns as
        // MSG_HANDLE_SEND_RESUME.
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
        mThread.addEvent(event);
    }

    /**
     * 弹出简历选择框之前获取用户简历
     */
    public void getResumeList() {
        // Runs on the worker thread. It calls the resume service synchronously and posts the JSON
        // text to the handler as MSG_GET_RESUME_LIST.
        JSONObject jsonResult = mResumeService.getResumeFileList();
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
        msg.setData(retData);
        mHandler.sendMessage(msg);
    }

    /**
     * 检测学生信息
     */
    public void checkPerfect() {
        // Runs on the worker thread. It calls the profile-check endpoint synchronously and hands
        // the response to handleCheckPerfect through the handler.
        JSONObject jsonResult = new JSONObject();
        String loginURL = ApplicationController.SERVER_URL + "/checkStudentInfo.m";
        jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
        Bundle data = new Bundle();
        data.putString("strJsonResult", jsonResult.toString());
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 发送简历
     */
    public void sendResume(Bundle event) {
        // Runs on the worker thread. Without a picked resume it closes the progress dialog and
        // stops, so no request is made. Otherwise it sends the resume id and the ticked postings
        // and posts the response to the handler.
        if (selectedResume == null) {
            mProgressDialog.dismiss();
            mProgressDialog.setProgress(0);
            ToastUtil.toShowMsg("请先选择简历");
        } else {
            String strJaData;

            String id = JsonUtil.getString(selectedResume, "lId");
            JSONObject jsonResult = new JSONObject();
            String loginURL = ApplicationController.SERVER_URL + "/sendResume.m";
            HashMap<String, String> params = new HashMap<String, String>();
            // The posting list comes from getStringJsonData at send time, so it reflects the ticks
            // at this moment rather than those at the time the deliver label was tapped.
            strJaData = getStringJsonData();
            params.put("lResumeId", id);
            params.put("jaPosition", strJaData);
            jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);
            Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
            Bundle data = new Bundle();
            data.putString("strJsonResult", jsonResult.toString());
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 处理投递职位的json数据
     */
    public String getStringJsonData() {
        // Builds the JSON array of ticked postings in list order, with email, company id, company
        // name and posting id for each. Returns null when nothing is ticked, which the deliver
        // click uses as its nothing-selected test. For example, three loaded postings with
        // checkMap {2: "check_yes", 3: "check_no"} give one element, for lId 2.
        String strJsonData = null;

        JSONArray jaJsondata = new JSONArray();
        for (int i = 0; i < jaData.length(); i++) {
            JSONObject jsonItem = JsonUtil.getItemByIndex(jaData, i);
            String lId = JsonUtil.getString(jsonItem, "lId");
            // Postings absent from checkMap, or marked "check_no", are skipped.
            if (checkMap.containsKey(lId)) {
                if (checkMap.get(lId).equals("check_yes")) {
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
        if (jaJsondata.length() == 0) {
            strJsonData = null;
        } else {
            strJsonData = jaJsondata.toString();
        }
        return strJsonData;

    }

    /**
     * 处理信息完善检测结果
     */
    private void handleCheckPerfect(Bundle data) {

        // A missing result string is ignored without dismissing the progress dialog.
        String strJSON = data.getString("strJsonResult");
        if (strJSON != null) {
            JSONObject jsonResult = JsonUtil.newJSON(strJSON);
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            // State 0 keeps the progress dialog open and moves on to sending. Every other branch
            // closes it and shows a message.
            if (nState == 0) {
                // 调用投递方法
                toSendResume();
            } else if (nState == 99999) {
                mProgressDialog.dismiss();
                mProgressDialog.setProgress(0);
                ToastUtil.toShowMsg("网络异常，请稍候重试...");
            } else if (nState > 0) {
                mProgressDialog.dismiss();
                mProgressDialog.setProgress(0);
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtil.toShowMsg(strMsg);
            } else {
                mProgressDialog.dismiss();
                mProgressDialog.setProgress(0);
                ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
            }
        }
    }

    /**
     * 处理投递结果
     */
    private void handleSendResume(Bundle data) {
        // Both the progress dialog and the resume picker are closed before the result is read, so
        // the picker closes whether sending succeeded or not.
        mProgressDialog.dismiss();
        mProgressDialog.setProgress(0);
        dialogResume.dismiss();
        String strJSON = data.getString("strJsonResult");
        if (strJSON != null) {
            int nState = JsonUtil.getInt(JsonUtil.newJSON(strJSON), "NSTATE");
            if (nState == 0) {
                ToastUtil.toShowMsg("投递成功");
            } else {
                ApplicationController.showDataError(nState);
            }
        }
    }

    /**
     * Button 点击响应
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        // Shared click handler for the retry views, the location row, the back button, the deliver
        // label and the select-all toggle.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnImport: // 没有网络时点击重新刷新
                    toRefresh();
                    break;
                case R.id.viewParent: // 没有数据时点击重新加载
                    toNoDataRefresh();
                    break;

                case R.id.linearLayoutAddress:
                    isToHotCity = true;
                    showHotCitySelcet(INFO_TYPE);
                    break;
                case R.id.btnCancel:
                    FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), SearchResultInfoFragment.this);
                    break;

                // The deliver label starts delivery only when at least one posting is ticked.
                case R.id.tvEndTime:
                    String strJaData = getStringJsonData();
                    if (strJaData == null) {
                        ToastUtil.toShowMsg("请选择要投递的职位");
                    } else {
                        toApplyPosition();
                    }
                    break;
                case R.id.txtAllCheck:
                    if (mAdapter != null) {
                        // The label text holds the toggle state. "全选" ticks every row and takes
                        // the adapter's map as checkMap, then shows the count; for example, 4
                        // loaded rows give "投递4".
                        if (txtAllCheck.getText().toString().trim().equals("全选")) {
                            mAdapter.checkAllOrCancel("check_yes");
                            txtAllCheck.setText("取消全选");

                            checkMap = mAdapter.getCheckMap();
                            if (checkMap != null) {
                                int count = 0;
                                for (String s : checkMap.values()) {
                                    if (s.equals("check_yes")) {
                                        count = count + 1;
                                    }
                                }
                                String strCount = String.valueOf(count);
                                mViewTd.setText("投递" + strCount);
                            }

                        } else if (txtAllCheck.getText().toString().trim().equals("取消全选")) {
                            // Clearing checkMap first unticks every posting, even those the
                            // adapter would not reset.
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

    /**
     * 下拉刷新 职位信息
     */
    private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
        /**
         * Full reload of page 0. It reads the keyword on the UI thread, requests the list in the
         * background with the school, keyword and location filters when set, and shows the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strKeyword = clearEditText.getText().toString().trim();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Resetting the page and the data array here makes a refresh replace the list instead
            // of adding to it.
            nPageIndex = 0;
            jaData = new JSONArray();
            Log.e(TAG, "doInBackground");
            String loginURL = ApplicationController.SERVER_URL + "/getLatestInfoList.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strInfoType", INFO_TYPE);
            mapParams.put("nPageIndex", String.valueOf(nPageIndex));

            String strSchoolName = ApplicationController.getInstance().getSchoolName();
            if (strSchoolName != null) {
                mapParams.put("strMySchool", strSchoolName);
            }

            // An empty keyword is not sent, so the server gets no keyword filter.
            if (!StringUtil.isEmpty(strKeyword)) {
                mapParams.put("strKeyword", strKeyword);
            }

            String strLocation = getSelectedHotCity(selectedHotCity);
            if (strLocation != null) {
                mapParams.put("strLocation", strLocation); // 当前地址
            }

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            hiddenLoading();

            // State 0 with rows hides both placeholders and advances the page; state 0 with no
            // rows shows the no-data view; 99999 shows the no-network view; positive states toast
            // RESULT_TEXT; any other state toasts a busy message.
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                if (jaList.length() == 0) {
                    hiddenNowork();
                    showNoInfo();
                } else {
                    hiddenNowork();
                    hiddenNoInfo();
                    JsonUtil.appendJSONArray(jaData, jaList);
                    nPageIndex++;
                }
            } else if (nState == 99999) {
                hiddenNoInfo();
                showNowork();
            } else if (nState > 0) {
                hiddenNoInfo();
                hiddenNowork();
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtil.toShowMsg(strMsg);
            } else {
                hiddenNowork();
                hiddenNoInfo();
                ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
            }

            // The adapter is created on the first completed load and later only given the new data
            // and checkMap, so the list keeps one adapter.
            if (actualListView.getAdapter() == null) {
                mAdapter = new PositionAdapter(mRootView.getContext(), jaData, checkMap);
                mAdapter.setMapLayout((HashMap<Integer, String>) mMapLayout);
                mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
                mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
                actualListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.updateDatas(jaData);
                mAdapter.setCheckMap(checkMap);
                mAdapter.notifyDataSetChanged();
            }
            // Ends the pull animation and allows pulling again after onRefresh disabled it.
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }
    }

    // 上拉加载下一页的AsyncTask
    private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {
        /**
         * Loads the page at nPageIndex without resetting it, and on success appends the rows to
         * jaData.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strKeyword = clearEditText.getText().toString().trim();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String loginURL = ApplicationController.SERVER_URL + "/getLatestInfoList.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strInfoType", INFO_TYPE);
            mapParams.put("nPageIndex", String.valueOf(nPageIndex));
            if (!StringUtil.isEmpty(strKeyword)) {
                mapParams.put("strKeyword", strKeyword);
            }

            String strSchoolName = ApplicationController.getInstance().getSchoolName();
            if (strSchoolName != null) {
                mapParams.put("strMySchool", strSchoolName);
            }
            String strLocation = getSelectedHotCity(selectedHotCity);
            if (strLocation != null) {
                mapParams.put("strLocation", strLocation); // 当前地址
            }

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            // Paging errors only show toasts; the placeholder views are left as they are, and the
            // already-loaded rows stay visible.
            hiddenLoading(mAdapter);
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                // An empty page leaves nPageIndex unchanged, so the next pull asks for the same
                // page again.
                if (jaList.length() == 0) {
                    ToastUtil.toShowMsg("没有更多的数据了");
                } else {
                    JsonUtil.appendJSONArray(jaData, jaList);
                    nPageIndex++;
                }
            } else if (nState == 99999) {
                ToastUtil.toShowMsg("网络异常，请稍候重试...");
            } else if (nState > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtil.toShowMsg(strMsg);
            } else {
                ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
            }

            // Builds the adapter the same way as GetDataTask when no full load has created one
            // yet.
            if (actualListView.getAdapter() == null) {
                mAdapter = new PositionAdapter(mRootView.getContext(), jaData, checkMap);
                mAdapter.setMapLayout((HashMap<Integer, String>) mMapLayout);
                mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
                mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());

                actualListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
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
     * Opens the tapped posting's detail page, lets the adapter update the row, and reports a view
     * to the server in the background. Rows whose item is null are ignored.
     */
    class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter().getItem(position) != null) {
                JSONObject data = (JSONObject) parent.getAdapter().getItem(position);

                // 添加跳转
                toInfoDetailFragment(data);
                mAdapter.onItemClickUpdateUI(view, data);

                // 添加浏览点击量
                JSONObject params = new JSONObject();
                JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
                JsonUtil.put(params, "strInfoType", INFO_TYPE);
                JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
                new HandleDataClickTask().execute(params);
            }
        }
    }

    /**
     * Shares the posting's URL through ShareUtil, with its title used as both title and text.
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
     * Toggles one posting's tick, updates its image and recounts ticked postings for the deliver
     * label. A posting not yet in the map becomes ticked.
     */
    class MyHandleOnTdBtnClick implements PositionAdapter.HandleOnTdBtnClick {
        @Override
        public void excute(JSONObject data, View view) {
            String lId = JsonUtil.getString(data, "lId");
            ImageView imgTd = (ImageView) view.findViewById(R.id.txt_time_moth);
            if (checkMap.containsKey(lId)) {
                // strTag is read once, so when the first branch turns "check_no" into "check_yes",
                // the second test still sees "check_no" and does not undo it.
                String strTag = checkMap.get(lId);
                if (strTag.equals("check_no")) {
                    checkMap.put(lId, "check_yes");
                    imgTd.setImageResource(R.drawable.shape_button_corner_blue);

                }
                if (strTag.equals("check_yes")) {
                    checkMap.put(lId, "check_no");
                    imgTd.setImageResource(R.drawable.shape_button_corner);
                }
            } else {
                checkMap.put(lId, "check_yes");
                imgTd.setImageResource(R.drawable.shape_button_corner_blue);
            }

            // Counts ticks across the whole map. Zero shows the plain label; for example, two
            // ticks show "投递2".
            int count = 0;
            for (String s : checkMap.values()) {
                if (s.equals("check_yes")) {
                    count = count + 1;
                }
            }
            String strCount = String.valueOf(count);
            if (strCount.equals("0")) {
                mViewTd.setText("投递");
            } else {
                mViewTd.setText("投递" + strCount);
            }
        }

    }

    /**
     * Receives results from the worker thread and the delayed-load message and sends each to its
     * handler method. It runs on the looper of the thread that created it in initService.
     */
    class LocalHandler extends Handler {
        public static final int MSG_GET_RESUME_LIST = 0;
        public static final int MSG_HANDLE_CHECK_PERFECT = 1;
        public static final int MSG_HANDLE_SEND_RESUME = 2;
        public static final int MSG_HANDLE_DELAY = 3;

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
                case MSG_HANDLE_DELAY:
                    getDataList();
                    break;
                default:
                    break;
            }
        }
    }

    private LocalHandler mHandler = null;

    /**
     * State views found in initView; each show/hidden helper toggles one of them and sets the
     * content view to the opposite visibility.
     */
    View mViewNoNetWork = null;
    View mViewNoInfo = null;
    View mViewContent = null;

    /**
     * Retry from the no-network view. Without a connection it only shows a toast; otherwise it
     * hides that view, shows loading and reloads after 500 ms.
     */
    public void toRefresh() {
        boolean isConnected = NetUtil.isNetworkConnected(getActivity());
        if (!isConnected) {
            ToastUtil.toShowMsg("网络异常，请检测网络状况");
            return;
        }
        hiddenNowork();
        showLoading();
        // 延时刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataList();
            }
        }, 500);
    }

    /**
     * Retry from the no-data view. Unlike toRefresh it does not check the network first.
     */
    public void toNoDataRefresh() {
        // 无数据时点击重新加载
        hiddenNoInfo();
        showLoading();

        // 延时刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataList();
            }
        }, 500);

    }

    public void showNowork() {
        mViewNoNetWork.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }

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

    /*
     * 后台线程类
     */
    class LocalThread extends ThreadExt {
        /**
         * Action codes carried in each event's "ACTION" value; ACTION_GET_RESUME is accepted but
         * does nothing.
         */
        public static final int ACTION_SEND_RESUME = 0;
        public static final int ACTION_APPLY_POSITION = 1;
        public static final int ACTION_GET_RESUME = 2;
        public static final int ACTION_CHECK_PERFECT = 3;

        /**
         * Runs one queued event on the worker thread and calls the matching blocking network step,
         * which posts its own result to mHandler.
         */
        @Override
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            switch (action) {
                case ACTION_SEND_RESUME:
                    sendResume(event);// 发送简历

                    break;
                case ACTION_APPLY_POSITION: // 点击投递按钮
                    getResumeList();// 获取简历名称

                    break;
                case ACTION_GET_RESUME:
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
     * 处理点击信息类
     */
    class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {

        /**
         * Sends the view-count request for one posting and ignores the response. It returns the
         * input unchanged and defines no onPostExecute.
         */
        @Override
        protected JSONObject doInBackground(JSONObject... params) {

            Log.i(TAG, "HandleDataClickTask");
            JSONObject data = params[0];
            String strURL = ApplicationController.SERVER_URL + "/addViewCount.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("lId", JsonUtil.getString(data, "lId"));
            // The info type sent comes from INFO_TYPE, not from the strInfoType placed in the
            // params JSON.
            mapParams.put("strInfoType", INFO_TYPE);
            mapParams.put("strSchoolName", JsonUtil.getString(data, "strSchoolName"));

            VolleyUtil.getInstance().sendRequest(strURL, mapParams);
            return data;
        }

    }

}
