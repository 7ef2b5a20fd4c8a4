// Stand-in for UMeng Analytics' MobclickAgent: the analytics server is out of reach, so it logs the events, pages and
// sessions it is told about, and warns of a page ended that was not started.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static final List<String> openPages = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "event " + eventId + (map == null ? "" : " " + map));
    }

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
        Log.i(TAG, "page start " + page);
    }

    public static synchronized void onPageEnd(String page) {
        if (!openPages.remove(page)) {
            Log.w(TAG, "page end without start: " + page);
            return;
        }
        Log.i(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void openActivityDurationTrack(boolean open) {
        Log.i(TAG, "activity duration track " + open);
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "online config update requested");
    }
}
