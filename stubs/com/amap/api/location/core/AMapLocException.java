// Stand-in for AMap's AMapLocException: the error state of a location fix (code 0 = no error).
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    public int getErrorCode() {
        return 0;
    }
}
