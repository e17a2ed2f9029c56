/*
 * String constants shared across the app: server and authentication result codes,
 * authentication-mode and tag-type codes, fully qualified activity class names for navigation,
 * intent extra keys, page URIs and page codes, parameter keys, NFC and network status codes,
 * location settings and a barcode type name. The first groups are `static final`, but from
 * `TARGETACTIVITY_NFC_START` onward the fields are public static and not final, so any code can
 * reassign them at runtime and every later reader sees the new value. Several values repeat across
 * groups (`FORCEUPDATE` and `SYS_NORMAL` are both "0", `AUTH_SERVER_TOBAN` and `TAG_TYPE_TOBAN`
 * are both "10", `NFC_OPENED` and `NET_WIFI` are both "0"), so a code only has meaning within its
 * own group. The activity names are plain strings, so renaming or moving an activity class leaves
 * them stale without any compile error.
 */
package com.fenrovex.android.constants;

/**
 * 常量定义类
 */
public class COMMConstants {
	
	/**
	 * 非强制升级
	 */
	public static final String FORCEUPDATE_NOT = "1";
	
	/**
	 * 强制升级
	 */
	public static final String FORCEUPDATE = "0";
	
	/**
	 * 系统错误
	 */
	public static final String SYS_ERROR = "-1";
	
	/**
	 * 终端错误
	 */
	public static final String CLIENT_ERROR = "-2";
	
	/**
	 * 系统正常
	 */
	public static final String SYS_NORMAL = "0";
	
	/**
	 * 真
	 */
	public static final String AUTH_RESULT_TRUE = "1";
		
	/**
	 * 假
	 */
	public static final String AUTH_RESULT_FAKE = "2";
	
	/**
	 * 异常
	 */
	public static final String AUTH_RESULT_EXCEPTION = "3";
	
	/**
	 * 认证方式 - 刮刮乐
	 */
	public static final String AUTH_SERVER_TOBAN = "10";
	
	/**
	 * 认证方式 - 联网
	 */
	public static final String AUTH_SERVER_GW = "20";
	
	/**
	 * 认证方式 - 后台
	 */
	public static final String AUTH_SERVER_CITS = "30";
	
	/**
	 * 认证方式 - Verayo
	 */
	public static final String AUTH_SERVER_VERAYO = "60";
	
	
	/**
	 * 认证方式 - 半联网
	 */
	public static final String AUTH_SERVER_CITSANDGW = "40";
	
	
	/**
	 * tagType - 刮刮乐
	 */
	public static final String TAG_TYPE_TOBAN = "10";
	
	/**
	 * tagType - 其他
	 */
	public static final String TAG_TYPE_OTHER = "00";
	
	/**
	 * tagType - VERAYO
	 */
	public static final String TAG_TYPE_VERAYO = "60";
	
	/**
	 * tagType - NOT_PUF
	 */
	public static final String TAG_TYPE_NOTPUF = "20";
	
	/**
	 * 跳转页面类路径-手机实名制
	 */
	public static String TARGETACTIVITY_NFC_START = "com.fenrovex.android.activity.NfcStartActivity";
	
	/**
	 * 跳转页面类路径-电子商城
	 */
	public static String TARGETACTIVITY_URL_SHOP = "com.fenrovex.android.activity.ShopActivity";
	
	/**
	 * 跳转页面类路径-公告
	 */
	public static String TARGETACTIVITY_URL_NOTICE = "com.fenrovex.android.activity.WebViewActivity";
	
	/**
	 * 跳转页面类路径-首页
	 */
	public static String TARGETACTIVITY_URL_HOMEPAGE = "com.fenrovex.android.activity.MainActivity";
	
	/**
	 * 跳转页面类路径-证明
	 */
	public static String TARGETACTIVITY_URL_PROOF = "com.fenrovex.android.activity.ProofActivity";
	
	/**
	 * 跳转页面类路径-FAKE
	 */
	public static String TARGETACTIVITY_URL_FAKE = "com.fenrovex.android.activity.FakeActivity";
	
	/**
	 * 跳转页面类路径-SETTING
	 */
	public static String TARGETACTIVITY_URL_SETTING = "com.fenrovex.android.activity.SettingActivity";
	
	/**
	 * 跳转页面类路径-ABOUT
	 */
	public static String TARGETACTIVITY_URL_ABOUT = "com.fenrovex.android.activity.AboutActivity";
	
	/**
	 * 跳转页面类路径-FEEDBACK
	 */
	public static String TARGETACTIVITY_URL_FEEDBACK = "com.fenrovex.android.activity.FeedbackActivity";
	

	/**
	 * 跳转页面类路径-CAPTURE
	 */
	public static String TARGETACTIVITY_URL_CAPTURE = "com.fenrovex.android.activity.CaptureActivity";

	/**
	 * 返回激活页Bundle名
	 */
	public static String BUNDLE_MAIN = "PARAM_MIAN";
	
