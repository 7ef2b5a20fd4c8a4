// Stand-in for JPush's JPushInterface: the push service is out of reach; it keeps the tags it was given.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    private static Set<String> tags;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        if (debugMode) Log.d(TAG, "init");
    }

    /** Null tags leave the current tags as they are; an empty set clears the tags. Answers with code 0. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        Set<String> given = newTags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        synchronized (JPushInterface.class) {
            if (given != null) tags = given;
        }
        if (debugMode) Log.d(TAG, "alias " + newAlias + " tags " + given);
        if (callback != null) callback.gotResult(0, newAlias, given);
    }

    /** The last tags set (unmodifiable), or null. */
    public static synchronized Set<String> getTags() {
        return tags;
    }
}
