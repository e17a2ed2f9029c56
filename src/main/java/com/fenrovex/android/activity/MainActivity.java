/*
 * Drives the home screen. onCreate builds a PhoneInfoUtil from both location clients and the
 * context, reads the IMEI from its result map, registers a connectivity receiver, and calls
 * checkAuthority when the network is up. On each connectivity change the receiver stops location
 * when offline; when online it starts location until a city code exists and posts the IMEI until
 * the server accepts it. Once both are done it unregisters itself. Each tile handler stores a page
 * code in nextActivityName and calls doPostExecute, which records the visit and opens the matching
 * page. Back needs two presses within two seconds to exit.
 */
package com.fenrovex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.LocationClient;
import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.core.BaseActivity;
import com.fenrovex.android.core.Global;
import com.fenrovex.android.dto.PhoneInfoDto;
import com.fenrovex.android.dto.WebViewDto;
import com.fenrovex.android.utils.ApplicationEx;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.Location;
import com.fenrovex.android.utils.PhoneInfoUtil;
import com.fenrovex.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity {
	private String imeiCode;
	private boolean hasTask = false;
	private  boolean isExit = false;
	/**
	 * Shared by onCreate, the receiver and onDestroy; each checks it for null before use.
	 */
	PhoneInfoUtil phoneInfo = null;
	Timer tExit = new Timer();
	
	/**
	 * Written by the click handlers and read by doPostExecute; an empty value makes doPostExecute
	 * do nothing.
	 */
	private String nextActivityName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppBaseTheme);
		super.setLayoutId(R.layout.main_h);
		super.onCreate(savedInstanceState);
		
		// 初始化百度Location
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both location clients and the application context go in under their COMMConstants keys;
		// the IMEI comes back from the result map under PARAM_KEY_RIMEI.
		map.put(COMMConstants.PARAM_KEY_LOCATION, new LocationClient(this));
		map.put(COMMConstants.PARAM_KEY_GAODE_LOCATION, LocationManagerProxy.getInstance(this));
		// 获取IMEI码
		map.put(COMMConstants.PARAM_KEY_IMEI, getApplicationContext());
		phoneInfo = new PhoneInfoUtil(map);
		HashMap<String, Object> result = phoneInfo.getResultMap();
		// A null result leaves imeiCode null, and that null is what later gets posted and passed
		// on to the NFC page.
		if (null != result) {
			// IMEI码
			imeiCode = (String) result.get(COMMConstants.PARAM_KEY_RIMEI);
		}
		
		 // 接收网络情报监听器(Network)
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered later either by the receiver itself or by onDestroy, never both, because
		// the receiver nulls mReceiver.
		registerReceiver(mReceiver, mFilter);
		
		// 检查网络
		if (checkNet()) {
			// Runs only when the network is up at creation; nothing in this class calls it again
			// when the network returns later.
			checkAuthority(1);
		}		
	}

	// 判断IMEI是否已经发送到服务器端
	private void isInsertedImeiCode() {
		// The post runs off the UI thread. Global.isInsertedImeiCode is set only on a "0" reply,
		// so a failed post is retried on the next connectivity change.
		new Thread(new Runnable() {				
			@Override
			public void run() {
				List<BasicNameValuePair> nameValue = new ArrayList<BasicNameValuePair>();
				nameValue.add(new BasicNameValuePair("imeiCode", imeiCode));
				nameValue.add(new BasicNameValuePair("method", "insertImei"));
				try {
					String resultFlag = DataSyncUtil.getWebPageByPost("http://203.0.113.10/ws/visitCountServlet.do", nameValue, true, 5000);
					if (StringUtil.isEqual(resultFlag, "0")) {
						Global.isInsertedImeiCode = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	/**
	 * 接收网络状态情报监听器
	 */
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			    if (StringUtil.isNotEmpty(Location.cityCode) && Global.isInsertedImeiCode && mReceiver != null){
			    	MainActivity.this.unregisterReceiver(mReceiver);
			    	// already unregistered, so onDestroy must not unregister it again
			    	mReceiver = null;
			    } else if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			    	HashMap<String, Object> map = new HashMap<String, Object>();
			    	map.put(COMMConstants.PARAM_KEY_NETCONNECT, MainActivity.this.getApplicationContext());
			    	PhoneInfoUtil info = new PhoneInfoUtil(map);
			    	HashMap<String, Object> phoneResult = info.getResultMap();
			    	// Starts as NET_NOT_OPEN, so a null result map is handled as having no
			    	// network.
			    	String connect = COMMConstants.NET_NOT_OPEN;
			    	if (null != phoneResult) {
			    		connect = (String) phoneResult.get(COMMConstants.PARAM_KEY_RNETCONNECT);  
			    	}
			    	
			    	// has no network
			    	if (COMMConstants.NET_NOT_OPEN.equals(connect)) {
			    		if (null != phoneInfo) {
			    			  // Location is stopped whenever connectivity drops, and started again
			    			  // below once it returns.
			    			  phoneInfo.stopLoc();
			    		}			    		
			    	} 
			    	// has network
			    	else {
			    		// record LocationCode
			    		if (null != phoneInfo && StringUtil.isEmpty(Location.cityCode)) {
			    			phoneInfo.startLoc();
			    		}
			    		// check if IMEI has been inserted.
			    		if (!Global.isInsertedImeiCode) {
				    		// send imeiCode to server
			    			isInsertedImeiCode();
			    		}
			    	}
				}
			}
	};
	
	@Override
	public void onDestroy(){
	   super.onDestroy();
	   // Stops the back-press timer thread along with the screen.
	   tExit.cancel();
	   if(mReceiver != null){
	    MainActivity.this.unregisterReceiver(mReceiver);
	   }
	   if(phoneInfo != null){
		    phoneInfo.stopLoc();
	   }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		isExit = false;
		hasTask = false;
	}
 
	@Override  
    public void onBackPressed() {  
 	    if(!isExit) {  
 	        isExit = true;  
	        Toast.makeText(this, R.string.exit_txt, Toast.LENGTH_LONG).show();  
	        if(!hasTask) {  
	            // Same two-second double-press exit as on the license screen.
	            tExit.schedule(new TimerTask() {  
		            @Override  
		            public void run() {  
		                isExit = false;
		                hasTask = false;  
		            }  
	            }, 2000);  
	        }  
 	    } else {  		
 	    	ApplicationEx.getInstance().exit();
 	    }  
    }
	
	/**
	 * Unlike the other tiles, the NFC page opens without a network check.
	 */
	public void calcChkClick(View view) {	
		this.nextActivityName = COMMConstants.PAGE_CODE_NFC;
		doPostExecute();
	}
	
	public void calcAnnounceClick(View view) {
		// check network
		if (!checkNet()) {
			Toast.makeText(MainActivity.this,
					R.string.NFC_START_NET_OPEN, Toast.LENGTH_LONG).show();
		} else{
			this.nextActivityName = COMMConstants.PAGE_CODE_CANON_ANNOUNCE;
			doPostExecute();
		}
	}
	
	public void calcRepairClick(View view) {
		// check network
		if (!checkNet()) {
			Toast.makeText(MainActivity.this,
					R.string.NFC_START_NET_OPEN, Toast.LENGTH_LONG).show();
		} else{
			this.nextActivityName = COMMConstants.PAGE_CODE_CANON_REPAIR;
			doPostExecute();
		}
	}
	
	public void calcShopClick(View view) {
		// check network
		if (!checkNet()) {
			Toast.makeText(MainActivity.this,
					R.string.NFC_START_NET_OPEN, Toast.LENGTH_LONG).show();
		} else{
			this.nextActivityName = COMMConstants.PAGE_CODE_CANON_SHOP;
			doPostExecute();
		}
	}
	
	public void calcContactUsClick(View view) {
		// check network
		if (!checkNet()) {
			Toast.makeText(MainActivity.this,
					R.string.NFC_START_NET_OPEN, Toast.LENGTH_LONG).show();
		} else{
			this.nextActivityName = COMMConstants.PAGE_CODE_CANON_CONTACT;
			doPostExecute();
		}
	}
	
	@Override
	// next acitvity
	protected void doPostExecute() {
		// Each branch records the visit before opening the page, so a visit is recorded even if
		// the navigation that follows fails.
		if (StringUtil.isNotEmpty(this.nextActivityName)) {
			// navigate to NFC check page
			if (this.nextActivityName.equals(COMMConstants.PAGE_CODE_NFC)) {	
				PhoneInfoDto dto = new PhoneInfoDto();
				dto.setImeiCode(imeiCode);
				recordPageVisit(COMMConstants.PAGE_CODE_NFC);
				// The NFC page receives the IMEI inside a PhoneInfoDto bundle.
				dropToNextController(COMMConstants.TARGETACTIVITY_NFC_START,COMMConstants.BUNDLE_NFCSTART, dto);
			} else if (this.nextActivityName.equals(COMMConstants.PAGE_CODE_CANON_ANNOUNCE)) {	
				WebViewDto mainDto = new WebViewDto();
				mainDto.setWebViewURI(COMMConstants.CANON_ANNOUNCE_URI);
				recordPageVisit(COMMConstants.PAGE_CODE_CANON_ANNOUNCE);
				dropToNextController(COMMConstants.TARGETACTIVITY_URL_NOTICE,COMMConstants.BUNDLE_WEBVIEW, mainDto);
			} else if (this.nextActivityName.equals(COMMConstants.PAGE_CODE_CANON_REPAIR)) {	
				WebViewDto mainDto = new WebViewDto();
				mainDto.setWebViewURI(COMMConstants.CANON_REPAIR_URI);
				recordPageVisit(COMMConstants.PAGE_CODE_CANON_REPAIR);
				dropToNextController(COMMConstants.TARGETACTIVITY_URL_NOTICE,COMMConstants.BUNDLE_WEBVIEW, mainDto);
			} else if (this.nextActivityName.equals(COMMConstants.PAGE_CODE_CANON_SHOP)) {	
				// The shop page opens with ACTION_VIEW in an outside app, not in the in-app web
				// view used by the announcement, repair and contact pages.
				Uri canonShopUri =Uri.parse(COMMConstants.CANON_0101SHOP_URI);
				Intent returnIt = new Intent(Intent.ACTION_VIEW, canonShopUri);
				recordPageVisit(COMMConstants.PAGE_CODE_CANON_SHOP);
				startActivity(returnIt);
			} else if (this.nextActivityName.equals(COMMConstants.PAGE_CODE_CANON_CONTACT)) {	
				WebViewDto mainDto = new WebViewDto();
				mainDto.setWebViewURI(COMMConstants.CANON_CONTACT_URI);
				recordPageVisit(COMMConstants.PAGE_CODE_CANON_CONTACT);
				dropToNextController(COMMConstants.TARGETACTIVITY_URL_NOTICE, COMMConstants.BUNDLE_WEBVIEW, mainDto);
			} 
		} 
	}
}
