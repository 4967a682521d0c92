/*
 * Shared string constants for the library: URL scheme prefixes, an app name, fixed strings, an
 * encoding name and labels for third-party account types.
 */
package com.talletro.routelibrary.common;

public class LibraryConstants {

    public static String CONNECT_TYPE = LibraryConstants.HTTPS_PROTOCOL;
    public static String APP_NAME = "familycamera";
    public static final String HTTPS_PROTOCOL = "https://";
    public static final String HTTP_PROTOCOL = "http://";
    public static final String MD5_CONSTANT1 = "talletro";
    public static final String MD5_CONSTANT2 = "cameraandroidapp";
    public static final String OS = "android";
    public static final String ROUTE_DEFAULT_USERNAME = "admin";
    public static final String OAUTH_HEAD_FLAG = "oauthHeader_talletro_";
    public static final String ENCODE = "UTF-8";

    public class ThirdType {
        public static final String facebook = "facebook";
        public static final String weibo = "weibo";
        public static final String tencent = "tencent";
        public static final String twitter = "twitter";
        public static final String google = "google";
        /**
         * The field name and its value differ, so compare against the value.
         */
        public static final String weixin = "wechat";
    }

}
