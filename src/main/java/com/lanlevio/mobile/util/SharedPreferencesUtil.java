/*
 * Stores and reads single string values in private SharedPreferences files: login flag, student
 * number, name and school details in "SmartCenter", app version info in "VerSionInfo", city names
 * and codes in "recruitFragment", and any key in a caller-named file. Every setter writes with
 * commit(), which saves synchronously and whose boolean result is not used. Every getter returns
 * "" when the key is absent. The last two methods turn a LinkedList of strings into Base64 text
 * through Java serialization and back, which lets such a list be passed through the string
 * setters.
 */
package com.lanlevio.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.LinkedList;

public class SharedPreferencesUtil {

    //保存登录标记
    public static void setSharePreferenceFlag(Context context, String flag) {
        // The six login-related setter and getter pairs share the "SmartCenter" file, so their
        // keys flag, stuNumber, strName, strCode, strSchoolName and strLogoUrl must stay distinct.
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("flag", flag);
        editor.commit();
    }

    //取得登录标记
    public static String getSharePreferenceFlag(Context context) {
        // context.MODE_PRIVATE reaches the static constant through an instance; it is the same
        // value as the Context.MODE_PRIVATE used by the setters.
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", context.MODE_PRIVATE);
        // A flag never stored reads as "", so callers cannot tell a missing flag from one saved as
        // "".
        String flag = preferences.getString("flag", "");

        return flag;
    }

    //保存学号
    public static void setSharePreferenceStuNumber(Context context, String stuNumber) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("stuNumber", stuNumber);
        editor.commit();
    }

    //取得学号
    public static String getSharePreferenceStuNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", context.MODE_PRIVATE);
        String stuNumber = preferences.getString("stuNumber", "");

        return stuNumber;
    }

    //保存姓名
    public static void setSharePreferenceName(Context context, String strName) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("strName", strName);
        editor.commit();
    }

    //取得姓名
    public static String getSharePreferenceName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", context.MODE_PRIVATE);
        String strName = preferences.getString("strName", "");

        return strName;
    }

    //保存学校编码
    public static void setSharePreferenceSchoolCode(Context context, String strCode) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("strCode", strCode);
        editor.commit();
    }

    //取得学校编码
    public static String getSharePreferenceSchoolCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", context.MODE_PRIVATE);
        String strCode = preferences.getString("strCode", "");

        return strCode;
    }

    //保存学校名称
    public static void setSharePreferenceSchoolName(Context context, String strSchoolName) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("strSchoolName", strSchoolName);
        editor.commit();
    }

    //取得学校名称
    public static String getSharePreferenceSchoolName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", context.MODE_PRIVATE);
        String strSchoolName = preferences.getString("strSchoolName", "");

        return strSchoolName;
    }

    //保存学校logo
    public static void setSharePreferenceSchoolLogo(Context context, String strLogoUrl) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("strLogoUrl", strLogoUrl);
        editor.commit();
    }

    //取得学校logo
    public static String getSharePreferenceSchoolLogo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SmartCenter", context.MODE_PRIVATE);
        String strLogoUrl = preferences.getString("strLogoUrl", "");


        return strLogoUrl;
    }

    //保存app版本信息
    public static void setSharePreferenceVerSionInfo(Context context, String strVersionInfo) {
        // Version info lives in its own "VerSionInfo" file, separate from the login data in
        // "SmartCenter".
        SharedPreferences preferences = context.getSharedPreferences("VerSionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("strVersionInfo", strVersionInfo);
        editor.commit();
    }

    //取得app版本信息
    public static String getSharePreferenceVerSionInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("VerSionInfo", context.MODE_PRIVATE);
        String strVersionInfo = preferences.getString("strVersionInfo", "");

        return strVersionInfo;
    }

    /**
     * 保存选中城市信息
     *
     * @param city
     * @param key
     */
    public static void setSharePreferenceCity(Context context, String city, String key) {
        // The city name is stored under key and its code under key + "code" in the same file, e.g.
        // key "home" uses "home" and "homecode"; a caller key ending in "code" can therefore
        // collide with another key's code entry.
        SharedPreferences preferences = context.getSharedPreferences("recruitFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, city);
        editor.commit();
    }

    /**
     * 保存选中城市code信息
     *
     * @param cityCode
     * @param key
     */
    public static void setSharePreferenceCityCode(Context context, String cityCode, String key) {
        SharedPreferences preferences = context.getSharedPreferences("recruitFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key + "code", cityCode);

        editor.commit();
    }

    /**
     * 取得选中城市code信息
     *
     * @param key
     */
    public static String getSharePreferenceCityCode(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("recruitFragment", context.MODE_PRIVATE);
        // Must be read with the same key given to setSharePreferenceCityCode; the "code" suffix is
        // added here, not by the caller.
        String strCityCode = preferences.getString(key + "code", "");

        return strCityCode;
    }


    /**
     * 取得选中城市信息
     *
     * @param key
     */
    public static String getSharePreferenceCity(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("recruitFragment", context.MODE_PRIVATE);
        String strCity = preferences.getString(key, "");

        return strCity;
    }

    /**
     * tag names the preference file and key the entry, so these two reach any file; e.g. key
     * "flag" with tag "SmartCenter" is the same entry that setSharePreferenceFlag writes.
     */
    public static void setSharePreference(Context context, String key, String value, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static String getSharePreference(Context context, String key, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(tag, context.MODE_PRIVATE);
        String value = preferences.getString(key, "");

        return value;
    }

    /**
     * linkedlist 转 String
     *
     * @param sceneList
     * @return
     * @throws IOException
     */
    public static String SceneList2String(LinkedList<String> sceneList) throws IOException {
        //实例化一个ByteArrayOutputStream对象，用来装载字节数据。
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        //然后用ObjectOutputStream包装ByteArrayOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);

        //writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        objectOutputStream.writeObject(sceneList);

        //最后，用Base64.encode将字节数据转换成Base64编码保存在String中
        String SceneListString = new String(Base64.encode(
                byteArrayOutputStream.toByteArray(), Base64.DEFAULT));

        //关闭objectOutputStream
        objectOutputStream.close();
        // The returned text is Base64 with the DEFAULT flag, which wraps long output across lines,
        // and it holds a Java-serialized LinkedList meant to be read back by String2SceneList.
        return SceneListString;
    }

    /**
     * String 转 linkedlist
     *
     * @param SceneListString
     * @return
     * @throws java.io.StreamCorruptedException
     * @throws java.io.IOException
     * @throws ClassNotFoundException
     */
    public static LinkedList<String> String2SceneList(String SceneListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
        //With the help of the decode method in the Base64 class,
        // decode the class attribute data in String format into a byte array
        // and encapsulate it into a ByteArrayInputStream.
        byte[] mobileBytes = Base64.decode(SceneListString.getBytes(),
                Base64.DEFAULT);
        // Decoding uses the same DEFAULT flag as the encoder; text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);

        //Then encapsulate the ByteArrayInputStream
        // into an ObjectInputStream,
        // so we can easily manipulate the object
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        // The cast is unchecked: a serialized object that is not a LinkedList throws
        // ClassCastException here, while a LinkedList of another element type passes and fails
        // only when its elements are used as strings.
        LinkedList<String> SceneList = (LinkedList<String>) objectInputStream
                .readObject();

        //关闭objectInputStream
        objectInputStream.close();
        // Round trip example: ["a","b"] passed through SceneList2String and then this method comes
        // back as an equal list in the same order.
        return SceneList;

    }
}
