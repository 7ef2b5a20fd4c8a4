// Stand-in for UMeng Analytics' AnalyticsConfig: keeps the encryption setting.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static volatile boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }

    public static boolean isEncryptEnabled() {
        return encrypt;
    }
}
