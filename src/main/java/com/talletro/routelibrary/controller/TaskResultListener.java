/*
 * Callbacks AsynCommon calls on the UI thread after a request; the three-argument forms are chosen
 * when the caller supplied an HttpRequestModel, which is passed back.
 */
package com.talletro.routelibrary.controller;

import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.model.HttpRequestModel;

/**
* 操作模块返回结果
*
*/
public interface TaskResultListener {
	public void OnSuccess(RouteApiType type, String result);
	public void OnSuccess(RouteApiType type, String result, HttpRequestModel entity);
	public void OnFail(RouteApiType type, ErrorCode code);
	public void OnFail(RouteApiType type, ErrorCode code, HttpRequestModel entity);
}
