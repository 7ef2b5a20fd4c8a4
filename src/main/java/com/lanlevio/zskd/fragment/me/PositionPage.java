/*
 * Shows the user's saved positions as a pull-to-refresh list inside MyScFragment. It loads them
 * from the server, opens a shared ZwDetailFragment when a row is tapped, and sends view-count,
 * add-favorite and delete requests through VolleyUtil on AsyncTasks. init must run first: it
 * inflates the page and wires the list. Then getDataList or a pull fills dataList and either
 * builds or updates the PositionAdapter. selectData is shared by the favorite and share handlers,
 * which set it before addAttention reads it.
 */
package com.lanlevio.zskd.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.info.fragment.ZwDetailFragment;
import com.lanlevio.zskd.me.adapter.PositionAdapter;
import com.lanlevio.zskd.service.AttentionService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏页的职位子界面
 */
public class PositionPage {
	private static final String TAG = "PositionPage";
	/**
	 * Sent as strInfoType on every request here, so the server keeps these records apart from
	 * other kinds of saved items.
	 */
	private String INFO_TYPE = "Position";
	private MyScFragment fragment = null;
	private static final int RES_PAGE_ID = R.layout.popup_to_delete;
	/**
	 * Pairs view ids with the JSON keys the adapter reads for each row; filled by initData and
	 * handed to the adapter when it is first created.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Stays null until the first list fetch reaches its background step, which isLoadedData relies
	 * on; each fetch replaces it with a new array.
	 */
	private JSONArray dataList = null;
	/**
	 * The row that the last favorite or share button click came from; addAttention sends this
	 * object, so it must be set before that call.
	 */
	private JSONObject selectData = null;
	private View base = null;
	private Context context = null;
	/**
	 * Created on the first item click and reused afterwards; later clicks only replace its strJSON
	 * argument.
	 */
	private ZwDetailFragment mDetailFragment = null;
	private ListView actualListView = null;
	private PositionAdapter mAdapter = null;
	
	public PositionPage(Context context, MyScFragment parentFragment) {
		this.context = context;
		fragment = parentFragment;
	}
	
	public View init()
	{
		// Inflated without a parent, so the caller decides where the returned view is attached.
		base = this.fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		//做初始化数据的操作
		initData();
		// Must follow the inflate above, since it looks up the list inside base.
		initViewPage();
		// The share handler calls shareUtil directly, so it has to exist before any share button
		// is pressed.
		shareUtil = new ShareUtil(this.fragment.getActivity());
		return base;
	}

	/**
	 * 初始化数据
	 */
	public void initData(){
		mMapLayout.put(R.id.edtPosition, "strTitle");
		mMapLayout.put(R.id.ptlScrollView, "strPublishTime");
		mMapLayout.put(R.id.keyword0, "strWorkTypeName");
		mMapLayout.put(R.id.txt, "nViewCount");
	}
	/**
	 * 初始化界面容器
	 */

	public void initViewPage(){
		mPullRefreshListView = (PullToRefreshListView)base.findViewById(R.id.btnExitLogin);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int currMode) {
				// Pulling stays off until GetDataTaskPosition's onPostExecute turns it back on, so
				// a second reload cannot start while one is running; only mode 1 starts a reload.
				mPullRefreshListView.setPullToRefreshEnabled(false);
				if (currMode == 1)
				{
					new GetDataTaskPosition().execute();
				}
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
		// Lets the parent fragment build and handle the long-press menu for the rows.
		this.fragment.registerForContextMenu(actualListView);
	}
	
	public void getDataList()
	{
		new GetDataTaskPosition().execute();
	}
	
