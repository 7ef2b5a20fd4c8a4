/*
 * Stores and reads the signed-in user's profile, login token, saved filter conditions, read
 * markers and code-table items in a local SQLite database, and hands the results back as
 * JSONObject values. The public methods of the service pass straight through to the inner UserDao,
 * which holds one database handle from DBUtil and runs parameterised SQL against the user,
 * SELECTOR, tbIsread, tbAppCodeItem and tbVersion tables. Reads copy every column as a string;
 * list queries wrap the rows as LIST with NSTATE 0. ApplicationController must already be
 * available when a UserService is created, because the dao field opens the database during
 * construction and several updates take the current user id from it. Every timestamp written here
 * uses the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.lanlevio.zskd.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlevio.mobile.util.DeviceUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.db.DBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService whose data methods are called directly on an instance and run on the caller's
 * thread, not through the intent queue.
 */
public class UserService extends IntentService {
    public static final String TAG = "UserService";

    public static final int UPDATE_USER = 0;
    public static final int GET_USER = 1;

    public UserService() {
        // IntentService uses this name for its worker thread.
        super(TAG);

    }

    /**
     * Intents delivered to this service do no database work; the public methods below are the only
     * way to reach UserDao.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Field initializers run before the constructor body, so the database is opened through
     * ApplicationController as soon as the service object is built.
     */
    private UserDao dao = new UserDao();

    /**
     * Java lets the enclosing class call UserDao's private addUser, so this is the only route to
     * it.
     */
    public void addUser(JSONObject data) {
        dao.addUser(data);
    }

    /**
     * Gives null when no row has this lUserId, so callers must check before reading fields.
     */
    public JSONObject getUser(String lUserId) {
        return dao.getUser(lUserId);
    }

    public JSONObject getLatestUser() {
        return dao.getLatestUser();
    }

    public void deleteUser(String lUserId) {
        dao.deleteUser(lUserId);
    }

    /**
     * The row to change is picked by data's lUserId, not by the signed-in user.
     */
    public void updateTOKEN(JSONObject data) {
        dao.updateTOKEN(data);
    }

    /**
     * The row is picked by the signed-in user id from ApplicationController; any lUserId in data
     * is ignored.
     */
    public void updateBaseInfo(JSONObject data) {
        dao.updateBaseInfo(data);
    }

    /**
     * data carries "key", the column name, and "value", its new content; a key that is not a plain
     * identifier is logged and nothing is written.
     */
    public void updateBaseInfo2(JSONObject data) {
        dao.updateBaseInfo2(data);
    }

    /**
     * Only dtUpdateTime is set, to the current time; dtLastLoginTime is left as it was.
     */
    public void updateLoginTime(JSONObject data) {
        dao.updateLoginTime(data);
    }

    /**
     * Inserts the user when no row exists, otherwise replaces the token and login time.
     */
    public void updateUserInfo(JSONObject data) {
        dao.updateUserInfo(data);
    }

    /**
     * Both the new dtUpdateTime and the target lUserId come from data unchanged.
     */
    public void syncServerGXSJ(JSONObject data) {
        dao.syncServerGXSJ(data);
    }

    /**
     * 检查用户信息是否填写完整
     *
     * @return bFlag 是否填写完整
     * strMsg 提示信息
     */
    public JSONObject checkUserInfo() {
        JSONObject jsonResult = new JSONObject();
        boolean bFlag = true;
        // The check always runs against the signed-in user's stored row.
        String strUserId = ApplicationController.getInstance().getUserId_2();
        // getUser builds the object with JSONObject.put, which drops a key whose value is null, so
        // a NULL column shows up below as a missing key.
        JSONObject jsonUser = getUser(strUserId);
        // The nine profile columns that must all be non-empty for the profile to count as
        // complete.
        String[] alToCheckKeys = new String[]{
                "strUserName",// 真实名
                "strEmail",// Email
                "strBirthDay",// 生日
                "strSchoolName",// 学校
                "strSex",// 性别
                "strDegreeName",// 学历
                "strSpecialityName",// 专业
                "strFamilyCity",// 居住
                "strIntro" // 个人简介
        };
        // Stops at the first missing or empty field, so the result never says which or how many
        // fields are missing.
        for (String key : alToCheckKeys) {
            boolean bHas = jsonUser.has(key);
            if (!bHas) {
                bFlag = false;
                break;
            } else if (bHas) {
                String strValue = JsonUtil.getString(jsonUser, key);
                // An empty string counts as unfilled, the same as a missing key.
                if (strValue.length() == 0) {
                    bFlag = false;
                    break;
                }
            }
        }
        // strMsg is present only when the check fails; a complete profile returns just {"bFlag":
        // true}.
        if (!bFlag) {
            JsonUtil.put(jsonResult, "strMsg", "个人信息不完整，请完善");
        }
        JsonUtil.put(jsonResult, "bFlag", bFlag);
        return jsonResult;
    }

