/*
 * Wraps an ApplyRecordDao so callers can add, fetch, list, check and update application records
 * passed as JSON objects, and replace the local set with a server list. Every method calls the one
 * DAO built in the constructor, and onHandleIntent only logs.
 */
package com.lanlevio.zskd.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lanlevio.zskd.db.ApplyRecordDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投递记录服务
 * 
 */
public class ApplyRecordService extends IntentService {

	private ApplyRecordDao dao = null;


	public ApplyRecordService() {
		super("ApplyRecordService");
		dao = new ApplyRecordDao();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("ResumeService", "onHandleIntent");
	}
	
	/**
	 * 添加投递记录
	 * @param item
	 * @return
	 */
	public boolean addRecord(JSONObject item){
		return dao.addRecord(item);
	}
	
	/**
	 * 同步服务器记录
	 * @param list
	 */
	public void syncSvrRecord(JSONArray list){
		// The old records are removed before the new list is added, so the local set ends up as
		// the given list and is not merged with it. If addList throws, the removal has already
		// happened.
		dao.removeList();
		dao.addList(list);
	}
	

	/**
	 * 更新投递记录状态
	 * @param item
	 */
	public void updateRecordState(JSONObject item){
		dao.updateRecordState(item);
	}

	/**
	 * 获取投递记录
	 * @param item
	 * @return
	 */
	public JSONObject getRecord(JSONObject item){
		return dao.getRecord(item);
	}
	
	/**
	 * 投递记录是否存在
	 * @param item
	 * @return
	 */
	public boolean isExists(JSONObject item){
		// Turns the DAO's count into a boolean: a count of 1 or more gives true, and 0 gives
		// false.
		return dao.isExists(item) > 0;
	}

	/**
	 * 获取投递记录列表
	 * @param item
	 * @return
	 */
	public JSONObject getRecordList(JSONObject item){
		return dao.getRecordList(item);
	}
}
