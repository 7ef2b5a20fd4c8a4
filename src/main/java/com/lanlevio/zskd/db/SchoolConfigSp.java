/*
 * Persists school choices and settings through SharedPreferencesUtil in three groups, each
 * identified by a TAG constant from a nested interface and passed alongside the key. getInstance
 * lazily creates a shared instance holding the application context. The last selected school is
 * kept as code and name under fixed keys, and a school config JSON is saved twice, keyed by its
 * code and by its name, so either can look it up. Selected locations are keyed by a caller-given
 * info type, and the getters rebuild stored strings with JsonUtil.newJSON.
 */
package com.lanlevio.zskd.db;

import android.content.Context;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import org.json.JSONObject;

public class SchoolConfigSp {
    private Context context;
    private static SchoolConfigSp instance = null;

    /**
     * The first call creates the instance and later calls return it; the constructor is public, so
     * other instances can still be made directly.
     */
    public static SchoolConfigSp getInstance() {
        if (instance == null) {
            instance = new SchoolConfigSp();
        }
        return instance;
    }

    public SchoolConfigSp() {
        // The application context is held rather than an activity's, so the object does not depend
        // on any one screen.
        context = ApplicationController.getInstance().getApplicationContext();
    }

    public void setLatestSelectSchool(String strSchoolName, String strSchoolCode) {
        SharedPreferencesUtil.setSharePreference(context, LatestSeletedSchool.KEY_SCHOOL_CODE, strSchoolCode, LatestSeletedSchool.TAG);
        SharedPreferencesUtil.setSharePreference(context, LatestSeletedSchool.KEY_SCHOOL_NAME, strSchoolName, LatestSeletedSchool.TAG);
    }

    public String[] getLatestSchool() {
        String strSchoolCode = SharedPreferencesUtil.getSharePreference(context, LatestSeletedSchool.KEY_SCHOOL_CODE, LatestSeletedSchool.TAG);
        String strSchoolName = SharedPreferencesUtil.getSharePreference(context, LatestSeletedSchool.KEY_SCHOOL_NAME, LatestSeletedSchool.TAG);
        // Returns the code at index 0 and the name at index 1, the reverse of the setter's
        // parameter order.
        return new String[]{strSchoolCode, strSchoolName};
    }

    public void setSchoolConfig(JSONObject school) {
        String strSchoolCode = JsonUtil.getString(school, "strSchoolCode");
        // The same JSON is written under the code key and again under the name key; if two schools
        // share a name, the later write replaces the earlier one under that key.
        SharedPreferencesUtil.setSharePreference(context, strSchoolCode, school.toString(), SchoolConfig.TAG);
        String strSchoolName = JsonUtil.getString(school, "strSchoolName");
        SharedPreferencesUtil.setSharePreference(context, strSchoolName, school.toString(), SchoolConfig.TAG);
    }

    /**
     * strSchool may be either a school code or a school name, matching the two keys written by
     * setSchoolConfig.
     */
    public JSONObject getSchoolConfig(String strSchool) {
        String strJSON = SharedPreferencesUtil.getSharePreference(context, strSchool, SchoolConfig.TAG);
        JSONObject json = JsonUtil.newJSON(strJSON);
        return json;
    }

    public void setSelectedLocation(String strInfoType, JSONObject location) {
        // One location is kept per info type, and a new call replaces the previous one for that
        // type.
        SharedPreferencesUtil.setSharePreference(context, strInfoType, location.toString(), Location.TAG);
    }

    public JSONObject getSelectedLocation(String strInfoType) {
        String strJSON = SharedPreferencesUtil.getSharePreference(context, strInfoType, Location.TAG);
        JSONObject json = JsonUtil.newJSON(strJSON);
        return json;
    }

    /**
     * These interfaces only hold constants: group tags and, for LatestSeletedSchool, its fixed
     * keys.
     */
    public interface SchoolConfig {
        String TAG = "SchoolConfig";
    }

    public interface LatestSeletedSchool {
        String KEY_SCHOOL_CODE = "schoolCode";
        String KEY_SCHOOL_NAME = "schoolName";
        String TAG = "SelecteSchoolFragment";
    }

    /**
     * 选中的地区信息
     */
    public interface Location {
        String TAG = "SelectedLocation";
        String SCHOOL = "school";
        String PROVINCE = "province";
    }
}
