package com.fenrovex.android.dto;

import com.fenrovex.android.core.BaseDto;

/**
 * Holds one web view URI string, stored as given and null until set.
 */
public class WebViewDto extends BaseDto {

	/** SEQ ID */
	private static final long serialVersionUID = 1L;

	/** WEBVIEWURI */
	private String webViewURI;

	/**
	 * @return the webViewURI
	 */
	public String getWebViewURI() {
		return webViewURI;
	}

	/**
	 * @param webViewURI
	 *            the webViewURI to set
	 */
	public void setWebViewURI(String webViewURI) {
		this.webViewURI = webViewURI;
	}

}
