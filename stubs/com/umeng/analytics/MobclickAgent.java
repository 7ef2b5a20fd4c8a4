// Stand-in for UMeng Analytics' MobclickAgent: keeps the events, pages and sessions it is told about in memory and logs them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** One counted event: its id and its attributes (empty when none were given). */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = Collections.unmodifiableMap(attributes);
        }

        @Override
        public String toString() {
            return attributes.isEmpty() ? id : id + " " + attributes;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static final List<String> openPages = new ArrayList<>();
    private static final List<String> pageViews = new ArrayList<>();
    private static int sessions;
    private static boolean inSession;
    private static boolean activityDurationTrack = true;
    private static boolean onlineConfigRequested;

    public static synchronized void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        Event e = new Event(eventId, map == null ? new HashMap<String, String>() : new HashMap<>(map));
        events.add(e);
        Log.i(TAG, "event " + e);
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
        pageViews.add(page);
        Log.i(TAG, "page end " + page);
    }

    public static synchronized void onResume(Context context) {
        if (!inSession) {
            inSession = true;
            sessions++;
        }
        Log.i(TAG, "resume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static synchronized void onPause(Context context) {
        inSession = false;
        Log.i(TAG, "pause " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static synchronized void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static synchronized void updateOnlineConfig(Context context) {
        onlineConfigRequested = true;
        Log.i(TAG, "online config update requested");
    }

    /** Events counted so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    /** Pages whose onPageStart was matched by an onPageEnd, in the order they ended. */
    public static synchronized List<String> getPageViews() {
        return new ArrayList<>(pageViews);
    }

    /** Pages started and not ended yet. */
    public static synchronized List<String> getOpenPages() {
        return new ArrayList<>(openPages);
    }

    public static synchronized int getSessionCount() {
        return sessions;
    }

    public static synchronized boolean isInSession() {
        return inSession;
    }

    public static synchronized boolean isActivityDurationTrackOpen() {
        return activityDurationTrack;
    }

    public static synchronized boolean isOnlineConfigRequested() {
        return onlineConfigRequested;
    }

    /** Forgets everything recorded. */
    public static synchronized void clear() {
        events.clear();
        openPages.clear();
        pageViews.clear();
        sessions = 0;
        inSession = false;
        activityDurationTrack = true;
        onlineConfigRequested = false;
    }
}
