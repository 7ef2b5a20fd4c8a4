// Stand-in for AMap's AMapLocation: an android Location with the address parts and error state of an AMap fix.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private String province, city, district, adCode;
    private final AMapLocException exception = new AMapLocException();

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getAdCode() { return adCode; }

    public AMapLocException getAMapException() { return exception; }
}