	/**
	 * True once a fetch has reached its background step, even if that request then failed and left
	 * the list empty.
	 */
	public boolean isLoadedData(){
		if ( dataList == null){
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * 执行数据删除的操作
	 */
	public void deleteAttention(JSONObject jsonData)
	{
		// The server's answer is not checked; the list is always reloaded afterwards so it shows
		// what the server now holds.
		new DeleteDataTask().execute(jsonData);
	}
	
	//从服务器删除收藏
	private class DeleteDataTask extends AsyncTask<JSONObject, Void, JSONObject>{
		//override,do in background
		protected JSONObject doInBackground(JSONObject... params){
			//post to net
			HashMap<String, String> postParams = new HashMap<String, String>();
			// The record's lId is sent as lInfoId, the same name AttentionTask uses when adding
			// it.
			String lId = JsonUtil.getString(params[0], "lId");
			postParams.put("lInfoId", lId);
			postParams.put("strInfoType", INFO_TYPE);
			String loginURL = ApplicationController.SERVER_URL + "/deleteAttentionByInfo.m";
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, postParams);
			return jsonResult;
		}
		//override,post execute
		protected void onPostExecute(JSONObject result) {
			//刷新界面
			getDataList();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 添加收藏
	 */
	private void addAttention()
	{
		// Without a login token nothing is sent, neither the statistics event nor the request.
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if ( !bHasToken ){
			ToastUtil.toShowMsg("请先登录");
		}else{
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("type", INFO_TYPE);
			UMengUtil.statisticsCountMap(fragment.getActivity(), "1000002", map);
			new AttentionTask().execute(selectData);
		}
	}
	
	/**
	 * 处理"添加收藏"点击事件
	 */
	class MyHandleOnAttentionBtnClick implements PositionAdapter.HandleOnAttentionBtnClick {
		@Override
		public void excute(JSONObject jsonData) {
			selectData = jsonData;
			addAttention();
		}
	}
	
	/**
	 * Handle click share btn event
	 */
	private ShareUtil shareUtil = null;
	class MyHandleOnShareBtnClick implements PositionAdapter.HandleOnShareBtnClick {
		@Override
		public void excute(JSONObject jsonData) {
			selectData = jsonData;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			// The title serves as both heading and text of the share; the attention listener lets
			// the share UI add the same row to favorites through selectData.
			shareUtil.toShare(strSharedUrl, strTitle, strText, onAttentionClickListener);
		}
	}
	
	private View.OnClickListener onAttentionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			addAttention();
		}
	};
	
	/**
	 * handle click data task
	 */
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL + "/addViewCount.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName", JsonUtil.getString(data, "strSchoolName"));
			// The response is ignored; the task returns its input unchanged and has no
			// onPostExecute.
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}
	}
	
	/**
	 * 处理item点击，弹出显示详情的Fragment
	 */
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> listView, View btnView, int position, long id) {
			if (listView.getAdapter().getItem(position) != null){
				// The detail page is added to the main activity only once; the same instance and
				// Bundle are reused for every later row.
				if (mDetailFragment==null) {
					mDetailFragment = new ZwDetailFragment();
					mDetailFragment.setBackFragment(fragment);
					mDetailFragment.setZIndex(2);
					FragmentMainActivity.getInstance().addPage2Fragment(mDetailFragment);
					mDetailFragment.setArguments(new Bundle());
				}
				JSONObject data = (JSONObject) listView.getAdapter().getItem(position);
				// The whole row is passed as JSON text under strJSON, overwriting the value from
				// any earlier click.
				mDetailFragment.getArguments().putString("strJSON", data.toString());
				fragment.OnInfoClick(mDetailFragment, fragment);
				//更改UI状态为已读
				mAdapter.onItemClickUpdateUI(btnView, data);
				//update view count
				JSONObject params = new JSONObject();
				// Only these three fields are copied, and they are exactly the keys
				// HandleDataClickTask reads back out.
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
				new HandleDataClickTask().execute(params);
			}
		}
	}
	
	/**
	 * 获取数据列表，TASK
	 */
	private class GetDataTaskPosition extends AsyncTask<Void, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Replacing the array here, before the request, makes each load a full reload rather
			// than an addition to the previous rows.
			dataList = new JSONArray();
			//获取收藏列表
			String loginURL = ApplicationController.SERVER_URL + "/getAttentionList.m";
			HashMap<String,String> mapParams = new HashMap<String,String>();
			mapParams.put("strInfoType", INFO_TYPE);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			return jsonResult;
		}

		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			// NSTATE 0 marks success; any other value goes to showDataError and leaves the list
			// empty.
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState ==0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An empty result only shows a notice; the code below still runs, so the list ends
				// up with no rows.
				if (jaList == null || jaList.length() ==0 ){
					ToastUtil.toShowMsg("没有校招信息");
				}
				JSONArray list = new JSONArray();
				for (int i=0;jaList != null && i<jaList.length();i++){
					// Each entry holds the saved position as JSON text in strIntro, the same text
					// AttentionTask stores; entries where this yields null are skipped. For
					// example, three entries with one unreadable strIntro give two rows.
					JSONObject data = JsonUtil.newJSON(JsonUtil.getString(JsonUtil.getItemByIndex(jaList, i), "strIntro"));
					if (data !=null){
						list.put(data);
					}
				}
				JsonUtil.appendJSONArray(dataList, list);
			}else {
				ApplicationController.showDataError(nState);
			}
			// The adapter and its button handlers are set up on the first load only; later loads
			// hand the new array to the same adapter.
			if (actualListView.getAdapter() == null){
				mAdapter = new PositionAdapter(context, dataList);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			}else {
				mAdapter.updateDatas(dataList);
				mAdapter.notifyDataSetChanged();
			}
			// Runs whatever the result, so the pull indicator stops and pulling is enabled again
			// even after an error.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}
	
	/**
	 * 添加收藏的Task
	 */
	class AttentionTask extends AsyncTask<JSONObject, Void, Void>
	{
		/**
		 * do in background
		 */
		@Override
		protected Void doInBackground(JSONObject... params) {
			//save data to memory
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strIntro = params[0].toString();
			// The item is saved locally before the network request, with its full JSON text as
			// strIntro so the list load can parse it back into a row.
			AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);
			//post to net
			String strURL = ApplicationController.SERVER_URL + "/addAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", INFO_TYPE);
			postParams.put("strIntro", params[0].toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
			System.out.println(jsonResult);
			// State 0 means added and 1 means it was already saved; other values go to
			// showDataError.
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				ToastUtil.toShowMsg("收藏成功");
			} else if (state == 1) {
				ToastUtil.toShowMsg("已收藏");
			} else {
				ApplicationController.showDataError(state);
			}
			return null;
		}
	}
}
