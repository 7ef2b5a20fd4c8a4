// Stand-in for UMeng Analytics' AnalyticsConfig: the analytics server is out of reach, so there is nothing to encrypt.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enable) {
    }
}
