// Stand-in for UMeng's UmengUpdateAgent: the update server is out of reach, so it counts and logs the update checks asked for.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static int forceUpdates;

    public static synchronized void forceUpdate(Context context) {
        forceUpdates++;
        Log.i("UmengUpdateAgent", "update check requested by " + (context == null ? null : context.getClass().getSimpleName()));
    }

    /** How many times forceUpdate was called. */
    public static synchronized int getForceUpdateCount() {
        return forceUpdates;
    }
}
