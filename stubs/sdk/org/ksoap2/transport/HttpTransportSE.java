/*
 * Stand-in for ksoap2 (not served in the form the app calls): only the members the app calls.
 * Posts the envelope over HTTP with the SOAPAction header and reads the reply into it.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(envelope.write().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		try {
			envelope.parse(in);
		} finally {
			in.close();
		}
	}
}