    /**
     * True when the user table holds at least one row of any user, not only the signed-in one.
     */
    public boolean hasUser() {
        return dao.hasUser();
    }

    /**
     * Removes every saved filter of this info type, unlike deleteSSCondition, which removes one
     * row by id.
     */
    public void emptySSCondition(String strInfoType) {
        dao.emptySSCondition(strInfoType);
    }

    public void deleteSSCondition(String SELECTORID) {
        dao.deleteSSCondition(SELECTORID);
    }

    /**
     * Removes all items that share this strCode.
     */
    public void deleteBaseData(String strCode) {
        dao.deleteBaseData(strCode);
    }

    /**
     * Duplicates are refused by UserDao, which shows a toast in either case; the boolean result is
     * dropped here.
     */
    public void addSSCondition(String info,
                               String strJson) {
        dao.addSSCondition(info, strJson);
    }

    /**
     * Items already stored under the same strCode and strItemCode are skipped.
     */
    public void addBaseData(JSONArray JaData) {
        dao.addBaseData(JaData);
    }

    /**
     * Inserted only when this user, type and id are not yet recorded, so repeated calls leave one
     * row.
     */
    public void addIsRead(String lUserId,
                          String type, String lId) {
        dao.addIsRead(lUserId, type, lId);
    }

    /**
     * @return JSONObject =>
     * "LIST": [
     * {
     * "dtCreateTime": "",
     * "strInfoType": "",
     * "strSSCondition": "",
     * "SELECTORID": ""
     * }
     * ],
     * "NSTATE": 0
     */
    public JSONObject getSSCondition() {
        JSONObject jsonObject = dao.getSSCondition();
        return jsonObject;
    }

    public JSONObject getIsReaded(String lUserId, String type) {
        // LIST holds one object per stored id, each with the single key lId.
        JSONObject jsonObject = dao.getIsReaded(lUserId, type);
        return jsonObject;
    }

    public boolean getIsReaded(String lUserId, String type,
                               String lId) {
        // True when at least one matching marker row exists.
        return dao.isExistsIsread(lUserId, type, lId) > 0;
    }

    public JSONObject getfirstBaseData(String strCode) {
        // Top-level items are found by strCode alone.
        JSONObject jsonObject = dao.getfirstBaseData(strCode);
        return jsonObject;
    }

    public JSONObject getSecondBaseData(String strParentCode,
                                        String strParentItemCode) {
        // Child items are found by the parent's strParentCode and strParentItemCode, the two
        // columns addBaseData fills from each item.
        JSONObject jsonObject = dao.getSecondBaseData(strParentCode, strParentItemCode);
        return jsonObject;
    }

    /**
     * Inner (non-static) class, so each instance is tied to a UserService, and all its methods
     * share the one db handle opened in the constructor.
     */
    class UserDao {

        private SQLiteDatabase db = null;

        /**
         * Runs once per UserService, because the service creates its dao in a field initializer.
         */
        public UserDao() {
            // 初始化数据库操作对象
            db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
        }

