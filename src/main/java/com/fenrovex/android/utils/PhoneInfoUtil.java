/*
 * Collects device facts, namely location, NFC state, network type and IMEI, into one result map.
 * The map constructor runs each check whose key is present, handing it that key's value as
 * argument; each check returns its answer and also stores it under its own result key. Location
 * works differently: getLocationInfo only builds a Location, startLoc and stopLoc drive it, and
 * the result is read from Location's static fields, not from the map. startLoc and stopLoc need
 * getLocationInfo to have run first.
 */
package com.fenrovex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;

import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.LocationClient;
import com.fenrovex.android.constants.COMMConstants;

import java.util.HashMap;

/**
 * 
 * @Description: 
 * 主要实现四大功能:获取地理坐标、判断是否支持NFC、判断网络连接状况、获取手机IMEI码
 *
 */
public class PhoneInfoUtil {

	/**
	 * Each check overwrites its own key, so the map holds the latest answer per check.
	 */
	private HashMap<String, Object> resultMap = new HashMap<String, Object>();
	
	/**
	 * Null until getLocationInfo runs.
	 */
	Location  location;
	
	public LocationClient mLocClient;
	
	/**
	 * Each key present both requests an action and supplies its argument; results go into resultMap
	 * under the matching result keys.
	 */
	public PhoneInfoUtil(HashMap<String, Object> paMap){
			// The Baidu client sits under PARAM_KEY_LOCATION; the AMap manager is read from its
			// own key and is null when that key is absent, which Location accepts.
			if(paMap.containsKey(COMMConstants.PARAM_KEY_LOCATION)){
				getLocationInfo((LocationClient)paMap.get(COMMConstants.PARAM_KEY_LOCATION),(LocationManagerProxy)paMap.get(COMMConstants.PARAM_KEY_GAODE_LOCATION));
			}
			if(paMap.containsKey(COMMConstants.PARAM_KEY_JUDGENFC)){
				judgeNFC((Context)paMap.get(COMMConstants.PARAM_KEY_JUDGENFC));
			}
			if(paMap.containsKey(COMMConstants.PARAM_KEY_NETCONNECT)){
				checkConnected((Context)paMap.get(COMMConstants.PARAM_KEY_NETCONNECT));
			}
			if(paMap.containsKey(COMMConstants.PARAM_KEY_IMEI)){
				getIMEICode((Context)paMap.get(COMMConstants.PARAM_KEY_IMEI));
			}
	} 
	
	/**
	 * Leaves the result map empty; the checks can then be called one at a time.
	 */
	public PhoneInfoUtil(){
		
	}
	
	
	/**
	 * 
	 * @Description: 获取手机IMEI码，并将设备码存入map中
	 * @param context 上下文
	 * @return  imei码 
	 */
	public String getIMEICode(Context context){
	   // getDeviceId needs the READ_PHONE_STATE permission; the value, passed through
	   // StringUtil.nvl, is both stored and returned.
	   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	   String  imeiCode = StringUtil.nvl(tm.getDeviceId());
	   resultMap.put(COMMConstants.PARAM_KEY_RIMEI, imeiCode);
	   return imeiCode;
	}
	
	/**
	 * 
	 * @Description: 检测是否连接网络，如果连接将网络类型返回
	 * @param context 上下文
	 * @return 网络连接类型，如果没有连接网络返回NET_NOT_OPEN
	 */
	public  String  checkConnected(Context context) {
		// Stays not-open unless an active network is both connected and available.
		String alertInfo = COMMConstants.NET_NOT_OPEN;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			if (cm != null){
				NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
				if (netInfo != null&&netInfo.isConnected()&&netInfo.isAvailable()) {
					// Any type other than Wi-Fi, e.g. mobile, ethernet or Bluetooth, is reported
					// as NET_MOBILE.
					if(netInfo.getType() ==ConnectivityManager.TYPE_WIFI ){
						alertInfo =  COMMConstants.NET_WIFI;
						resultMap.put(COMMConstants.PARAM_KEY_RNETCONNECT, COMMConstants.NET_WIFI);
						return alertInfo;
					}
					else{//其他类型视为移动网络连接
						alertInfo = COMMConstants.NET_MOBILE;
						resultMap.put(COMMConstants.PARAM_KEY_RNETCONNECT, COMMConstants.NET_MOBILE);
						return alertInfo;
					}
				}
			}  
		}catch(Exception e){
			// An exception while querying reports not-open instead of propagating.
			resultMap.put(COMMConstants.PARAM_KEY_RNETCONNECT, COMMConstants.NET_NOT_OPEN);
			return alertInfo;
		}
		resultMap.put(COMMConstants.PARAM_KEY_RNETCONNECT, COMMConstants.NET_NOT_OPEN);
		return alertInfo;
	 }  
	
	
	/**
	 * 
	 * @Description: 判断手机是否支持NFC,将支持信息存入map中
	 * @param context
	 * @return
	 */
	public String judgeNFC(Context context){
			String judgeNFC = COMMConstants.NFC_NOT_EXIST;
			// getDefaultAdapter returns null on devices without NFC hardware.
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(context);
			if (mAdapter ==null) {//手机不支持NFC
				resultMap.put(COMMConstants.PARAM_KEY_RJUDGENFC, COMMConstants.NFC_NOT_EXIST);
				return judgeNFC;
			}
			else if(!mAdapter.isEnabled()){//手机没有开启NFC
				judgeNFC = COMMConstants.NFC_NOT_OPENED;
				resultMap.put(COMMConstants.PARAM_KEY_RJUDGENFC, COMMConstants.NFC_NOT_OPENED);
				return judgeNFC;
			}
			judgeNFC = COMMConstants.NFC_OPENED;
			resultMap.put(COMMConstants.PARAM_KEY_RJUDGENFC, COMMConstants.NFC_OPENED);
			return judgeNFC;
	}
	
	/**
	 * 
	 * @Description: 获取地理坐标信息
	 * @param locationClient 百度地图客户端
	 * @param gaodeLocation 高德地图客户端
	 */
	public void getLocationInfo(LocationClient locationClient,LocationManagerProxy gaodeLocation){
		location = new Location(locationClient,gaodeLocation);
	}
	
	/**
	 * 
	 * @Description: 开启定位的监听
	 */
	public void startLoc(){
		// Throws NullPointerException if getLocationInfo has not run.
		location.startListener();
	}
	
	/**
	 * 
	 * @Description: 结束定位的监听
	 */
	public void stopLoc(){
		location.stopListener();
	}
	
	public HashMap<String, Object> getResultMap() {
		return resultMap;
	}

	/**
	 * Later checks write into the given map instead of the old one.
	 */
	public void setResultMap(HashMap<String, Object> resultMap) {
		this.resultMap = resultMap;
	}
	
}
