/*
 * Stand-in for the Tencent Open SDK's com.tencent.tauth.IUiListener (result of a QQ sign-in call).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