	/**
	 * 返回电子商城Bundle名
	 */
	public static String BUNDLE_SHOP = "PARAM_SHOP";
	
	/**
	 * 返回公告页Bundle名
	 */
	public static String BUNDLE_WEBVIEW = "PARAM_WEBVIEW";
	
	/**
	 * Intent extra key, like the other `BUNDLE_` constants; keys put into the same intent must
	 * have distinct values or one extra overwrites the other.
	 */
	public static String BUNDLE_HOMEPAGE = "PARAM_HOMEPAGE";
	
	/**
	 * 返回NFC
	 */
	public static String BUNDLE_NFCSTART = "PARAM_NFCSTART";
	
	/**
	 * 返回NFC鉴定错误
	 */
	public static String BUNDLE_NFCERROR = "PARAM_NFCERROR";
	
	/**
	 * 返回NFC证明页面
	 */
	public static String BUNDLE_NFCPROOF = "PARAM_NFCEPROOF";
	
	/**
	 * 返回NFC假页面
	 */
	public static String BUNDLE_NFCFAKE = "PARAM_NFCEFAKE";
	
	/**
	 * 商城URI
	 */
	public static String CANON_0101SHOP_URI = "http://www.shop.example/";
	
	/**
	 * 公告URI
	 */
	public static String CANON_ANNOUNCE_URI = "http://m.vendor.example/m/support/announce/index.html";
	
	/**
	 * 维修URI
	 */
	public static String CANON_REPAIR_URI = "http://m.vendor.example/m/support/repair/index.html";
	
	/**
	 * 联系我们URI
	 */
	public static String CANON_CONTACT_URI = "http://m.vendor.example/m/support/contact/index.html";
	
	/**
	 * 页面代码 - nfc实名制
	 */
	public static String PAGE_CODE_NFC = "nfcPage";
	
	/**
	 * 页面代码 - 公告
	 */
	public static String PAGE_CODE_CANON_ANNOUNCE = "announcePage";
	
	/**
	 * 页面代码 - 维修
	 */
	public static String PAGE_CODE_CANON_REPAIR = "repairPage";
	
	/**
	 * 页面代码 - 商城
	 */
	public static String PAGE_CODE_CANON_SHOP = "shopPage";
	
	/**
	 * 页面代码 - 联系我们
	 */
	public static String PAGE_CODE_CANON_CONTACT = "contact";
	
	/**
	 * 页面代码 - 识别二维码
	 */
	public static String PAGE_CODE_CAPTURE = "capture";
	
	/**
	 * KEY值:地理位置
	 */
	public static String PARAM_KEY_LOCATION = "paramKeyLocation";
	
	/**
	 * KEY值:高德地理位置
	 */
	public static String PARAM_KEY_GAODE_LOCATION = "paramKeyGaodeLocation";
	
	/**
	 * KEY值:地理位置Result
	 */
	public static String PARAM_KEY_RLOCATION = "paramKeyLocationResult";
	
	/**
	 * KEY值:IMEI
	 */
	public static String PARAM_KEY_IMEI = "paramKeyImei";
	
	/**
	 * KEY值:IMEI Result
	 */
	public static String PARAM_KEY_RIMEI = "paramKeyImeiResult";
	
	/**
	 * KEY值:NFC开启
	 */
	public static String PARAM_KEY_JUDGENFC = "paramKeyJudgeNFC";
	
	/**
	 * KEY值:NFC开启Result
	 */
	public static String PARAM_KEY_RJUDGENFC = "paramKeyJudgeNFCResult";
	
	/**
	 * KEY值:无线连接过
	 */
	public static String PARAM_KEY_NETCONNECT = "paramKeyNetConnect";
	
	/**
	 * KEY值:无线连接过Result
	 */
	public static String PARAM_KEY_RNETCONNECT = "paramKeyNetConnectResult";
	
	/**
	 * NFC：不存在（请确认是否存在 ）
	 */
	public static String NFC_NOT_EXIST = "-1";
	
	/**
	 * NFC：开启
	 */
	public static String NFC_OPENED = "0";
	
	/**
	 * NFC：未开启
	 */
	public static String NFC_NOT_OPENED = "-2";
	
	/**
	 * 无线网络：WIFI
	 */
	public static String NET_WIFI = "0";
	
	/**
	 * 无线网络：手机网络
	 */
	public static String NET_MOBILE = "1";
	
	/**
	 * 无线网络：未连线
	 */
	public static String NET_NOT_OPEN = "-1";
	
	/**
	 * 百度地理位置：坐标类型
	 */
	public static String BAIDU_COORTYPE = "bd09ll";
	
	/**
	 * 百度地理位置：服务名
	 */
	public static String BAIDU_SERVICENAME = "com.baidu.location.service_v2.9";
	
	/**
	 * 百度地理位置：取地址信息
	 */
	public static String BAIDU_ADDTYPE = "all";
	
	/**
	 * 二维码类型－128
	 */
	public static String BARCODE_TYPE_CODE_128 = "CODE_128";

}
