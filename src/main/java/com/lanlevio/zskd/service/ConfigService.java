/*
 * Keeps system configuration blocks in the dbConfig SQLite table, one row per infoId, with a
 * version string, the JSON array content as text and a local update time. The public methods pass
 * through to the inner UserDao, which opens the database through DBUtil with the application
 * context when it is built. addConfig inserts only when no row exists, while updateUserInfo
 * inserts or overwrites. Both use getConfig as their existence check. The read methods return null
 * when no row matches the id.
 */
package com.lanlevio.zskd.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlevio.mobile.util.DeviceUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.db.DBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统配置保存
 * 
 */
public class ConfigService extends IntentService{

	public static final String TAG = "ConfigService"; 
	
	public static final int UPDATE_USER = 0;
	public static final int GET_USER = 1;
	
	/**
	 * The DAO is created as a field initializer while the service is constructed, so the database
	 * is opened through DBUtil at that moment.
	 */
	private UserDao dao = new UserDao();

	public ConfigService() {
		super(TAG);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
	}
	
	public void addConfig(JSONObject data){
		dao.addConfig(data);
	}
	
	public JSONArray getConfig(String infoId){
		return dao.getConfig(infoId);
	}
	
	public void deleteConfig(String infoId){
		dao.deleteConfig(infoId);
	}
	
	public String getConfigVersion(String infoId){
		return dao.getConfigVersion(infoId);
	}
	

	public void updateUserInfo(JSONObject data){
		dao.updateConfig(data);
	}

	public boolean hasConfig(){
		return dao.hasConfig();
	}
	
	/**
	 * A non-static inner class, so each UserDao holds a reference to its ConfigService. It reuses
	 * one SQLiteDatabase handle for all its queries.
	 */
	class UserDao{
		private SQLiteDatabase db = null;
		
		public UserDao() {
			db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
		}
		
		/**
		 * 添加
		 * @param data
		 */
		private void addConfig(JSONObject data){
			String infoId = JsonUtil.getString(data, "id");
			String strVersion = JsonUtil.getString(data, "nVersion");
			JSONArray jaData =JsonUtil.getJSONArray(data, "data");
			String strContent = jaData.toString();
			// The timestamp uses the device's default time zone and a 24-hour clock, in the
			// pattern yyyy-MM-dd HH:mm:ss.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dtUpdateTime = sdf.format(new Date());
			// A non-null result means a row for this infoId exists. In that case the insert is
			// skipped, and the stored version and content stay as they were.
			JSONArray info = getConfig(infoId);
					
			if(info != null){
				//有信息，无需添加
				Log.e(TAG, "有信息，无需添加");
			}else{
				String sql = "insert into dbConfig(infoId,strVersion,strContent,dtUpdateTime)values(?,?,?,?)";
				// Values bind to the placeholders in the order the columns are listed: infoId,
				// strVersion, strContent, dtUpdateTime.
				String[] params = {infoId,strVersion, strContent, dtUpdateTime};
				db.execSQL(sql, params);
			}
		}
		
		/**
		 * 更新系统配置信息
		 * @param data
		 */
		public void updateConfig(JSONObject data){
			String infoId = JsonUtil.getString(data, "id");
			String strVersion = JsonUtil.getString(data, "nVersion");
			JSONArray jaData =JsonUtil.getJSONArray(data, "data");
			String strContent = jaData.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dtUpdateTime = sdf.format(new Date());
			// The same existence check as addConfig decides between an insert and an update, so
			// repeated calls keep one row per infoId.
			JSONArray info = getConfig(infoId);

			
			DeviceUtil.getInstance().getDeviceId();
			
			if(info == null){
				String sql = "insert into dbConfig(infoId,strVersion,strContent,dtUpdateTime)values(?,?,?,?)";
				String[] params = {infoId,strVersion, strContent, dtUpdateTime};
				db.execSQL(sql, params);
			}else{
				String sql = "UPDATE dbConfig SET strVersion=?,strContent=?,dtUpdateTime=? WHERE infoId=?" ;
				// infoId is bound last here, unlike in the insert, because it fills the WHERE
				// placeholder.
				String[] params = {strVersion, strContent, dtUpdateTime,infoId};
				db.execSQL(sql, params);
			}
		}
		
		/**
		 * 经信息删除
		 * @param infoId
		 */
		public void deleteConfig(String infoId){
			String sql = "delete from dbConfig where infoId=?";
			String[] params = {infoId};
			db.execSQL(sql, params);
		}
		
		/**
		 * 获取数据
		 * @return
		 */
		public JSONArray getConfig(String infoId){
			// Selects every column and picks strContent by name, so the result does not depend on
			// the table's column order.
			String sql = "select * from dbConfig where infoId=?";
			String[] params = {infoId};
			Cursor cursor = db.rawQuery(sql, params);
			
			JSONArray item = null;
			// Only the first matching row is read. With no match, item stays null. The empty array
			// made next survives only if no column is named strContent; otherwise it is replaced
			// by the parsed content.
			if (cursor.moveToNext()) {
				item = new JSONArray();
				for (int i = 0; i < cursor.getColumnCount(); i++) {  
                    String key = cursor.getColumnName(i);  
                    String value = cursor.getString(i); 
                    if(key.equals("strContent")){
                    	item = JsonUtil.newJSONArray(value);
                    }
                }
			}
			cursor.close();
			return item;
		}
		
		
		public String getConfigVersion(String infoId){
			String sql = "select * from dbConfig where infoId=?";
			String[] params = {infoId};
			Cursor cursor = db.rawQuery(sql, params);
			// Stays null when no row has this infoId, so callers get null rather than an empty
			// string.
			String strVersion = null;
			if (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {  
                    String key = cursor.getColumnName(i);  
                    String value = cursor.getString(i);
                    if(key.equals("strVersion")){
                    	strVersion =  value;
                    }
                }
			}
			cursor.close();
			return strVersion;
		}
		
		/**
		 * 检查配置表中是否有配置信息
		 * @return
		 */
		public boolean hasConfig(){
			int count = 0;
			String strSQL = "select count(*) from dbConfig";
			Cursor cursor = db.rawQuery(strSQL, null);
			// count(*) without GROUP BY returns exactly one row, so this loop assigns count once.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count > 0;
		}
		
		/**
		 * 检查配置表中是否有指定的配置信息
		 * @param infoId
		 * @return
		 */
		public boolean hasConfigInfo(String infoId){
			// Counts like hasConfig but only for one infoId. For example, one stored row for that
			// id gives a count of 1, which returns true.
			int count = 0;
			String strSQL = "select count(*) from dbConfig where infoId=?";
			String[] params = {infoId};
			Cursor cursor = db.rawQuery(strSQL, params);
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count > 0;
		}
	}
	
}
