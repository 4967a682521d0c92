/*
 * Builds HTTPS URLs for route API calls from a shared server host and the API type's path, then
 * hands them with the parameters to the GET or POST utility. The host is a static value set
 * through setServerUrl, which RouteLibraryController.setLibraryPath calls; while it is empty, both
 * methods use a built-in default host.
 */
package com.talletro.routelibrary.controller;

import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.http.HttpGetUtil;
import com.talletro.routelibrary.http.HttpPostUtil;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.util.HashMap;

/**
 * HTTPS请求处理类
 *
 */
public class RouteLibraryHandler{
	/**
	 * Empty means unset; it must not be null, since both request methods call equals on it.
	 */
	private static String HTTPS_SERVER_URL = "";
	
	
	protected static void setServerUrl(String serverUrl){
		HTTPS_SERVER_URL = serverUrl;
	}
	
	
	/**
	 * 执行Get请求
	 * 
	 * @param apiType
	 * 			接口类型
	 * @param hmParams
	 * 			请求数据
	 * @return
	 * @throws TimeoutException
	 * @throws NetworkException
	 * @throws IOException
	 */
    public static String doGet(RouteApiType apiType, HashMap<String, String> hmParams) throws TimeoutException, NetworkException, IOException{
        String URL = HTTPS_SERVER_URL;
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append("https://");
        if(URL.equals("")){
        	URL = "test.service.example";
        }
        urlBuffer.append(URL);
        urlBuffer.append(apiType.getmURL());
        URL = urlBuffer.toString();
        LibraryLoger.d("The URL in get is:" + URL);
        return HttpGetUtil.executeRequest(URL, hmParams);
    }
    
    
    
    /**
	 * 执行Post请求
	 * 
	 * @param apiType
	 * 			接口类型
	 * @param hmParams
	 * 			请求数据
	 * @return
	 * @throws TimeoutException
	 * @throws NetworkException
	 * @throws IOException
	 */
    public static String doPost(RouteApiType apiType, HashMap<String, String> hmParams) throws TimeoutException, NetworkException, IOException{
    	String URL = HTTPS_SERVER_URL;
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append("https://");
        if(URL.equals("")){
        	URL = "test.service.example";
        }
        urlBuffer.append(URL);
        urlBuffer.append(apiType.getmURL());
        URL = urlBuffer.toString();
        LibraryLoger.d("The URL in post is:" + URL);
        return HttpPostUtil.executeRequest(URL, hmParams);
    }
}