        /**
         * 新增用户
         */
        private void addUser(JSONObject data) {
            try {
                // getString throws JSONException when lUserId is absent; the catch below then only
                // prints the trace and nothing is inserted.
                String lUserId = data.getString("lUserId");
                // Calling getUser first keeps to one row per lUserId; an existing user is logged
                // and left untouched.
                JSONObject user = getUser(lUserId);
                if (user != null) {
                    Log.e(TAG, "用户已存在，无需添加");
                } else {
                    String sql = "insert into user(lUserId,strCode,dtCreateTime,dtLastLoginTime)values(?,?,?,?)";
                    String sbdm = data.getString("strCode");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The same timestamp fills both dtCreateTime and dtLastLoginTime, so a new
                    // user's creation and last login match.
                    String dtLastLoginTime = sdf.format(new Date());
                    Object[] params = new Object[]{lUserId, sbdm, dtLastLoginTime, dtLastLoginTime};
                    db.execSQL(sql, params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 更新用户基本信息
         */
        public void updateBaseInfo(JSONObject data) {
            Log.i(TAG, "更新基础信息");
            // The placeholders follow the column order of this SET clause, which is why the
            // birthday value (param11) sits fourth in params below.
            String sql = "UPDATE USER SET strUserName=?,strEmail=?,strSchoolName=?,strBirthDay=?,strSex=?,strDegreeName=?,strSpecialityName=?,strFamilyCity=?,strIntro=?,dtLastLoginTime =?WHERE lUserId=?";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String param0 = JsonUtil.getString(data,
                    "strUserName");
            String param1 = JsonUtil.getString(data,
                    "strEmail");
            String param2 = JsonUtil.getString(data,
                    "strSchoolName");
            String param3 = JsonUtil.getString(data,
                    "strSex");
            String param4 = JsonUtil.getString(data,
                    "strDegreeName");
            String param5 = JsonUtil.getString(data,
                    "strSpecialityName");
            String param6 = JsonUtil.getString(data,
                    "strFamilyCity");
            String param7 = JsonUtil.getString(data,
                    "strIntro");
            String param9 = JsonUtil.getString(data,
                    "dtLastLoginTime");
            // The WHERE value is the signed-in user id, so a form submitted for another user still
            // updates the current row.
            String param10 = ApplicationController.getInstance().getUserId_2();

            String param11 = JsonUtil.getString(data,
                    "strBirthDay");
            // Order must match the SQL: name, email, school, birthday, sex, degree, speciality,
            // city, intro, login time, user id; swapping any two entries writes values into the
            // wrong columns.
            Object[] params = new Object[]{
                    param0,
                    param1,
                    param2,
                    param11,
                    param3,
                    param4,
                    param5,
                    param6,
                    param7,
                    param9,
                    param10
            };
            db.execSQL(sql,
                    params);
        }

        /**
         * 更新用户基本信息
         */
        public void updateBaseInfo2(JSONObject data) {
            Log.i(TAG, "更新基础信息");
            // A column name cannot be a bound parameter, so %s is filled by String.format after
            // the key has been validated.
            String sql = "UPDATE USER SET %s=?,dtUpdateTime=? WHERE lUserId=?";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String key = JsonUtil.getString(
                    data,
                    "key");
            // 列名直接拼入SQL，只接受合法的标识符
            if (key == null || !key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                Log.e(TAG, "非法的字段名");
                return;
            }
            // With key "strSex" the statement becomes UPDATE USER SET strSex=?,dtUpdateTime=?
            // WHERE lUserId=?.
            sql = String.format(sql,
                    new String[]{
                            key
                    });
            String param0 = JsonUtil.getString(data,
                    "value");
            // dtUpdateTime is stamped with the local time at the moment of the write.
            String param1 = sdf.format(new Date());
            String param2 = ApplicationController.getInstance().getUserId_2();
            Object[] params = new Object[]{param0,
                    param1,
                    param2
            };
            db.execSQL(sql,
                    params);
        }

        /**
         * 服务端用户的更新时间
         */
        public void syncServerGXSJ(JSONObject data) {
            Log.i(TAG, "同步服务端用户的更新时间");
            // Copies the server's timestamp as given, with no local formatting, so it stays in
            // whatever text form the caller passed.
            String sql = "UPDATE USER SET dtUpdateTime=? WHERE lUserId=?";
            String param0 = JsonUtil.getString(data,
                    "dtUpdateTime");
            String param1 = JsonUtil.getString(data,
                    "lUserId");
            Object[] params = new Object[]{param0, param1};
            db.execSQL(sql,
                    params);
        }

        /**
         * 更改登录凭证
         */
        public void updateTOKEN(JSONObject data) {
            Log.i(TAG, "更改登录凭证");
            // The token is written together with a fresh dtUpdateTime; a missing row simply leaves
            // zero rows changed.
            String sql = "UPDATE USER SET strToken=?,dtUpdateTime=? WHERE lUserId=? ";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String param0 = JsonUtil.getString(data,
                    "strToken");
            String param1 = sdf.format(new Date());
            String param2 = JsonUtil.getString(data,
                    "lUserId");
            Object[] params = new Object[]{param0, param1, param2};
            db.execSQL(sql,
                    params);
        }

        /**
         * @param data lUserId
         */
        public void updateLoginTime(JSONObject data) {
            String sql = "UPDATE USER SET dtUpdateTime=? WHERE lUserId=? ";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String param1 = sdf.format(new Date());
            String param0 = JsonUtil.getString(data,
                    "lUserId");
            // params is ordered time then id to match the SET and WHERE placeholders, although the
            // local names run the other way.
            Object[] params = new Object[]{param1, param0};
            db.execSQL(sql,
                    params);
        }

        /**
         * 添加筛选条件
         *
         * @param info    信息类型
         * @param strJson 筛选条件
         * @return 是否添加成功
         */
        public boolean addSSCondition(String info,
                                      String strJson) {
            boolean z = false;
            // Duplicates are found by String.hashCode of the JSON text, stored as a decimal string
            // in the code column; for example "a" hashes to 97 and is stored as "97".
            int hashCode = strJson.hashCode();
            String code = String.valueOf(hashCode);
            // A matching code means the same filter text was saved earlier, so the user gets a
            // toast and false comes back.
            if (isExists(code) > 0) {
                ToastUtil.toShowMsg("筛选条件已存在，添加失败");
            } else {
                String sql = "insert into SELECTOR(dtCreateTime,strSSCondition,strInfoType,code)values(?,?,?,?)";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String createTime = sdf.format(new Date());
                // code is already a String, so the value stored is the same decimal hash text that
                // isExists searches for.
                Object[] params = new Object[]{createTime, strJson, info, String.valueOf(code)};
                db.execSQL(sql, params);
                // Both outcomes show a toast, so this method must run where ToastUtil can show
                // messages.
                ToastUtil.toShowMsg("添加成功");
                z = true;
            }
            return z;
        }

        /**
         * 添加阅读信息
         */
        public void addIsRead(String lUserId,
                              String type, String lId) {
            String sql = "insert into tbIsread(lUserId,type,lId)values(?,?,?)";
            Object[] params = new Object[]{lUserId,
                    type, lId};
            // The existence check runs before the insert, so a marker appears at most once for
            // each user, type and id triple through this path.
            if (isExistsIsread(lUserId, type, lId) <= 0) {
                db.execSQL(sql, params);
            }
        }

        /**
         * @param JaData strItemCode
         *               strItemName
         *               strCode
         *               strParentCode
         *               strParentItemCode
         */

        public void addBaseData(JSONArray JaData) {
            String strItemCode = null;
            String strItemName = null;
            String strCode = null;
            String strParentItemCode = null;
            // A null array inserts nothing; an empty one loops zero times.
            if (JaData != null) {
                for (int i = 0; i < JaData.length(); i++) {
                    JSONObject jsonObject = JsonUtil.getItemByIndex(JaData, i);
                    // The four fields are reset for each item so that a key missing from this item
                    // is stored as null instead of the previous item's value.
                    strItemCode = null;
                    strItemName = null;
                    strCode = null;
                    strParentItemCode = null;

                    if (jsonObject.has("strItemCode")) {
                        strItemCode = JsonUtil.getString(jsonObject,
                                "strItemCode");
                    }

                    if (jsonObject.has("strItemName")) {
                        strItemName = JsonUtil.getString(jsonObject,
                                "strItemName");
                    }

                    if (jsonObject.has("strCode")) {
                        strCode = JsonUtil.getString(jsonObject,
                                "strCode");
                    }

                    if (jsonObject.has("strParentItemCode")) {
                        strParentItemCode = JsonUtil.getString(jsonObject,
                                "strParentItemCode");
                    }
                    // An item is inserted only when no row already has its strCode and strItemCode
                    // pair; strParentCode is read directly without a has check.
                    if (isExistsBaseData(strCode, strItemCode) <= 0) {
                        String sql = "insert into tbAppCodeItem(strCode,strItemCode,strItemName,strParentCode,strParentItemCode)values(?,?,?,?,?)";
                        Object[] params = new Object[]{strCode,
                                strItemCode, strItemName, JsonUtil.getString(jsonObject, "strParentCode"), strParentItemCode};
                        db.execSQL(sql,
                                params);
                    }
                }
            }
        }

        /**
         * @param JaData nVersion
         *               list : [strCode, nVersion]
         */
        public void addVersion(JSONObject JaData) {
            String strCode = null;
            int nVersion = 0;
            if (JaData != null) {
                // A top-level nVersion is recorded under the fixed code "strVersion", apart from
                // the per-code entries in list.
                if (JaData.has("nVersion")) {
                    int intVersion = JsonUtil.getInt(JaData,
                            "nVersion");
                    if (isExistsVersion("strVersion",
                            intVersion) <= 0) {
                        String sql = "insert into tbVersion(strCode,nVersion)values(?,?)";
                        // The version number is bound as its decimal string.
                        Object[] params = new Object[]{"strVersion",
                                String.valueOf(intVersion)};
                        db.execSQL(sql,
                                params);

                    }
                }
                if (JaData.has("list")) {
                    JSONArray jsonArray = JsonUtil.getJSONArray(JaData,
                            "list");
                    // Each list entry pairs a strCode with its nVersion and is inserted only when
                    // isExistsVersion finds no match.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = JsonUtil.getItemByIndex(jsonArray, i);

                        if (jsonObject.has("strCode")) {
                            strCode = JsonUtil.getString(jsonObject,
                                    "strCode");
                        }

                        if (jsonObject.has("nVersion")) {
                            nVersion = JsonUtil.getInt(jsonObject,
                                    "nVersion");
                        }
                        if (isExistsVersion(strCode, nVersion) <= 0) {
                            String sql = "insert into tbVersion(strCode,nVersion)values(?,?)";
                            Object[] params = new Object[]{strCode,
                                    String.valueOf(nVersion)};
                            db.execSQL(sql, params);

                        }
                    }
                }
            }
        }


        /**
         * 删除筛选条件
         */
        public void deleteSSCondition(String SELECTORID) {
            // Removes one saved filter by its SELECTORID, the id that getSSCondition returns for
            // each row.
            String sql = "delete from SELECTOR where SELECTORID=?";
            Object[] params = new Object[]{SELECTORID};
            db.execSQL(sql,
                    params);
        }

        /**
         * 删除基础数据
         */
        public void deleteBaseData(String strCode) {
            String sql = "delete from tbAppCodeItem where strCode=?";
            Object[] params = new Object[]{strCode};
            db.execSQL(sql,
                    params);
        }

        /**
         * 查询阅读信息
         *
         * @return json =>LIST : [lId]
         * NSTATE : 0
         */
        public JSONObject getIsReaded(String lUserId,
                                      String type) {
            // Returns the ids this user has read for one content type; an unknown user or type
            // yields an empty LIST.
            String strSQL = "SELECT lId from tbIsread where lUserId=? AND type=?";
            String[] params = new String[]{lUserId,
                    type};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                // Every column is copied with getString, so numeric columns come back as text.
                while (cursor.moveToNext()) {
                    JSONObject item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                    list.put(item);
                }
                result.put("LIST",
                        list);
                result.put("NSTATE",
                        0);
            } catch (JSONException e) {
                // On a JSON error the result is returned with whatever keys were set before the
                // failure, possibly without LIST or NSTATE.
                Log.e(TAG, e.getMessage());
            } finally {
                // The cursor is closed in finally, so it is released on success and on a JSON
                // error alike.
                cursor.close();
            }
            return result;
        }

        /**
         * 查询一级基础数据
         *
         * @return json =>LIST : [strItemCode,strItemName,strCode]
         * NSTATE : 0
         */
        public JSONObject getfirstBaseData(String strCode) {
            // 1=1 only anchors the AND; the query matches rows by strCode alone, i.e. top-level
            // items.
            String strSQL = "SELECT strItemCode,strItemName,strCode FROM tbAppCodeItem WHERE 1=1  AND strCode = ?";
            String[] params = new String[]{strCode};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                while (cursor.moveToNext()) {
                    JSONObject item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                    list.put(item);
                }
                result.put("LIST",
                        list);
                result.put("NSTATE",
                        0);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
            return result;
        }

        /**
         * 查询二级基础数据
         * strParentCode
         * strParentItemCode
         *
         * @return json =>LIST : [strItemCode,strItemName,strCode]
         * NSTATE : 0
         */
        public JSONObject getSecondBaseData(String strParentCode,
                                            String strParentItemCode) {
            // Rows are matched on both parent columns, so a child item is returned only when both
            // strParentCode and strParentItemCode equal the arguments.
            String strSQL = "SELECT strItemCode,strItemName,strCode FROM tbAppCodeItem WHERE 1=1  AND strParentCode = ? AND strParentItemCode = ?";
            String[] params = new String[]{strParentCode,
                    strParentItemCode};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                while (cursor.moveToNext()) {
                    JSONObject item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                    list.put(item);
                }
                result.put("LIST",
                        list);
                result.put("NSTATE",
                        0);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
            return result;
        }

        /**
         * 查询基础数据版本
         *
         * @return json =>LIST : [nVersion]
         * NSTATE : 0
         */
        public JSONObject getVersion(String strCode) {
            // Reads the nVersion column of every row with this strCode, one LIST entry per row.
            String strSQL = "SELECT nVersion FROM tbAppCodeItem WHERE 1=1  AND strCode = ?";
            String[] params = new String[]{strCode};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                while (cursor.moveToNext()) {
                    JSONObject item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                    list.put(item);
                }
                result.put("LIST",
                        list);
                result.put("NSTATE",
                        0);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
            return result;
        }

        /**
         * 按信息类型删除筛选条件
         */
        public void emptySSCondition(String strInfoType) {
            // Clears every saved filter of one info type in a single statement.
            String sql = "delete from SELECTOR where strInfoType=?";
            Object[] params = new Object[]{strInfoType};
            db.execSQL(sql,
                    params);
        }

        /**
         * 查询筛选条件
         *
         * @return json =>LIST : [SELECTOR表的所有列]
         * NSTATE : 0
         */
        public JSONObject getSSCondition() {
            // With select * the JSON keys are the SELECTOR column names, which include SELECTORID
            // and the code hash as well as the condition text.
            String strSQL = "select * from SELECTOR";
            Cursor cursor = db.rawQuery(strSQL,
                    null);
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                while (cursor.moveToNext()) {
                    JSONObject item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                    list.put(item);
                }
                result.put("LIST",
                        list);
                result.put("NSTATE",
                        0);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
            return result;
        }

        /**
         * 判断筛选条件是否已存在
         */
        public int isExists(String hashCode) {
            // Counts rows with this hash; addSSCondition treats any value above zero as a
            // duplicate.
            String strSQL = "select count(*) from SELECTOR where code=?";
            String[] params = new String[]{hashCode};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            int count = 0;
            // count(*) always returns one row, so the zero default is only a guard.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        }

        /**
         * 判断阅读信息是否已存在
         */
        public int isExistsIsread(String lUserId,
                                  String type, String lId) {
            // All three values must match for a marker to count.
            String strSQL = "select count(*) from tbIsread where lUserId=? AND type=?AND lId=?";
            String[] params = new String[]{lUserId,
                    type, lId};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        }

        /**
         * 判断基础数据是否已存在
         */
        public int isExistsBaseData(String strCode,
                                    String strItemCode) {
            // The pair strCode and strItemCode is the key that addBaseData uses to avoid
            // duplicates.
            String strSQL = "select count(*) from tbAppCodeItem where strCode=? AND strItemCode=?";
            String[] params = new String[]{strCode,
                    strItemCode};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        }

        /**
         * 判断基础数据版本是否存在
         */
        public int isExistsVersion(String strCode, int nVersion) {
            // nVersion is bound as text, the same form in which addVersion stores it.
            String strSQL = "select count(*) from tbAppCodeItem where strCode=? AND nVersion=?";
            String[] params = new String[]{strCode,
                    String.valueOf(nVersion)};
            Cursor cursor = db.rawQuery(strSQL,
                    params);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            return count;
        }

        /**
         * 更新用户信息，用户不存在时新增
         *
         * @param data lUserId
         *             strToken
         */
        public void updateUserInfo(JSONObject data) {
            String lUserId = JsonUtil.getString(data,
                    "lUserId");
            String strToken = JsonUtil.getString(data,
                    "strToken");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtLastLoginTime = sdf.format(new Date());
            JSONObject user = getUser(lUserId);
            // The device id is written as strCode only when the row is new; an existing row keeps
            // its code.
            String strCode = DeviceUtil.getInstance().getDeviceId();
            // getUser returning null means no row exists yet, so insert; otherwise update in
            // place.
            if (user == null) {
                String sql = "insert into user(lUserId,strCode,strToken,dtLastLoginTime)values(?,?,?,?)";
                Object[] params = new Object[]{lUserId,
                        strCode,
                        strToken,
                        dtLastLoginTime
                };
                db.execSQL(sql,
                        params);
            } else {
                // Only the token and login time change here, so profile fields written by
                // updateBaseInfo survive a new login.
                String sql = "UPDATE USER SET strToken=?,dtLastLoginTime=? WHERE lUserId=?";
                Object[] params = new Object[]{strToken,
                        dtLastLoginTime,
                        lUserId
                };
                db.execSQL(sql,
                        params);
            }
        }

        /**
         * 删除用户
         */
        public void deleteUser(String lUserId) {
            // Deletes the user row only; read markers and saved filters are left in their tables.
            String sql = "delete from user where lUserId=?";
            Object[] params = new Object[]{lUserId};
            db.execSQL(sql,
                    params);
        }

        /**
         * 获得用户
         *
         * @return json
         */
        public JSONObject getUser(String lUserId) {
            String sql = "select * from user where lUserId=?";
            String[] params = new String[]{lUserId};
            Cursor cursor = db.rawQuery(sql,
                    params);
            JSONObject item = null;
            // Only the first row is read, so this returns null when no row matches and a single
            // object otherwise.
            if (cursor.moveToNext()) {
                try {
                    item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        // NULL columns give a null value, and put with null removes the key, so
                        // such columns are missing from the result.
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            return item;
        }


        /**
         * 获得最近登录的用户
         */
        public JSONObject getLatestUser() {
            // strToken!='' also leaves out rows with a NULL token, since that comparison is not
            // true in SQL. The fixed-width year-first time format makes text order equal time
            // order, so the descending sort puts the latest login first, and limit 0,1 keeps only
            // that row.
            String sql = "select * from user where strToken!='' order by dtLastLoginTime desc limit 0,1";
            Cursor cursor = db.rawQuery(sql,
                    null);
            JSONObject item = null;
            // No user with a token means null is returned, not an empty object.
            if (cursor.moveToNext()) {
                try {
                    item = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        item.put(key,
                                value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            return item;
        }

        /**
         * 判断是否存在用户
         */
        public boolean hasUser() {
            boolean z = true;
            String strSQL = "select count(*) from user";
            Cursor cursor = db.rawQuery(strSQL,
                    null);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            // Evaluates to count > 0.
            return (count > 0) ? z : !z;
        }
    }
}
