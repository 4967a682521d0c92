/*
 * Reads the device identifier that the telephony service reports for this phone, returned as a
 * string.
 */
package com.talletro.icam.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AndroidDeviceInfo {
	
	public static String getGuid(Context context){
    	TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return  telephonyManager.getDeviceId();
	}
}
