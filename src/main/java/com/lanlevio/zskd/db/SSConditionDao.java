/*
 * Keeps saved subscription conditions in the DYTJ SQLite table per current user, each condition
 * stored as text in the DYTJ column together with its type DYLX. add stores the whole given JSON
 * object as the condition text, while addList passes each item to addByList, which takes the text
 * from the item's DYTJ field. Both insert paths run only when isExists(text, type) finds no
 * identical text of that type for the user, and both stamp CJSJ with the current time. remove
 * deletes one row by DYTJID, and getList returns one type's conditions ordered by CJSJ under LIST
 * with NSTATE 0.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSConditionDao {

    final static String TAG = "SSConditionDao";
    List<String> dataStruct = new ArrayList<String>();
    private SQLiteDatabase db;

    public SSConditionDao() {
        // Lists the same five column names, in the same order, as the insert statements use.
        dataStruct.add("DYTJID");
        dataStruct.add("USERID");
        dataStruct.add("DYLX");
        dataStruct.add("DYTJ");
        dataStruct.add("CJSJ");
        db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());

    }

    /**
     * 添加关注
     */
    public boolean add(JSONObject dyglJSON) {
        // The fixed-width 24-hour pattern makes string order match time order, which getList's
        // order by CJSJ depends on.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String DYLX = JsonUtil.getString(dyglJSON, "DYLX");
        // The whole input object, DYLX included, becomes the stored text; the duplicate check
        // compares this exact text, so objects with equal content but different serialized text
        // are stored separately.
        String DYTJ = dyglJSON.toString();
        if (isExists(DYTJ, DYLX) == 0) {
            String CJSJ = sdfDate.format(new Date());
            String tableName = "DYTJ";
            String strSQL = "insert into " + tableName + "(DYTJID,USERID,DYLX,DYTJ,CJSJ)values(?,?,?,?,?)";
            // Null is bound for DYTJID, so this insert supplies no id value of its own.
            String[] aryObj = new String[]{null, strUserId, DYLX, DYTJ, CJSJ};
            db.execSQL(strSQL, aryObj);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移除关注
     */
    public boolean remove(JSONObject dyglJSON) {
        boolean resultFlag = false;
        String DYTJID = JsonUtil.getString(dyglJSON, "DYTJID");
        // isExists returns 0 when the object has no DYTJID key or no row for this user has that
        // id; nothing is deleted and false is returned.
        if (isExists(dyglJSON) == 0) {
            Log.i(TAG, "移除关注");
            return resultFlag;
        } else {
            String strUserId = ApplicationController.getInstance().getUserId_2();
            String tableName = "DYTJ";
            String strSQL = "delete from " + tableName + " where userId=? and DYTJID=?";
            String[] aryObj = new String[]{strUserId, DYTJID};
            db.execSQL(strSQL, aryObj);
            resultFlag = true;
        }
        return resultFlag;
    }

    /**
     * Runs the delete whether or not any rows match, and always reports true.
     */
    public boolean removeAllByUserId(String USERID) {
        String tableName = "DYTJ";
        String strSQL = "delete from " + tableName + " where userId=?";
        String[] aryObj = new String[]{USERID};
        db.execSQL(strSQL, aryObj);
        return true;
    }

    public void addList(JSONArray listJSON) {
        if (listJSON != null && listJSON.length() > 0) {
            for (int i = 0; i < listJSON.length(); i++) {
                JSONObject dyglJSON = JsonUtil.getItemByIndex(listJSON, i);
                // Items go through addByList rather than add, so each one must carry its condition
                // text in a DYTJ field; duplicates are skipped and results ignored.
                addByList(dyglJSON);
            }
        }
    }


    public boolean addByList(JSONObject dyglJSON) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String DYLX = JsonUtil.getString(dyglJSON, "DYLX");
        String DYTJ = JsonUtil.getString(dyglJSON, "DYTJ");
        String CJSJ = JsonUtil.getString(dyglJSON, "CJSJ");
        if (isExists(DYTJ, DYLX) == 0) {
            // The CJSJ read from the item is replaced by the current time, so the stored time is
            // when this device inserted the row.
            CJSJ = sdfDate.format(new Date());
            String tableName = "DYTJ";
            String strSQL = "insert into " + tableName + "(DYTJID,USERID,DYLX,DYTJ,CJSJ)values(?,?,?,?,?)";
            String[] aryObj = new String[]{null, strUserId, DYLX, DYTJ, CJSJ};
            db.execSQL(strSQL, aryObj);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the current user's rows with this DYTJID; callers treat 0 as absent.
     */
    public int isExists(String dytj_id) {
        int result = 0;
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String tableName = "DYTJ";
        String strSQL = "select count(*) from " + tableName + " where userId=? and DYTJID=?";
        String[] aryObj = new String[]{strUserId, dytj_id};
        Cursor cursor = db.rawQuery(strSQL, aryObj);
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
            break;
        }
        cursor.close();
        return result;
    }

    /**
     * Matches on the exact stored text and the type, which is how add and addByList detect
     * duplicates.
     */
    public int isExists(String strDYTJ, String strDYLX) {
        int result = 0;
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String tableName = "DYTJ";
        String strSQL = "select count(*) from " + tableName + " where userId=? and DYTJ=? and DYLX=?";
        String[] aryObj = new String[]{strUserId, strDYTJ, strDYLX};
        Cursor cursor = db.rawQuery(strSQL, aryObj);
        // count(*) yields one row, so only the first row is read; result stays 0 if nothing is
        // read.
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
            break;
        }
        cursor.close();
        return result;
    }

    public int isExists(JSONObject dyglJSON) {
        int result = 0;
        // Without a DYTJID key no query runs and 0 is returned.
        if (!dyglJSON.has("DYTJID")) {
            return result;
        }
        String dytj_id = JsonUtil.getString(dyglJSON, "DYTJID");
        result = isExists(dytj_id);
        return result;
    }

    /**
     * 获取当前用户指定类型的订阅条件列表
     */
    public JSONObject getList(JSONObject paramJSON) {
        String DYLX = JsonUtil.getString(paramJSON, "DYLX");
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String tableName = "DYTJ";
        // Only rows of the requested DYLX for the current user are returned, ascending by CJSJ
        // since no direction is given.
        String strSQL = "select * from " + tableName
                + " where userId=? and DYLX=? order by CJSJ";
        String[] aryObj = new String[]{strUserId,DYLX};
        Cursor cursor = db.rawQuery(strSQL, aryObj);
        JSONObject json = new JSONObject();
        JSONArray ary = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject itemJSON = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Keys are upper-cased column names and every value is read as a string.
                    String key = cursor.getColumnName(i).toUpperCase();
                    String value = cursor.getString(i);
                    itemJSON.put(key, value);
                }
                ary.put(itemJSON);
            }
            json.put("LIST", ary);
            json.put("NSTATE", 0);
        } catch (JSONException e) {
            // If a put throws, the returned object may lack LIST or NSTATE; finally still closes
            // the cursor.
            Log.e(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
        return json;
    }
}
