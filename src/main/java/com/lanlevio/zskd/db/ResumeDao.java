/*
 * Keeps resume rows in the local SQLite table tbResume, keyed by the user id that every method
 * reads from ApplicationController at call time. isExists counts that user's rows. Both update
 * methods insert a blank row via addResume when that count is zero, so their UPDATE always has a
 * row to change. getResume reads the rows back as a JSON object keyed by upper-cased column names.
 */
package com.lanlevio.zskd.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDao {
	List<String> dataStruct = new ArrayList<String>() ;
    /**
     * The database handle is fetched once, when the DAO is constructed, and every method shares
     * it.
     */
    private SQLiteDatabase db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
    final static String TAG="ResumeDao";
    /**
     * 新增简历
     */
    public boolean addResume(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lUserId = ApplicationController.getInstance().getUserId_2();
		// The creation time is local time, formatted to the second.
		String cjsj = sdf.format(new Date());
		String strSQL = "insert into tbResume(lUserId,dtCreateTime)values(?,?)";
		String[] params = {lUserId,cjsj};
		db.execSQL(strSQL, params);
		return true;
	}
    /**
     * 删除简历
     */
    public boolean removeResume(){
		// Returns false when the user has no row, so callers can tell that nothing was deleted;
		// otherwise every row for the user is removed.
		if(isExists()==0){
			Log.i(TAG,"删除简历");
			 return false;
		}
		String lUserId = ApplicationController.getInstance().getUserId_2();
		String strSQL = "delete from tbResume where lUserId=?";
		String[] params = {lUserId};
		db.execSQL(strSQL, params);
		return true;
	}
    /**
	 * 判断简历是否存在
	 */
	public int isExists(){
		String userId = ApplicationController.getInstance().getUserId_2();
		String strSQL = "select count(*) from tbResume where lUserId=? ";
		String[] params = {userId};
		Cursor cursor = db.rawQuery(strSQL, params);
		int cnt = 0;
		// count(*) yields one row, so cnt ends as that count; a cursor with no rows leaves it at
		// 0.
		while(cursor.moveToNext()){
			cnt = cursor.getInt(0);
    	}
		cursor.close();
		return cnt;
	}
    /**
     * 更新简历信息
     */
    public boolean updateResume(JSONObject item){
    	// Without this insert the UPDATE below would match no row, and the data would be silently
    	// dropped.
    	if(isExists()==0){
			 addResume();
		}
    	String userId = ApplicationController.getInstance().getUserId_2();
    	String jyjl = JsonUtil.getString(item, "JYJL");
    	String pxjl = JsonUtil.getString(item, "PXJL");
    	String grry = JsonUtil.getString(item, "GRRY");
    	String gzjl = JsonUtil.getString(item, "GZJL");
    	String xmjl = JsonUtil.getString(item, "XMJL");
    	String zs = JsonUtil.getString(item, "ZS");
    	String qzyx = JsonUtil.getString(item, "QZYX");
    	// The update time is taken from the caller's GXSJ value, not from the clock as in
    	// updateResume2.
    	String gxsj = JsonUtil.getString(item, "GXSJ");
    	String strSQL = "UPDATE tbResume SET strEducationExp=?,strTrainingExp=?,strHonour=?,strWorkExp=?,strProjectExp=?,strCertificate=?,strObjective=?,dtUpdateTime=? WHERE lUserId=?";
    	String[] params = {jyjl,pxjl,grry,gzjl,xmjl,zs,qzyx,gxsj,userId};
    	db.execSQL(strSQL, params);
    	return true;
	}

    /**
     * 更新简历的单个字段（item 中 key 为列名，value 为新值）
     */
    public boolean updateResume2(JSONObject item){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	if(isExists()==0){
			 addResume();
		}
    	String lUserId = ApplicationController.getInstance().getUserId_2();
    	String key = JsonUtil.getString(item, "key");
    	String value = JsonUtil.getString(item, "value");
    	// 列名无法作为参数绑定，只接受合法的标识符
    	if(key == null || !key.matches("[A-Za-z_][A-Za-z0-9_]*")){
    		// A rejected key returns false, but any missing row has already been inserted above.
    		return false;
    	}
    	// A well-formed name that is not a column of tbResume makes execSQL throw.
    	String strSQL = "UPDATE tbResume SET "+key+"=?,dtUpdateTime=? WHERE lUserId=?";
    	String gxsj = sdf.format(new Date());
    	String[] params = {value,gxsj,lUserId};
    	db.execSQL(strSQL, params);
    	return true;
	}
    public void updateResumeGXSJ(String strGXSJ){
    	String lUserId = ApplicationController.getInstance().getUserId_2();
    	String strSQL = "update tbResume set dtUpdateTime=? where lUserId=?";
    	String[] params = {strGXSJ,lUserId};
    	db.execSQL(strSQL, params);
	}
    public JSONObject getResume(){
    	String lUserId = ApplicationController.getInstance().getUserId_2();
    	String strSQL = "select * from tbResume where lUserId=?";
    	String[] params = {lUserId};
    	Cursor cursor = db.rawQuery(strSQL, params);
    	JSONObject result = new JSONObject();
    	try{
	    	while(cursor.moveToNext()){
	    		// Every column is read as a string under its upper-cased name, e.g. strWorkExp
	    		// becomes STRWORKEXP. If several rows match, later rows overwrite earlier ones.
	    		for(int i=0;i<cursor.getColumnCount();i++){
	    			String key = cursor.getColumnName(i).toUpperCase();
	    			String value = cursor.getString(i);
	    			result.put(key, value);
	    		}
	    	}
	    	// NSTATE is set to 0 even when no row matched, giving {"NSTATE":0}.
	    	result.put("NSTATE", 0);
    	}catch(JSONException e){
    		Log.e(TAG, e.getMessage());
    	}finally{
    		cursor.close();
    	}
    	return result;
    }
}
