/*
 * Appends the parameters to the URL as a query string, hands an HttpGet of that URL to
 * BaseHttp.sendRequest, and returns its answer.
 */
package com.talletro.routelibrary.http;

import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * http get请求工具类: the parameters go in the query string.
 */
public class HttpGetUtil {

	public static String executeRequest(String serverApi, HashMap<String, String> hmParams) throws TimeoutException, NetworkException, IOException {
		StringBuilder url = new StringBuilder(serverApi);
		if (hmParams != null) {
			// The first kept pair gets '?' and later ones '&': {a=1, b=x y} gives
			// serverApi?a=1&b=x+y, with the pairs in HashMap order.
			char separator = '?';
			for (Map.Entry<String, String> entry : hmParams.entrySet()) {
				// A null value drops the whole pair, key included.
				if (entry.getValue() != null) {
					url.append(separator).append(URLEncoder.encode(entry.getKey(), BaseHttp.ENCODING))
							.append('=').append(URLEncoder.encode(entry.getValue(), BaseHttp.ENCODING));
					separator = '&';
				}
			}
		}
		// Only the base URL is logged, not the query with its values.
		LibraryLoger.d("The URL is:  " + serverApi);
		return BaseHttp.sendRequest(new HttpGet(url.toString()), serverApi);
	}
}
