/*
 * Declares native phone-number lookups; RegisterActivity's static initializer loads the backing
 * "phone_check" library, which JNI calls need.
 */
package com.talletro.icam.ui.activity.login;

public class PhoneCheck {
    public static native int  getCountryCode(String alpha3);
    public static native String getAlpha3(String phonenum);
    public static native boolean isValid(String alpha3, String phonenum);
    public static native void initSV();
    public static native void freeSV();
}
