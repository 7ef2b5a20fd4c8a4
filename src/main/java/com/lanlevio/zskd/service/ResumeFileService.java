/*
 * Wraps ResumeFileDao to add, remove, list and check stored resume files given as JSON objects,
 * and to replace the current user's rows with a server list. onHandleIntent reads a "postData"
 * bundle from the intent, and the other methods call the DAO directly.
 */
package com.lanlevio.zskd.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.db.ResumeFileDao;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeFileService extends IntentService {

	public static final String TAG = "ResumeFileService";

	private ResumeFileDao dao = null;

	public ResumeFileService() {
		super(TAG);
		dao = new ResumeFileDao();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent");
		// Senders must attach a "postData" bundle. Without it, getBundleExtra returns null and the
		// next line throws.
		Bundle data = intent.getBundleExtra("postData");
		data.getInt("msg");
	}
	
	public void add(JSONObject item){
		dao.add(item);
	}
	
	public void remove(JSONObject item){
		dao.remove(item);
	}
	
	public JSONObject getList(JSONObject param){
		return dao.getList(param);
	}

	public int hasAttention(){
		return dao.hasAttention();
	}
	
	public boolean isExists(JSONObject item){
		// A count above zero means the item is stored. For example, 1 gives true and 0 gives
		// false.
		return dao.isExists(item) > 0;
	}
	
	
	/**
	 * 使本地数据库与服务器同步
	 * @param datas
	 */
	public void syncList(JSONArray datas){
		String strUserId = ApplicationController.getInstance().getUserId_2();

		// A user id of "0" ends the sync before anything is deleted, so the local rows stay as
		// they were.
		if ("0".equals(strUserId)) {
			Log.i(TAG, "用户为空，不做同步");
			return ;
		}
		
		dao.removeAllByUserId(strUserId);
		dao.addList(datas);
	}
}
