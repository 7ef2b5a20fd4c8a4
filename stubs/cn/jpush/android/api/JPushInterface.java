// Stand-in for JPush's JPushInterface: the push service is out of reach; it keeps the settings, the alias and the tags it was given.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;
    private static Set<String> tags;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        initialized = true;
        if (debugMode) Log.d(TAG, "init");
    }

    /** A null alias or null tags leave the current value as it is; an empty set clears the tags. Answers with code 0. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        Set<String> given = newTags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        synchronized (JPushInterface.class) {
            if (newAlias != null) alias = newAlias;
            if (given != null) tags = given;
        }
        if (debugMode) Log.d(TAG, "alias " + newAlias + " tags " + given);
        if (callback != null) callback.gotResult(0, newAlias, given);
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** The last alias set, or null. */
    public static synchronized String getAlias() {
        return alias;
    }

    /** The last tags set (unmodifiable), or null. */
    public static synchronized Set<String> getTags() {
        return tags;
    }
}
