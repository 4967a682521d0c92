/*
 * Turns a server error JSON object into a localized message. It reads error_code and, for some
 * codes, error_msg as well, then returns the matching string resource text, or an empty string
 * when nothing matches. The caller supplies a Context for the resource lookup. The caller must
 * also handle the JSONException that getInt or getString throws when a key is missing or not
 * convertible.
 */
package com.talletro.icam.error;

import android.content.Context;

import com.talletro.icam.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtil {
	/**
	 * 注册错误码
	 * @param context
	 * @param jsonobj
	 * @return 错误码对应的提示文字，未知时为空字符串
	 * @throws JSONException 
	 */
	public static String errorMsg(Context context , JSONObject jsonobj) throws JSONException{
		
		// Stays empty for any code other than 400, 401, 403, 429 or 451, and for an error_msg that
		// no branch lists under its code.
		String errorMessage ="";
		if(jsonobj.getInt("error_code") == 400){
			// Messages are compared ignoring case, so "invalid password." also matches; error_msg
			// is read again in every branch test.
			if(jsonobj.getString("error_msg").equalsIgnoreCase("Invalid Password.")){
				errorMessage = context.getResources().getString(R.string.pwd_small_or_simple);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("Invalid Param.")){
				errorMessage = context.getResources().getString(R.string.param_error_or_illegal);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("Invalid Username.")){
				errorMessage = context.getResources().getString(R.string.exception_1110);
			}
			
		}else if(jsonobj.getInt("error_code") ==401){
			// For 401 the text is chosen from the code alone, so error_msg need not be present.
			errorMessage = context.getResources().getString(R.string.exception_1111);
		}else if(jsonobj.getInt("error_code") ==403){
			if(jsonobj.getString("error_msg").equalsIgnoreCase("Invalid Code.")){
				errorMessage = context.getResources().getString(R.string.common_code_error);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("Register Conflict.")){
				errorMessage = context.getResources().getString(R.string.email_have_reg);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("Too Many Trials.")){
				errorMessage = context.getResources().getString(R.string.sms_too_trials);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("Invalid Captcha.")){
				errorMessage = context.getResources().getString(R.string.sms_send_frequently);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("Invalid Captcha.")){
				errorMessage = context.getResources().getString(R.string.sms_send_frequently);
			}
		}else if(jsonobj.getInt("error_code") ==429){
			errorMessage = context.getResources().getString(R.string.sms_send_frequently);
		}else if(jsonobj.getInt("error_code") ==451){
			if(jsonobj.getString("error_msg").equalsIgnoreCase("Email Not Registerred.")){
				errorMessage = context.getResources().getString(R.string.email_not_registerred);
			}else if(jsonobj.getString("error_msg").equalsIgnoreCase("No Email Binded With Username.")){
				errorMessage = context.getResources().getString(R.string.no_email_binded_with_username);
			}
		}
		return errorMessage;
	}
}
