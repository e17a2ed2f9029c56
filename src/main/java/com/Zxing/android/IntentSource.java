package com.Zxing.android;

/**
 * Enumerates the possible sources of an Android intent which can trigger a scan with this application.
 */
public enum IntentSource {

	/**
	 * The other sources carry no note; NONE means no intent source applies.
	 */
	NATIVE_APP_INTENT, // From an app with a native Android API (i.e. not necessarily from the web)

	PRODUCT_SEARCH_LINK,

	ZXING_LINK,

	NONE
}
