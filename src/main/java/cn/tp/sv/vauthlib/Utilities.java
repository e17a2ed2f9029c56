/*
 * Converts between byte arrays and lowercase hex strings, and joins version numbers with dots. It
 * also sends form parameters over HTTP GET or POST and returns the response body. Each request
 * helper chooses a TLS or plain connection by the case-sensitive "https:" prefix. All of them
 * share the static netSuccess flag, which records only the outcome of the most recent request.
 */
package cn.tp.sv.vauthlib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Utilities {

	/**
	 * Set to true after a response is fully read and to false when any step throws. It is shared
	 * by all callers and threads, so it only describes the latest call.
	 */
	public static boolean netSuccess = false;

	static public String toHexString(byte[] pArray) {
		String theResult = "";
		for(int i = 0; i < pArray.length; i++) {
			// Adding 0x100 forces a three-digit result that is then trimmed, which keeps leading
			// zeros. For example, 0x0A becomes 266, then "10a", then "0a".
			theResult += Integer.toString((pArray[i]&0xff) + 0x100, 0x10).substring(1);
		}
		return theResult;
	}
	/**
	 * Post将S转换字节发送
	 * @param sURL
	 * @param nameValuePair
	 * @return
	 * @throws Exception
	 */
	public static String getWebPageByPost(final String sURL,
										  final List<NameValuePair> nameValuePair) throws Exception {
		// The check is case-sensitive, so "HTTPS:" takes the plain branch.
		if (sURL.startsWith("https:")) {
			try{
				return Utilities.getWebPageByGetPostSSL(sURL, nameValuePair);
			}catch (Exception e){
				throw e;
			}
		} else {

			StringBuilder tmpResult = new StringBuilder();
			String queryParam = "";
			try {
				// Parameters are sent as a UTF-8 form-encoded body. The encoded text is ASCII, so
				// the writer's default charset does not alter it.
				queryParam = URLEncodedUtils.format(nameValuePair, "UTF-8");
				URL url = new URL(sURL);
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				// Both the connect and read timeouts are 10 seconds.
				httpConn.setConnectTimeout(10 * 1000);
				httpConn.setReadTimeout(10000);
				httpConn.setDoOutput(true);
				httpConn.setRequestMethod("POST");
				OutputStreamWriter out = new OutputStreamWriter(httpConn.getOutputStream());
				out.write(queryParam);
				out.close();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						httpConn.getInputStream()));
				String line = null;
				// readLine drops line terminators, so a multi-line response is joined without
				// separators.
				while ((line = rd.readLine()) != null) {
					tmpResult.append(line);
				}
				rd.close();
				netSuccess = true;
			} catch (Exception e) {
				netSuccess = false;
				throw e;
			}
			return tmpResult.toString();
		}
	}

	/**
	 * Calling this directly with an http URL makes the cast throw ClassCastException. The catch
	 * then clears netSuccess and rethrows.
	 */
	public static String getWebPageByGetPostSSL(final String sURL,
										 final List<NameValuePair> nameValuePair) throws Exception {
		StringBuilder tmpResult = new StringBuilder();
		String queryParam = "";
		try {
			queryParam = URLEncodedUtils.format(nameValuePair, "UTF-8");
			URL url = new URL(sURL);
			HttpsURLConnection httpConn = (HttpsURLConnection) url
					.openConnection();
			httpConn.setConnectTimeout(10 * 1000);
			httpConn.setReadTimeout(10000);
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			OutputStreamWriter out = new OutputStreamWriter(httpConn.getOutputStream());
				out.write(queryParam);
				out.close();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						httpConn.getInputStream()));
				String line = null;
				while ((line = rd.readLine()) != null) {
					tmpResult.append(line);
				}
				rd.close();
				netSuccess = true;
			}catch (Exception e) {
				netSuccess = false;
				throw e;
			}

		return tmpResult.toString();
	}

	/**
	 * GET将s转换字节发送
	 * @param theURL
	 * @param nameValuePair
	 * @return
	 * @throws Exception
	 */
	public static String getWebPageByGet(final String theURL,
										 final List<NameValuePair> nameValuePair)
			throws Exception {
		if (theURL.startsWith("https:")) {
			try{
				return Utilities.getWebPageByGetSSL(theURL, nameValuePair);
			}catch (Exception e){
				throw e;
			}

		} else {
			StringBuilder tmpResult = new StringBuilder();
			try {

				// An empty parameter list still leaves a trailing "?" on the URL.
				String tempStr = theURL + "?"
						+ URLEncodedUtils.format(nameValuePair, "UTF-8");

				URL url = new URL(tempStr);
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				httpConn.setRequestMethod("GET");
				httpConn.setConnectTimeout(10 * 1000);
				httpConn.setReadTimeout(10000);
				InputStream is = httpConn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader rd = new BufferedReader(isr);
				String line = null;
				while ((line = rd.readLine()) != null) {
					tmpResult.append(line);
				}
				rd.close();
				netSuccess = true;
			} catch (Exception e) {
				netSuccess = false;
				throw e;
			}
			return tmpResult.toString();
		}
	}

	/**
	 * This is the TLS form of the GET helper, with the same timeouts, line joining and netSuccess
	 * handling.
	 */
	public static String getWebPageByGetSSL(final String theURL,
			final List<NameValuePair> nameValuePair)
			throws Exception {
		StringBuilder tmpResult = new StringBuilder();
		try {

			String tempStr = theURL + "?"
					+ URLEncodedUtils.format(nameValuePair, "UTF-8");

			URL url = new URL(tempStr);
			HttpsURLConnection httpConn = (HttpsURLConnection) url
					.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(10 * 1000);
			httpConn.setReadTimeout(10000);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line = null;
			while ((line = rd.readLine()) != null) {
				tmpResult.append(line);
			}
			rd.close();
			netSuccess = true;
		} catch (Exception e) {
			netSuccess = false;
			throw e;
		}
		return tmpResult.toString();
	}

	static public byte[] hexString2ByteArrayReverseBytes(String pHexString) {
		// parses hex pairs from the end of the string, so the byte order is reversed
	    int len = pHexString.length();
	    // Odd lengths round down. For example, "abc" yields one byte taken from "bc", so the first
	    // character is dropped.
	    byte[] data = new byte[len >>> 1];
	    // Pairs are read from the end: "0a1b" gives data[0]=0x1b and data[1]=0x0a.
	    for (int i = len - 2, j = 0; i >= 0; i -= 2, j += 1) {
	    	data[j] = (byte) ((Character.digit(pHexString.charAt(i), 16) << 4)
	    						+ Character.digit(pHexString.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * The string must have even length. With an odd length, the last pair reads past the end and
	 * throws StringIndexOutOfBoundsException. For example, "0a1b" gives {0x0a, 0x1b}.
	 */
	static public byte[] hexString2ByteArray(String pHexString) {
	    int len = pHexString.length();
	    byte[] data = new byte[len >>> 1];
	    for (int i = 0, j = 0; i < len; i += 2, j += 1) {
	    	data[j] = (byte) ((Character.digit(pHexString.charAt(i), 16) << 4)
	    						+ Character.digit(pHexString.charAt(i+1), 16));
	    }
	    return data;
	}

	/**
	 * Only the first pSize bytes are converted. A pSize larger than the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static public String toHexString(byte[] pArray, int pSize) {
		String theResult = "";
		for(int i = 0; i < pSize; i++) {
			theResult += Integer.toString((pArray[i]&0xff) + 0x100, 0x10).substring(1);
		}
		return theResult;
	}
	
	static public String buildVersionString(int major, int minor, int revision, int build)
	{
		return Integer.toString(major) + "." + Integer.toString(minor) + "." + Integer.toString(revision) + "." + Integer.toString(build);
	}

	static public String buildVersionString(int major, int minor, int revision, int build, int internal)
	{
		return Integer.toString(major) + "." + Integer.toString(minor) + "." + Integer.toString(revision) + "." + Integer.toString(build) + "." + Integer.toString(internal);
	}
}
