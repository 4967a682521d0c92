/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (result of setAlias). The app always
 * passes null for it, so the stand-in has no result to report and the type has no members.
 */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
