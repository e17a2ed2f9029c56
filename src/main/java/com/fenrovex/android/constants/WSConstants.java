package com.fenrovex.android.constants;

/**
 * 描述：WebService相关常量
 */

public class WSConstants {

	/**
	 * WEB服务域
	 */
	 public static final String WEB_SERVICE_URL = "http://203.0.113.10/ws/";

	/**
	 * WEB服务：最新版本
	 */
	public static final String WEB_SERVICE_VERSION = "searchVersion.do";

	/**
	 * WEB服务：访问量统计
	 */
	public static final String WEB_SERVICE_VISIT_COUNT = "visitCountServlet.do";

	/**
	 * WEB服务：商品名取得
	 */
	public static final String WEB_SERVICE_PRODUCT_NAME = "searchProductName.do";

	/**
	 * WEB服务：取认证支援URL
	 */
	public static final String WEB_SERVICE_NFCAUTHSERVLET = "nfcAuthServlet.do";

	/**
	 * WEB服务：鉴定（GW接口）
	 */
	public static final String WEB_SERVICE_AUTH = "authTag.do";

	/**
	 * WEB服务命名空间
	 */

	public static String GPSAC_WEB_SERVICE_NAMESPACE = "http://webservice.ws.cits.com/";

	/**
	 * WEB服务：鉴定（GPSAC接口）
	 */
	public static final String WEB_SERVICE_TP_AUTH_TAG = "tpAuthTag.do";

	/**
	 * WEB服务：鉴定（VERAYO接口）
	 */
	public static final String WEB_SERVICE_VERAYO_AUTH = "verayoAuth.do";

	/**
	 * WEB服务：获得包含挑战数（VERAYO认证）
	 */
	public static final String WEB_SERVICE_VERAYO_GETCHALLENGE = "getVerayoChallenge.do";

	/**
	 * WEB接口：鉴定请求(GW接口)
	 */
	public static final String WEB_SERVICE_AUTH_GETCHALLENGE = "authGetChallenge.do";

	/**
	 * 意见反馈
	 */
	public static final String WEB_SERVICE_INSERT_FEEDBACK = "insertFeedback.do";
	
	/**
	 * 反馈
	 */
	public static final String WEB_SERVICE_SUBMIT_CANON = "submitCanon.do";
	
	/**
	 * 内部常量,间隔标志
	 */
	public static final String INNER_CLASS_SEPARATOR  = "$";

}
