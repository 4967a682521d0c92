/*
 * Sends one Apache HttpClient request and returns its body as a string. sendRequest builds a fresh
 * client per call with fixed timeouts and executes the request. It turns timeout, parse and I/O
 * failures into TimeoutException or IOException and closes the client in every case. A successful
 * body is then tagged with the request URL under the key URL when it parses as a JSON object.
 */
package com.talletro.routelibrary.http;

import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttp{
	private final static String TAG = "BaseHttp";

	/**
	 * Passed to HttpClientHelper to build each client; the socket wait is set longer than the pool
	 * and connect waits.
	 */
	private static final int CONNECTION_POOL_TIMEOUT = 3000;
	private static final int CONNECTION_TIMEOUT = 3000;
	private static final int SOCKET_TIMEOUT = 4000;
	
	protected static final String ENCODING = "UTF-8";

	/**
	 * 发送HTTP请求
	 * 
	 * @param request
	 * @return
	 * @throws IOException 
	 */
	public static String sendRequest(HttpUriRequest request, String apiName) throws TimeoutException, NetworkException, IOException {
		HttpClient client = null;
		String result = "";
		try {
			if(client == null){
				client = buildClient(apiName, CONNECTION_POOL_TIMEOUT, CONNECTION_TIMEOUT,
						SOCKET_TIMEOUT);
			}

			LibraryLoger.d("PML" , "buildClient after");
			HttpResponse response = client.execute(request);
			LibraryLoger.d("PML" , "response after");
			// The body is read whatever the status code; a 4xx or 5xx reply then fails as an
			// IOException (the server's API errors come with 200 and their code in the body).
			if (response.getEntity() != null) {
				result = EntityUtils.toString(response.getEntity(), ENCODING);
				int statuscode = response.getStatusLine().getStatusCode();
				LibraryLoger.d("statuscode is:" + statuscode);
				if(statuscode == 200){
					LibraryLoger.d("200");
				}
				
			} 
			// Thrown inside the try, so the IOException branch below catches it, logs the body
			// read so far and rethrows a new IOException.
			if (response.getStatusLine().getStatusCode() >= 400) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
		} catch (ConnectionPoolTimeoutException e) {
			LibraryLoger.d("ConnectionPoolTimeoutException");
			throw new TimeoutException(e.getMessage(), e);
		} catch (ConnectTimeoutException e) {
			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("ConnectTimeoutException");
			throw new TimeoutException(e.getMessage(), e);
		} catch (SocketTimeoutException e) {
			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("SocketTimeoutException");
			throw new TimeoutException(e.getMessage());
		} catch (ParseException e) {
			// ParseException is unchecked and comes from reading the entity; callers see it as a
			// plain IOException.
			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("The ParseException is:");
			e.printStackTrace();
			throw new IOException();
		} catch (IOException e) {
			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("The result is:" + result);
			LibraryLoger.d("The IOException is:");
			e.printStackTrace();
			throw new IOException();
		} finally {
			if (client != null){
				LibraryLoger.d("closeClient");
				HttpClientHelper.closeClient(client);
			}
		}
		LibraryLoger.d(TAG, "The result is:" + result);
		// 在返回的JSON中附加请求的URL
		if(result == null || result.equals("")){
			// An empty body becomes a one-key object, so callers still get JSON naming the URL.
			try{
				JSONObject resultJSON = new JSONObject();
				resultJSON.put("URL", apiName);
				result = resultJSON.toString();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else{
			// A body that is not a JSON object throws JSONException here and is returned exactly
			// as received.
			try{
				JSONObject resultJSON = new JSONObject(result);
				resultJSON.put("URL", apiName);
				result = resultJSON.toString();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return result;
	}

	private static HttpClient buildClient(String name, int connectionPoolTimeout, int connectionTimeout, int socketTimeout) throws IOException {
		return HttpClientHelper.buildHttpClient(name, connectionPoolTimeout, connectionTimeout, socketTimeout);
	}
}
