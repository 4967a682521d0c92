/*
 * Runs one route API request off the UI thread and reports its outcome to a TaskResultListener.
 * doInBackground first checks Wi-Fi for LAN requests or internet access for the rest. It then
 * dispatches by request type to the HTTP handler or the LAN controller, recording any failure in
 * mErrorCode. onPostExecute, on the UI thread, reads that code and the optional HttpRequestModel
 * to pick which of the four listener callbacks to call.
 */
package com.talletro.routelibrary.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RequestType;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.model.HttpRequestModel;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.LibraryPhoneStateUtil;

import java.io.IOException;
import java.util.HashMap;

public class AsynCommon extends AsyncTask<RouteApiType, Void, String> {

	protected Context mContext;
	protected RouteApiType mApiType;
	protected TaskResultListener mListener;
	protected HashMap<String, String> mParams;
	protected HttpRequestModel mHttpRequest;
	/**
	 * Starts as SUCCESS and is overwritten in the background step on any failure; onPostExecute
	 * treats every other value as a failure.
	 */
	protected ErrorCode mErrorCode;

	public AsynCommon(Context context, TaskResultListener listener, HashMap<String, String> params, HttpRequestModel entity) {
		mContext = context;
		mListener = listener;
		mParams = params;
		mErrorCode = ErrorCode.SUCCESS;
		mHttpRequest = entity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(RouteApiType... params) {
		// Only the first API type passed to execute is used, and that same value is handed back to
		// whichever callback runs.
		mApiType = params[0];
		String result = null;
		if(mApiType.getRequestType() != RequestType.LAN_REQUEST){
			boolean hasInternet = LibraryPhoneStateUtil.hasInternet(mContext);
			if(!hasInternet){
				mErrorCode = ErrorCode.NO_INTERNET;
				return null;
			}
		}else{
			boolean isConnect = LibraryPhoneStateUtil.isWifiConnect(mContext);
			if(!isConnect){
				mErrorCode = ErrorCode.NO_WIFI;
				return null;
			}
		}
		
		// TimeoutException is a subclass of NetworkException, so its catch must stay first; each
		// exception maps to its own error code and leaves result null.
		try {
			result = doExecRequest(mApiType, mParams);
		} catch (TimeoutException e) {
			mErrorCode = ErrorCode.TIMEOUT_ERROR;
		} catch (NetworkException e) {
			mErrorCode = ErrorCode.NO_INTERNET;
		} catch (IOException e) {
			mErrorCode = ErrorCode.NETWORK_ERROR;
		}
		
		if(result == null || result.equals("")){
			RequestType type = mApiType.getRequestType();
			if(type==RequestType.LAN_REQUEST){
			}
		}else{
			LibraryLoger.d("The result is:" + result);
		}
		return result;
	}
	
	@Override
    protected void onPostExecute(String result) {
		// A request type that no switch case matches leaves result null while the code stays
		// SUCCESS, so OnSuccess can then receive null.
		if(mErrorCode == ErrorCode.SUCCESS){
			if(mListener != null){
				// When the caller supplied a request model, the three-argument callbacks are used
				// so the listener gets it back.
				if(mHttpRequest == null){
					mListener.OnSuccess(mApiType, result);
				}else{
					mListener.OnSuccess(mApiType, result, mHttpRequest);
				}
			}
		}else{
			if(mErrorCode != null && mListener != null){
				if(mHttpRequest == null){
					mListener.OnFail(mApiType, mErrorCode);
				}else{					
					mListener.OnFail(mApiType, mErrorCode, mHttpRequest);
				}
			}
		}
		
		super.onPostExecute(result);
	}
	
	/**
	 * 按请求类型执行请求
	 * 
	 * @return 请求返回的结果
	 * @throws TimeoutException 
	 * @throws NetworkException 
	 * @throws IOException 
	 */
	private String doExecRequest(RouteApiType apiType, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException {
		String result = null;
		
		try{
			switch(apiType.getRequestType()){
			case HTTP_POST:
				result = RouteLibraryHandler.doPost(apiType, params);
				break;
			case HTTP_GET:
				result = RouteLibraryHandler.doGet(apiType, params);
				break;
			case LAN_REQUEST:
				result = LanController.executeRequest(apiType, params);
				break;
			}
		}catch(TimeoutException e){
			throw new TimeoutException(e);
		}catch(NetworkException e){
			throw new NetworkException(e);
		}catch(IOException e){
			throw new IOException();
		}
		
		return result;
	}

}
