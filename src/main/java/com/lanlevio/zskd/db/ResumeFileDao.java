/*
 * Stores resume attachment records in the JLFJ SQLite table, scoped to the user id that
 * ApplicationController reports when each method runs. add and addList insert a record only when
 * isExists finds no row for that user and JLFJID, and remove deletes only when a row is found.
 * removeAllByUserId clears one user's rows unconditionally. hasAttention counts the current user's
 * rows, and getList returns them as a JSON object holding LIST and NSTATE 0. Apart from
 * removeAllByUserId, every method reads the user id at call time, so records follow whichever user
 * is current.
 */
package com.lanlevio.zskd.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeFileDao {

    final static String TAG = "ResumeFileDao";
    List<String> dataStruct = new ArrayList<String>();
    private SQLiteDatabase db;

    public ResumeFileDao() {
        // One database handle is taken at construction and shared by every method of this
        // instance.
        db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
    }

    public boolean add(JSONObject itemJSON) {
        boolean resultFlag = false;
        // isExists returns a row count, so a count of 0 means no row exists for this user and
        // JLFJID; an item without a JLFJID key also yields 0 and reaches the insert.
        if (isExists(itemJSON) <= 0) {
            String strUserId = ApplicationController.getInstance().getUserId_2();
            String JLFJID = JsonUtil.getString(itemJSON, "JLFJID");
            String FJMC = JsonUtil.getString(itemJSON, "FJMC");
            String CJRQ = JsonUtil.getString(itemJSON, "CJRQ");
            String tableName = "JLFJ";

            // Values are bound through ? placeholders in the listed column order, so their array
            // order must match (JLFJID, USERID, FJMC, CJRQ).
            String strSQL = "insert into " + tableName + "(JLFJID,USERID,FJMC,CJRQ)values(?,?,?,?)";
            String[] aryObj = new String[]{JLFJID, strUserId, FJMC, CJRQ};
            db.execSQL(strSQL, aryObj);
            resultFlag = true;
        }
        return resultFlag;
    }


    public boolean remove(JSONObject itemJSON) {
        boolean resultFlag = false;
        String JLFJID = JsonUtil.getString(itemJSON, "JLFJID");
        // When no matching row is counted, the database is left untouched and false is returned.
        if (isExists(itemJSON) != 0) {
            String strUserId = ApplicationController.getInstance().getUserId_2();
            String tableName = "JLFJ";
            String strSQL = "delete from " + tableName + " where userId=? and jlfjid=?";
            String[] aryObj = new String[]{strUserId, JLFJID};
            db.execSQL(strSQL, aryObj);
            resultFlag = true;
        }
        return resultFlag;
    }

    /**
     * Runs the delete whether or not any rows match, and always reports true.
     */
    public boolean removeAllByUserId(String USERID) {
        String tableName = "JLFJ";
        String strSQL = "delete from " + tableName + " where userId=?";
        String[] aryObj = new String[]{USERID};
        db.execSQL(strSQL, aryObj);
        return true;
    }

    /**
     * A null or empty array does nothing; each item goes through add, so items already stored are
     * skipped and add's results are ignored.
     */
    public void addList(JSONArray listJSON) {
        if (listJSON != null && listJSON.length() > 0) {
            for (int i = 0; i < listJSON.length(); i++) {
                JSONObject itemJSON = JsonUtil.getItemByIndex(listJSON, i);
                add(itemJSON);
            }
        }
    }

    /**
     * Returns the number of matching rows rather than a boolean, and callers compare it against 0.
     */
    public int isExists(String jlfjid) {
        int result = 0;
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String tableName = "JLFJ";
        String strSQL = "select count(*) from " + tableName + " where userId=? and JLFJID=?";
        String[] aryObj = new String[]{strUserId, jlfjid};
        Cursor cursor = db.rawQuery(strSQL, aryObj);
        // count(*) yields a single row, so the loop reads it once and breaks; result stays 0 if
        // nothing is read.
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
            break;
        }
        cursor.close();
        return result;
    }

    public int isExists(JSONObject itemJSON) {
        int result = 0;
        // Without a JLFJID key no query runs and 0 is returned.
        if (!itemJSON.has("JLFJID")) {
            return result;
        }
        String jlfjid = JsonUtil.getString(itemJSON, "JLFJID");
        result = isExists(jlfjid);
        return result;
    }

    /**
     * Counts all JLFJ rows for the current user, giving 0 when there are none.
     */
    public int hasAttention() {
        int result = 0;
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String tableName = "JLFJ";
        String strSQL = "select count(*) from " + tableName + " where userId=?";
        String[] aryObj = new String[]{strUserId};
        Cursor cursor = db.rawQuery(strSQL, aryObj);
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
            break;
        }
        cursor.close();
        return result;

    }

    public JSONObject getList(JSONObject paramJSON) {
        String strUserId = ApplicationController.getInstance().getUserId_2();
        String tableName = "JLFJ";
        // Rows are filtered by the current user and sorted ascending by CJSJ.
        String strSQL = "select * from " + tableName
                + " where userId=?"
                + " order by CJSJ asc";
        String[] aryObj = new String[]{strUserId};
        Cursor cursor = db.rawQuery(strSQL, aryObj);
        JSONObject json = new JSONObject();
        JSONArray ary = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject itemJSON = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Column names are upper-cased for keys, so a column named jlfjid appears as
                    // "JLFJID", and every value is read as a string.
                    String key = cursor.getColumnName(i).toUpperCase();
                    String value = cursor.getString(i);
                    itemJSON.put(key, value);
                }
                ary.put(itemJSON);
            }
            json.put("LIST", ary);
            json.put("NSTATE", 0);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
        return json;
    }
}
