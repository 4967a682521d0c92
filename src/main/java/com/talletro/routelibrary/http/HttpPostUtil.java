/*
 * Turns a parameter map into a multipart POST to a full URL and sends it through
 * BaseHttp.sendRequest. Entries with null values are left out, and a null map gives a POST with no
 * body. buildHttpUriRequestOrigin encodes the same pairs as a UTF-8 URL-encoded form instead.
 */
package com.talletro.routelibrary.http;

import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * http post请求工具类
 */

public class HttpPostUtil{

	private static HttpUriRequest buildHttpUriRequestOrigin(String servletName, HashMap<String, String> hmParams) throws IllegalArgumentException,
			IOException {
		HttpPost hreq = new HttpPost(servletName);
		
		if (hmParams != null) {
			List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			Iterator<Map.Entry<String, String>> iter = hmParams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Only keys are logged; values stay out of the log.
				LibraryLoger.d("The params is:  " + entry.getKey() + "   ");
				if(entry.getValue() != null){
					nameValuePair.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			try {
				UrlEncodedFormEntity urlEncode = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
				hreq.setEntity(urlEncode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// UnsupportedEncodingException is checked, so it is rethrown as an unchecked
				// IllegalArgumentException that keeps the cause.
				throw new IllegalArgumentException(e);
			}
		}
		return hreq;
	}
	
	
	private static HttpUriRequest buildHttpUriRequest(String servletName, HashMap<String, String> hmParams) throws IllegalArgumentException,
			IOException {
		HttpPost hreq = new HttpPost(servletName);
		
		if (hmParams != null) {
			Iterator<Map.Entry<String, String>> iter = hmParams.entrySet().iterator();
			// Browser-compatible multipart mode; each non-null value becomes a text part named by
			// its map key and encoded as UTF-8.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				LibraryLoger.d("The params is:  " + entry.getKey() + "   ");
				if(entry.getValue() != null){
					reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
            }
            // The entity is set even when every value was null, giving a multipart body with no
            // parts.
            hreq.setEntity(reqEntity);
		}
		return hreq;
	}
	
	
	public static String executeRequest(String serverApi, HashMap<String, String> hmParams) throws TimeoutException, NetworkException, IOException {
		LibraryLoger.d("The URL is:  " + serverApi + "  Params is: ");
		// The URL also serves as the name BaseHttp passes to the client builder and as the value
		// it writes under the URL key of the JSON reply.
		return BaseHttp.sendRequest(buildHttpUriRequest(serverApi, hmParams), serverApi);
	}

}
