package com.talletro.routelibrary.controller;

import android.content.Context;

import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.RequestType;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.model.HttpRequestModel;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.RouteLibraryUtils;

import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Entry point for route requests. All callers share one instance through getInstance().
 */
public class RouteLibraryController {

	/** 单例引用 **/
	private static RouteLibraryController gInstance = null;

	/**
	 * 实现单例，获得对象
	 * 
	 * @return
	 */
	public static RouteLibraryController getInstance() {
		if (gInstance == null)
			gInstance = new RouteLibraryController();
		return gInstance;
	}
	
	/**
	 * 进行业务请求操作
	 * @param context
	 * 			上下文
	 * @param apiType
	 * 			请求类型
	 * @param params
	 * 			请求参数
	 * @param listener
	 * 			监听器
	 * @return
	 */
	public AsynCommon doRequest(Context context, RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener){
		return handleRequest(context, apiType, params, listener, null);
	}
	
	/**
	 * 进行业务请求操作
	 * @param context
	 * 			上下文
	 * @param apiType
	 * 			请求类型
	 * @param params
	 * 			请求参数
	 * @param listener
	 * 			监听器
	 * @param entity
	 * 			HTTP请求信息
	 * @return
	 */
	public AsynCommon doRequest(Context context, RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener, HttpRequestModel entity){
		return handleRequest(context, apiType, params, listener, entity);
	}
	
	/**
	 * 处理业务请求的主方法
	 * @param context
	 * 			上下文
	 * @param apiType
	 * 			请求类型
	 * @param params
	 * 			请求参数
	 * @param listener
	 * 			监听器
	 * @return
	 */
	private AsynCommon handleRequest(Context context, RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener, HttpRequestModel entity){
		AsynCommon asynRequest = null;
		
		if(apiType != null){
			LibraryLoger.d("The doRequest name is:" + apiType.name());
		}
		
		// apiType must not be null. The check above guards only the log line.
		if(apiType.getRequestType() == RequestType.LAN_MULTICAST_REQUEST){
			// Multicast requests go straight to LanController with the listener. No AsynCommon is
			// created, so this method returns null for them.
			doContinueRequest(apiType, params, listener);
		}else{
			asynRequest = new AsynCommon(context, listener, params, entity);
			// From Honeycomb on, execute() runs tasks one at a time on a single background thread.
			// A new cached pool is passed on each call so requests run side by side.
			if (RouteLibraryUtils.hasHoneycomb()){
				asynRequest.executeOnExecutor(Executors.newCachedThreadPool(), apiType);
			}else{
				asynRequest.execute(apiType);
			}
		}
		
		return asynRequest;
	}
	
	
	
	/**
	 * 进行持续返回数据的业务请求操作
	 * @param apiType
	 * 			请求类型
	 * @param params
	 * 			请求参数
	 * @param listener
	 * 			监听器
	 */
	private void doContinueRequest(RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener){
		if(apiType != null){
			LibraryLoger.d("The doContinueRequest name is:" + apiType.name());
		}
		LanController.executeRequest(apiType, params, listener);
	}
	
	/**
	 * 停止持续返回数据的业务请求操作
	 * @param apiType
	 * 			请求类型
	 */
	public void doContinueStopRequest(RouteApiType apiType){
		if(apiType != null){
			LibraryLoger.d("The doContinueRequest name is:" + apiType.name());
		}
		// apiType is used only for logging. The stop applies to whatever LanController is running.
		LanController.stopRequest();
	}
	
	/**
	 * Sets the host for every later HTTP GET and POST, since the handler keeps it in a static
	 * field.
	 */
	public static void setLibraryPath(String serverPath){
		RouteLibraryHandler.setServerUrl(serverPath);
	}
}
