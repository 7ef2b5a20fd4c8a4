// Stand-in for UMeng's UmengUpdateAgent: the update server is out of reach, so it logs the update checks asked for.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void forceUpdate(Context context) {
        Log.i("UmengUpdateAgent", "update check requested by " + (context == null ? null : context.getClass().getSimpleName()));
    }
}
