/*
 * Lazily built singleton that gives access to the phone's device ID and runs bounded network
 * location requests through the AMap location SDK. getLocation registers a listener and also
 * queues a stop message twelve seconds later on a Handler. Each result goes to the optional
 * callback with a state flag. A successful fix is also stored in aMapLocation and logged through a
 * Handler message. getCity and getAdCode read the last stored fix, so they return fallbacks until
 * a successful result arrives.
 */
package com.lanlevio.mobile.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lanlevio.zskd.activity.ApplicationController;

public class DeviceUtil {
	static final String TAG = "DeviceUtil";
	public static DeviceUtil util = null;
	static TelephonyManager mTM = null;
	static Context mContext = null;
	/**
	 * Created in getLocation before the listener is registered, so the listener can always post to
	 * it.
	 */
	LocationHanler mHanlder = null;
	public static final int MSG_LOCATION_GOT = 1;
	public static final int MSG_lOCATION_STOP = 2;
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation         aMapLocation = null;
	
	AMapLocationListener amapLocationListener = new AMapLocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onLocationChanged(Location location) {
			
		}
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			// 0 means a fix with error code 0 arrived. 1 covers a null location or any non-zero
			// error code, and in that case the callback still receives the raw location.
			int nState = 0;
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				aMapLocation = location;
				Message msg = new Message();
				msg.what = DeviceUtil.MSG_LOCATION_GOT;
				// Logging the fix is done by onGotLocation on the handler's thread, not inside the
				// listener.
				mHanlder.sendMessage(msg);
			}else{
				nState = 1;
				Log.e("AmapErr","Location ERR:" + (location == null ? "null" : location.getAMapException().getErrorCode()));
			}
			// The callback is optional and receives both the success and the failure outcome.
			if (mLocationCallback != null) {
				mLocationCallback.onLocationChanged(nState, location);
			}
		}
	};
	
	public static DeviceUtil getInstance(){
		if (util == null) {
			util = new DeviceUtil();
			// Context and TelephonyManager are static and set only on first construction, so later
			// calls reuse them.
			mContext = ApplicationController.getInstance().getApplicationContext();
			mTM = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return util;
	}
	
	public TelephonyManager getTelMgr(){
		return mTM;
	}
	
	public String getDeviceId(){
		String deviceId = getTelMgr().getDeviceId();
		return deviceId;
	}
	
	/*
	 * Location
	 */
	public void getLocation(){
		if (mHanlder == null) {
			mHanlder = new LocationHanler();
		}
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		aMapLocManager.setGpsEnable(false);			
		// Asks for network ('lbs') updates with GPS turned off, using a 60*1000 interval and a 15
		// distance threshold.
		aMapLocManager.requestLocationData("lbs", 60*1000, 15, amapLocationListener);
		Message msg = new Message();
		msg.what = MSG_lOCATION_STOP;
		// After 12 s the handler calls stopLocation, which ends updates whether or not a fix came
		// in, so each getLocation is a time-limited attempt.
		mHanlder.sendMessageDelayed(msg, 12*1000);
	}
	
	public String getCity(){
		// Returned while no fix has been stored.
		String city = "无法定位";
		if (aMapLocation != null) {
			city = aMapLocation.getCity();
		}
		return city;
	}
	
	public String getAdCode(){
		String adCode = "";
		if (aMapLocation != null) {
			adCode = aMapLocation.getAdCode();
		}
		return adCode;
	}
	
	/**
	 * Only logs the details of the stored fix. It runs on the handler after MSG_LOCATION_GOT, by
	 * which point aMapLocation has been set.
	 */
	private void onGotLocation(){
		Double geoLat = aMapLocation.getLatitude();
		Double geoLng = aMapLocation.getLongitude();
		String cityCode = "";
		String desc = "";
		Bundle locBundle = aMapLocation.getExtras();
		if(locBundle != null){
			cityCode = locBundle.getString("citycode");
			desc = locBundle.getString("desc");
		}
		String locInfo = "定位成功:(" + geoLng + "," + geoLat + ")"
				 + "\n精    度    :" + aMapLocation.getAccuracy() + "米"
				 + "\n定位方式:" + aMapLocation.getProvider()
				 + "\n定位时间:" + aMapLocation.getTime()
				 + "\n城市编码:" + cityCode
				 + "\n位置描述:" + desc
				 + "\n省:" + aMapLocation.getProvince()
				 + "\n市:" + aMapLocation.getCity()
				 + "\n区(县):" + aMapLocation.getDistrict()
				 + "\n区域编码:" + aMapLocation.getAdCode();	
		Log.i(TAG, locInfo);
	}
	
	/**
	 * Unregisters the listener and releases the proxy. Nulling the field makes a repeated stop do
	 * nothing.
	 */
	private void stopLocation(){
		if(aMapLocManager != null){
			aMapLocManager.removeUpdates(amapLocationListener);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	LocationCallbackListener mLocationCallback = null;
	public void setLocationCallback(LocationCallbackListener callback){
		mLocationCallback = callback;
	}
	public interface LocationCallbackListener{
		void onLocationChanged(int nState, AMapLocation location);
	}
	
	/**
	 * Bound to the looper of the thread that first calls getLocation. It runs the success log and
	 * the timed stop one at a time.
	 */
	class LocationHanler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(msg.what){
			case MSG_LOCATION_GOT:
				onGotLocation();
				break;
			case MSG_lOCATION_STOP:
				stopLocation();
				break;
			default:
					
			}
			super.handleMessage(msg);
		}
	}
}
