/*
 * Every request names this activity as its listener, so all replies land in OnSuccess or OnFail,
 * are reduced to a success flag and a text, and reach subclasses through DataReturn. The progress
 * dialog is shared: each request sent with the dialog is recorded in dialogRequests, and the
 * dialog closes only when the last recorded one has replied, or when it is dismissed, which clears
 * the record.
 */
package com.talletro.icam.view.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.error.ErrorUtil;
import com.talletro.icam.model.UserInfo;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of the app's screens: the title bar, server requests with their progress dialog, and
 * the signed-in account.
 *
 * A screen either sets its layout in setViewContent (then the title bar gets getActivityTitle()
 * and getLeftClick()) or calls setContentView itself after super.onCreate. Requests go out with
 * sendRequest; every reply comes back through DataReturn(success, type, text): success is the
 * server's own verdict ("status" 1, or no "status" and no "error_code"), and on a failed
 * request the text is the reason. A failure is shown to the user here, and a login reply
 * becomes the signed-in account before the subclass sees it.
 */
public class BaseFragmentActivity extends FragmentActivity implements TaskResultListener {
	protected ICamGlobal app;
	/** the signed-in account, one with no fields while no one is signed in; replaced on each login reply */
	protected UserInfo userInfo;
	/**
	 * Made on the first showBaseDialog and kept for the activity's life.
	 */
	private ProgressDialog progressDialog;
	/** requests sent with the progress dialog whose reply has not come yet */
	private final List<RouteApiType> dialogRequests = new ArrayList<RouteApiType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ICamGlobal.getInstance();
		userInfo = app.getUserinfo() != null ? app.getUserinfo() : new UserInfo();
		// setViewContent runs before the title and back button are wired, since those views exist
		// only once a layout is set; peekDecorView stays null until then, so a screen that sets
		// its layout later in its own onCreate gets neither.
		setViewContent();
		if (getWindow().peekDecorView() != null) {
			String title = getActivityTitle();
			if (title != null) {
				setActivityTitle(title);
			}
			View back = findViewById(R.id.titlebar_back);
			if (back != null) {
				back.setOnClickListener(getLeftClick());
			}
		}
	}

	/**
	 * Sets the screen's layout before onCreate returns, for screens whose title bar the base
	 * should fill. Screens that call setContentView in their own onCreate leave it as it is.
	 */
	protected void setViewContent() {
	}

	/** Title for the title bar of a layout set in setViewContent; null keeps the layout's own. */
	protected String getActivityTitle() {
		return null;
	}

	/** What the title bar's back button does; closing the screen unless a screen says otherwise. */
	protected View.OnClickListener getLeftClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	protected void setActivityTitle(String title) {
		View view = findViewById(R.id.titlebar_title);
		if (view instanceof TextView) {
			((TextView) view).setText(title);
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/** Sends a request to the server (or the LAN); showDialog keeps the progress dialog up until its reply. */
	protected void sendRequest(RouteApiType apiType, HashMap<String, String> params, boolean showDialog) {
		if (showDialog) {
			// The type is recorded before sending, so a quick reply still finds it; the same type
			// sent twice is recorded twice and needs two replies.
			dialogRequests.add(apiType);
			showBaseDialog();
		}
		RouteLibraryController.getInstance().doRequest(this, apiType, params, this);
	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json) {
		// The dialog bookkeeping runs before DataReturn, so a request sent from inside DataReturn
		// starts from the lowered count.
		replyArrived(apiType);
		// A null reply fails isSuccessReply and is passed as ""; failReason then returns that ""
		// unparsed and no message shows.
		DataReturn(isSuccessReply(json), apiType, json == null ? "" : json);
	}

	@Override
	public void OnSuccess(RouteApiType apiType, String json, HttpRequestModel entity) {
		OnSuccess(apiType, json);
	}

	@Override
	public void OnFail(RouteApiType apiType, ErrorCode code) {
		replyArrived(apiType);
		// Other codes pass their English description, which failReason returns unchanged since it
		// is not JSON, so DataReturn shows it.
		DataReturn(false, apiType, code == ErrorCode.NO_INTERNET || code == ErrorCode.NO_WIFI
				? getString(R.string.error_no_network) : code.getDescription_en());
	}

	@Override
	public void OnFail(RouteApiType apiType, ErrorCode code, HttpRequestModel entity) {
		OnFail(apiType, code);
	}

	/**
	 * A reply of the server or the reason a request failed. Subclasses handle their types after
	 * calling this.
	 */
	protected void DataReturn(boolean success, RouteApiType apiType, String json) {
		if (success) {
			if (apiType == RouteApiType.V3_LOGIN || apiType == RouteApiType.V3_LOGIN_THIRD
					|| apiType == RouteApiType.USER_CHECK_LOGIN) {
				Utils.saveUserInfo(this, json);
				// Re-read after the save, so this screen holds the account ICamGlobal now has.
				userInfo = app.getUserinfo();
			}
		} else {
			String reason = failReason(json);
			Utils.sysoInfo(apiType + " failed: " + json);
			if (!TextUtils.isEmpty(reason)) {
				showMsg(reason);
			}
		}
	}

	/** The server says yes unless "status" is not 1 or, without a status, it names an error_code. */
	private boolean isSuccessReply(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// With "status" only 1 passes, so {"status":0} fails; without it, {"error_code":3}
			// fails and {"id":5} passes.
			return obj.has("status") ? obj.optInt("status") == 1 : !obj.has("error_code");
		} catch (Exception e) {
			// replies that are not a JSON object (lists, XML of the LAN devices) are taken as they are
			return true;
		}
	}

	/** Text for the user from a failed reply: the app's message for its error, else the server's. */
	private String failReason(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			String reason = obj.has("error_code") ? ErrorUtil.errorMsg(this, obj) : "";
			// When errorMsg gives nothing the server's error_msg is used, and optString gives ""
			// if that is missing too, so no message shows.
			return TextUtils.isEmpty(reason) ? obj.optString("error_msg") : reason;
		} catch (Exception e) {
			return json;
		}
	}

	private void replyArrived(RouteApiType apiType) {
		// remove is false for a request sent without the dialog or cleared by a dismissal, so its
		// reply never closes the dialog; with two recorded requests the first reply leaves it up
		// and the second closes it.
		if (dialogRequests.remove(apiType) && dialogRequests.isEmpty()) {
			dismissBaseDialog();
		}
	}

	protected void showBaseDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.common_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			// The listener runs whether dismissBaseDialog or a back press closes the dialog,
			// clearing the record either way.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					progressDialogDissmissed();
				}
			});
		}
		// The isShowing test stops a second request from showing it again, and nothing is shown
		// once the activity is finishing.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	protected void dismissBaseDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The progress dialog went away, because the replies came or the user backed out of it;
	 * replies still to come no longer hold it.
	 */
	protected void progressDialogDissmissed() {
		dialogRequests.clear();
	}

	protected void showMsg(int resId) {
		CustomToast.show(this, resId);
	}

	protected void showMsg(String msg) {
		CustomToast.show(this, msg);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps the dialog from outliving the activity's window.
		dismissBaseDialog();
		super.onDestroy();
	}
}
