/*
 * Gets the device's province, city, district and address from two location services, Baidu and
 * AMap, running both at once and keeping the first result that has a city name. startListener
 * clears the stored city and starts both services. On a usable fix each listener passes the fields
 * to logMsg, which stops both services and writes the static fields. Because those fields are
 * static, every instance and any reader share one last result, and a non-empty cityName makes
 * later callbacks just stop the services.
 */
package com.fenrovex.android.utils;

import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenrovex.android.constants.COMMConstants;

/**
 * 
 * @Description: 获取地理位置信息的类
 *
 */
public class Location {

	public static String TAG = "Canon";
	
	/**
	 * Static, so one value is shared by all instances; filled only by logMsg.
	 */
	public static String provinceName = "";//定位获取的省
	
	public static String  cityName ="";//定位获取的市
	
	public static String cityCode = "";
	
	public static String districtName = "";
	
	public static String addrStr = "";
	
	public LocationClient mLocationClient = null;  //百度定位
	public MyLocationListenner myListener = new MyLocationListenner();
	public MyAMapLocationListenner myAmapListener = new MyAMapLocationListenner();
	
	private LocationManagerProxy myAMapLocManager = null; //高德定位
	
	
	/**
	 * locationClient must not be null, since the Baidu listener is registered on it at once; a
	 * null AMap manager leaves only Baidu running.
	 */
	public Location(LocationClient locationClient,LocationManagerProxy mAMapLocManager){
			this.mLocationClient = locationClient;
			mLocationClient.registerLocationListener(myListener);
			this.myAMapLocManager = mAMapLocManager;
	}
	
	
	public void startListener(){
		Log.i("===========", "startListener");
		// Clearing cityName lets the listeners accept a new fix; the other fields keep their
		// previous values until one arrives.
		cityName = "";
		if (mLocationClient != null) {
			setLocationOption();
			mLocationClient.start();
		}
		
		if(myAMapLocManager != null){
			// With GPS off, AMap uses the "lbs" network provider and asks for updates every 60000
			// ms or after 15 metres of movement.
			myAMapLocManager.setGpsEnable(false);
			myAMapLocManager.requestLocationData(
					"lbs", 60 * 1000, 15, myAmapListener);
		}
	}
	
	/**
	 * Runs from logMsg and from each listener once a city is known, so it may be called many
	 * times; each call just stops Baidu and removes the AMap listener.
	 */
	public void stopListener() {
		Log.i("===========", "stopListener");
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		
		if (myAMapLocManager != null) {
			myAMapLocManager.removeUpdates(myAmapListener);
		}

	}

	/**
	 * 
	 * @Description: 保存定位信息
	 * @param addrStr 位置
	 */
	private void logMsg(String provinceName,String cityCode,String cityName,String districtName,String addrStr) {
		try {
			// Only a fix with a city name counts; an empty one leaves the fields and services
			// untouched so a later callback can try again.
			if(StringUtil.isNotEmpty(cityName)){
				stopListener();//定位成功后就直接停止定位
				// A fix with no province stores the city in its place, e.g. province "" and city
				// "X" give "X" for both.
				Location.provinceName = StringUtil.isEmpty(provinceName)?cityName:provinceName;
				Location.cityName = cityName;
				Location.districtName = districtName;
				Location.addrStr = addrStr;
				Location.cityCode = cityCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType(COMMConstants.BAIDU_COORTYPE);// 设置返回结果的坐标类型
		// Because the span repeats, Baidu keeps calling back every second until logMsg stops the
		// client.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		// Needed because logMsg stores the province, city, district and address from the result.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
	}

	/**
	 * 
	 * @Description: 实现了百度定位的监听器功能
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A stored city means this or the other service already won, so this callback only
			// stops both services.
			if(StringUtil.isNotEmpty(cityName)){
				stopListener();
			}
			else if(location != null  ){
				StringBuffer sb = new StringBuffer(256);
				// Only network-based fixes are used; any other location type is ignored and the
				// next callback is awaited.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					Log.i("===========", "百度定位成功");
					   sb.append("\n省：");//省
					   sb.append(location.getProvince());
					   sb.append("\n市：");//市
					   sb.append(location.getCity());
					   sb.append("\n区/县：");
					   sb.append(location.getDistrict());
					   sb.append("\naddr : ");//具体地址信息
					   sb.append(location.getAddrStr());
					logMsg(location.getProvince(),location.getCityCode(),location.getCity(),location.getDistrict(),location.getAddrStr());
					Log.i(TAG, sb.toString());
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			

		}
	} 

	
	/**
	 * 
	 * @Description: 高德定位监听功能
	 *
	 */
	public class MyAMapLocationListenner  implements AMapLocationListener{
	            
		@Override  
		public void onLocationChanged(AMapLocation location) {
			if(StringUtil.isNotEmpty(cityName)){
				stopListener();
			}
			else{
				 // Error code 0 means AMap reported no error; a null location or any other code is
				 // skipped.
				 if(location != null  && location.getAMapException().getErrorCode() == 0 ){
					 Log.i("===========", "高德定位成功");
					    Double geoLat = location.getLatitude();
						Double geoLng = location.getLongitude();
						String cityCode = "";
						String desc = "";
						// City code and description are read from the extras bundle; with no
						// bundle both stay empty strings.
						Bundle locBundle = location.getExtras();
						if (locBundle != null) {
							cityCode = locBundle.getString("citycode");
							desc = locBundle.getString("desc");
						}
						String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
								+ "\n精    度    :" + location.getAccuracy() +"米"
								+ "\n定位方式:" + location.getProvider() + "\n定位时间:"
								+ "\n城市编码:" + cityCode + "\n位置描述:"
								+ desc+ "\n省:" + location.getProvince()
								+ "\n市：" + location.getCity() + "\n区(县)："
								+ location.getDistrict() + "\n城市编码："
								+ location.getCityCode() + "\n区域编码："
								+ location.getAdCode());
						Log.i(TAG, str);
						 // The description is stored as the address, while the city code passed on
						 // comes from getCityCode, not from the bundle.
						 logMsg(location.getProvince(),location.getCityCode(),location.getCity(),location.getDistrict(), desc);
			        }
			}
	        
		}
		
		/**
		 * These callbacks are required by the interface and do nothing.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onLocationChanged(android.location.Location location) {}
	}
}
