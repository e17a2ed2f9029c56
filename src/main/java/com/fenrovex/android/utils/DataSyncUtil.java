/*
 * Sends requests to a server and returns the reply as text, either as a SOAP 1.1 call built with
 * ksoap2 or as a form-encoded POST over HttpURLConnection. The two static methods share no state
 * and can be called in any order. The SOAP call swallows every error and answers "failed", while
 * the POST lets exceptions reach the caller.
 */
package com.fenrovex.android.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 
 * @Description: 数据同步的工具类集合
 *
 */
public class DataSyncUtil {

	/**
	 * 
	 * @Description: 调用WebService向服务器发送数据，获取返回结果，超时时间为10s
	 * @param url 网址
	 * @param targetNameSpace 命名空间
	 * @param methodName 方法名称
	 * @param loginInfoMap 需要传递的参数集合
	 * @return 服务器返回结果，出错时返回"failed"
	 */
	public static String  getGPSAttendanceWebServiceData(String url,String targetNameSpace,String  methodName,Map<String,String> loginInfoMap){
		// Stays "failed" unless a response arrives, so any exception, a timeout included, yields
		// this string.
		String resultStatus = "failed";
		try {
			// The SOAPAction joins namespace and method with a slash, e.g. namespace "ns" and
			// method "Login" give "ns/Login".
			String SOAP_ACTION = targetNameSpace + "/" + methodName;
			SoapObject request = new SoapObject(targetNameSpace, methodName);
			// A null map sends the request with no parameters; otherwise each entry becomes one
			// property named by its key, in the map's iteration order.
			if(loginInfoMap !=null){
	            Set<String> keyList = loginInfoMap.keySet();  
	            Iterator<String> iterator = keyList.iterator();  
	            while (iterator.hasNext()) {  
	                String keyString = iterator.next(); 
	                String paramString  =  loginInfoMap.get(keyString);
	                request.addProperty(keyString,paramString);
		       }  
			}
			HttpTransportSE ht = new HttpTransportSE(url,10000);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Switches ksoap2 to the encoding it uses for .NET-style services.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			ht.call(SOAP_ACTION, envelope);
			// A null response throws a NullPointerException here, which the catch turns into
			// "failed".
			resultStatus = envelope.getResponse().toString();
			return resultStatus;
			
		} catch (Exception e) {
			// Logged at verbose level under tag "e"; the caller only sees "failed".
			Log.v("e", e.toString());
			return resultStatus;
		}
	}


	/**
	 * 
	 * @Description: 以POST方式提交参数并读取返回的页面内容
	 * @param theURL
	 * @param nameValuePair
	 * @param doOutput
	 * @param timeOut 连接和读取的超时时间
	 * @return
	 * @throws Exception
	 */
	public static String getWebPageByPost(String theURL, List<BasicNameValuePair> nameValuePair, boolean doOutput,int timeOut) throws Exception {
		StringBuilder page= new StringBuilder();
		try {
			// Form-encodes the pairs as UTF-8 and joins them with &, e.g. a=1 and b="x y" become
			// a=1&b=x+y.
			String postParam=URLEncodedUtils.format(nameValuePair, "UTF-8");
			URL url = new URL(theURL);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			// timeOut is in milliseconds and bounds both the connect and each read.
			urlConnection.setConnectTimeout(timeOut);
			urlConnection.setReadTimeout(timeOut);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			// After encoding the body is plain ASCII, so the writer's default charset does not
			// change it; it must be written and closed before getInputStream, which sends the
			// request.
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
			out.write(postParam);
			out.close();
			String line;
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			// readLine drops line breaks, so the page is every line joined with no separator.
			while ((line = bufferedReader.readLine()) != null) {
				page.append(line);
			}
			bufferedReader.close();
		} catch (Exception e) {
			// Rethrown unchanged, so connect, timeout and I/O errors reach the caller and nothing
			// is returned.
			throw e;
		}
		return page.toString();
	}
}
