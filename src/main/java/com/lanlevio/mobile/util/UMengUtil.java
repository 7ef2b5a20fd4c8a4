package com.lanlevio.mobile.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计工具类
 */
public class UMengUtil {

    /**
     * 统计数量
     * 
     * @param context
     * @param eventId
     */
    public static void statisticsCount(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 统计数据
     * 
     * @param context
     * @param eventId
     * @param map
     */
    public static void statisticsCountMap(Context context, String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
