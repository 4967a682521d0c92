/*
 * Builds a dialog with an optional title, a ListView of plain strings and a single button, four
 * fifths of the screen wide. Builder's chained setters store the settings, and create() inflates
 * the layout and wires everything from them. Tapping a row reports only its index to
 * OnSelectListener and then dismisses the dialog. The button either runs the caller's listener or,
 * when none is set, just dismisses.
 */
package com.talletro.icam.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletro.icam.R;

public class CustomForgetDialog extends Dialog {
    public CustomForgetDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomForgetDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mSingleButtonText;
        private OnClickListener mSingleButtonClickListener;
        private OnSelectListener mListener;

        private View mContentView;

        private String title;
        private String[] items;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setContentView(View contentView) {
            this.mContentView = contentView;
            return this;
        }

        /**
         * The text is stored, but create() never applies it to the button, so only the listener
         * part of this call takes effect.
         */
        public Builder setSingleButton(int resid, OnClickListener listener) {
            this.mSingleButtonText = (String) mContext.getText(resid);
            this.mSingleButtonClickListener = listener;
            return this;
        }

        public Builder setSingleButton(String singleButtonText, OnClickListener listener) {
            this.mSingleButtonText = singleButtonText;
            this.mSingleButtonClickListener = listener;
            return this;
        }

        public Builder setItems(String[] itemString) {
            this.items = itemString;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(OnSelectListener listener) {
            this.mListener = listener;
            return this;
        }

        public CustomForgetDialog create() {
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomForgetDialog dialog = new CustomForgetDialog(mContext, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_layout_forget, null);
            dialog.addContentView(layout, layoutParams);

            // A custom listener receives BUTTON_NEUTRAL and replaces the default dismiss, so
            // closing the dialog is then up to that listener.
            if (mSingleButtonClickListener != null) {
                layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mSingleButtonClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
                    }
                });
            } else {
                layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            if (items != null) {
                ListView lv_dialog = (ListView) layout.findViewById(R.id.lv_dialog);
                // ArrayAdapter with only a layout resource requires item_forget_way's root to be a
                // TextView. Each string is shown through its toString text.
                lv_dialog.setAdapter(new ArrayAdapter(mContext, R.layout.item_forget_way, items));
                lv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the index goes out, so the caller maps it back to the array it
                        // passed to setItems. The dialog closes even with no listener.
                        if (mListener != null) mListener.onSelect(position);
                        dialog.dismiss();
                    }
                });
            }
            // A caller-supplied view replaces every child of the content container.
            if (mContentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(mContentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A null or empty title leaves whatever title text the layout defines.
            if(!TextUtils.isEmpty(title)){
                TextView tv_dialog_title = (TextView) layout.findViewById(R.id.tv_dialog_title);
                tv_dialog_title.setText(title);
            }
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);

            Window dialogWindow = dialog.getWindow();
            // Needs an Activity Context; any other Context fails this cast with
            // ClassCastException.
            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Rect frame = new Rect();
            View decorView = ((Activity) mContext).getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(frame);
            // Multiplying before dividing keeps more of the integer result. For example, 1079*4/5
            // gives 863, while 1079/5*4 would give 860. The height is left as the window
            // attributes already had it.
            lp.width = dm.widthPixels*4/5;
            dialogWindow.setAttributes(lp);
            return dialog;
        }
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

}
