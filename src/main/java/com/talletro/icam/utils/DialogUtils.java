/*
 * Builds dialogs in code. frame lays out a padded vertical column with an optional title, buttons
 * adds the Cancel and OK row, and show sets the content and cancelability and then displays the
 * dialog. The three public calls differ only in the middle view: a message, a text field or a
 * server web page. The first two hand the shown Dialog back so the caller can close it from its
 * listener.
 */
package com.talletro.icam.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;

/**
 * The app's common dialogs. Their views are built here; the buttons carry the ids
 * R.id.btn_positive and R.id.btn_negative that the listeners look at, and the callers dismiss
 * the dialog themselves.
 */
public class DialogUtils {

	/**
	 * Shows a message with two buttons; null button texts give "OK" and "Cancel", a null title
	 * shows none. The listener gets the clicked button.
	 */
	public static Dialog showCommonDialog(Context context, boolean cancelable, String title, CharSequence msg,
			String positive, String negative, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.alertDialog);
		LinearLayout root = frame(context, title);
		TextView message = new TextView(context);
		message.setText(msg);
		message.setPadding(0, dp(context, 12), 0, dp(context, 12));
		root.addView(message);
		// The same listener serves both buttons and tells them apart by v.getId().
		root.addView(buttons(context, positive, negative, listener, listener));
		return show(dialog, root, cancelable);
	}

	/**
	 * Shows a text field (id R.id.et_input) with the hint and text. "OK" hands the field itself
	 * to the listener, "Cancel" the cancel button.
	 */
	public static Dialog showCommonEditDialog(Context context, boolean cancelable, String title, String positive,
			String negative, String hint, String text, final View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.alertDialog);
		LinearLayout root = frame(context, title);
		final EditText input = new EditText(context);
		input.setId(R.id.et_input);
		input.setHint(hint);
		input.setSingleLine(true);
		if (text != null) {
			input.setText(text);
			// Puts the cursor after the given text, ready for typing at its end.
			input.setSelection(text.length());
		}
		root.addView(input);
		root.addView(buttons(context, positive, negative, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over the EditText instead of the button so the caller can read the text;
				// the listener then sees the id R.id.et_input, not R.id.btn_positive.
				listener.onClick(input);
			}
		}, listener));
		return show(dialog, root, cancelable);
	}

	/**
	 * Shows the instructions page `key` of the server in the phone's language, under the title.
	 */
	public static void showCommonInstructionsWebViewTipDialog(Context context, String title, String key) {
		final Dialog dialog = new Dialog(context, R.style.alertDialog);
		LinearLayout root = frame(context, title);
		WebView web = new WebView(context);
		web.loadUrl("https://" + ICamGlobal.getInstance().getServerPath() + "/instructions/" + key + "?lang="
				+ CommonUtils.getLanguageEnv());
		root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 320)));
		Button ok = new Button(context);
		ok.setId(R.id.btn_positive);
		ok.setText(android.R.string.ok);
		// Unlike the other two dialogs, this one dismisses itself, which is why the method returns
		// nothing.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(ok);
		show(dialog, root, true);
	}

	private static LinearLayout frame(Context context, String title) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(context, 16);
		root.setPadding(pad, pad, pad, pad);
		// A null or empty title both leave the title out.
		if (!TextUtils.isEmpty(title)) {
			TextView tv = new TextView(context);
			tv.setText(title);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			root.addView(tv);
		}
		return root;
	}

	private static LinearLayout buttons(Context context, String positive, String negative,
			View.OnClickListener onPositive, View.OnClickListener onNegative) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Cancel is added first, so it sits to the left of OK.
		Button neg = new Button(context);
		neg.setId(R.id.btn_negative);
		neg.setText(negative != null ? negative : context.getString(R.string.common_cancel));
		neg.setOnClickListener(onNegative);
		Button pos = new Button(context);
		pos.setId(R.id.btn_positive);
		pos.setText(positive != null ? positive : context.getString(android.R.string.ok));
		pos.setOnClickListener(onPositive);
		// Width 0 with weight 1 on both buttons splits the row into equal halves.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		row.addView(neg, half);
		row.addView(pos, new LinearLayout.LayoutParams(half));
		return row;
	}

	private static Dialog show(Dialog dialog, View content, boolean cancelable) {
		// Content and cancelability are set before show() so the dialog opens complete.
		dialog.setContentView(content);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	private static int dp(Context context, int dp) {
		// Converts dp to pixels for the screen density through Utils.dip2px.
		return Utils.dip2px(context, dp);
	}
}
