/*
 * Picks an icon for an alarm command and keeps an alarm's picture URL current: checkExpiredAndNULL
 * calls urlTask when the stored URL is stale or empty, and urlTask asks the image loader for a
 * fresh URL and sends it, with the alarm, to the caller's Handler.
 */
package com.talletro.icam.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.AlarmUrlCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.AlarmModel;
import com.talletro.oss.model.FederationToken;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmUtils {
	/**
	 * Only command 200 maps to an icon; every other value returns 0, which is not a valid resource
	 * id, so callers should check before using the result.
	 */
	public int getDrawableIdByCmd(int cmd) {
		int drawableId = 0;
		switch (cmd) {
		case 200:
			drawableId = R.drawable.icon_start_talletro_logo;
			break;
		default:
			break;
		}
		return drawableId;
	}
	
	/**
	 * 获取图片 url
	 * @param alarmModel
	 * @param handler
	 */
	public static void urlTask(final AlarmModel alarmModel,final Handler handler) {
			// The request is built from the current user's auth value and this alarm's url key.
			HashMap<String, String> params = RouteLibraryParams.
					V2DeviceDownload(ICamGlobal.getInstance().getUserinfo().getAuth(), alarmModel.getUrl_key());

			AlarmUrlCallBack callBack = new AlarmUrlCallBack() {
				@Override
				public void getUrlCallBack(String url) {
					// A null result becomes the text "404", so the handler always receives a
					// non-null url and can compare against this marker to detect failure.
					if(url == null){
						url = "404"; 
					}  
					// Message what 0 carries the url under "url" and the alarm itself under
					// "model", so one handler can match each url back to its alarm.
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("url", url);
					b.putSerializable("model",alarmModel);
					msg.setData(b);
					// The message is queued for the Handler's own thread, whatever thread this
					// callback runs on.
					handler.sendMessage(msg);
					 
				}
			};

			ImageLoader.getInstance().doGetQiNiuUrl(params,callBack);
	}
	
	//检测照片url的有效性
	public static boolean checkExpiredAndNULL(final AlarmModel alarmModel,final Handler handler){
		Long fetchedAt = alarmModel.getUrl_expires_timestamp();
		// The stored value is when the URL was fetched; -1 means none was stored, so the alarm
		// time is used instead.
		if(fetchedAt == -1){
			// The alarm time must be a whole number written as text, or parseLong throws
			// NumberFormatException.
			fetchedAt = Long.parseLong(alarmModel.getTime());
		}
		
		// Times are in seconds. A URL lasts an hour from its fetch, so it is refreshed once that
		// hour is over, e.g. fetched at 1000 refreshes from 4600, or whenever the picture URL is
		// empty.
		if((new Date().getTime()/1000-3600 >= fetchedAt) || TextUtils.isEmpty(alarmModel.getPicture_url())){
			// true means a refresh was started and the new url will arrive at the handler later;
			// false means the stored picture url is still usable.
			urlTask(alarmModel,handler);
			return true;
		}
		return false;
	
	}
	public static void downPictureUrl(final AlarmModel alarmModel){
		 new TaskResultListener() {
			
			@Override
			public void OnSuccess(RouteApiType api, String strValue) {
				 JSONObject jdata;

				  FederationToken stsToken;
				    String accessKeyId ,accessKeySecret,bucket;
		        	try {
		        		JSONObject respobj = new JSONObject(strValue);
						jdata = respobj.getJSONObject("data");
						accessKeyId = jdata.getString("AccessKeyId");
						accessKeySecret = jdata.getString("AccessKeySecret");
						stsToken = new FederationToken();
						stsToken.setRequestId(jdata.getString("RequestId"));
						stsToken.setAccessKeySecret(accessKeySecret );
						stsToken.setAccessKeyId(accessKeyId );
						stsToken.setSecurityToken(jdata.getString("SecurityToken"));
			           
						Log.d("AAA", "AccessKeyId="+accessKeyId);
						bucket = jdata.getString("Bucket");
						Log.d("PML", "Bucket=="+bucket);				
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
			}
			
			@Override
			public void OnSuccess(RouteApiType api, String strValue, HttpRequestModel requestModel) {
				
			}
			
			@Override
			public void OnFail(RouteApiType api, ErrorCode error) {
				
			}
			
			@Override
			public void OnFail(RouteApiType api, ErrorCode error,HttpRequestModel requestModel) {
				
			}
		};
	}
}
