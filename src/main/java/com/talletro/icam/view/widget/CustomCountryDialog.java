/*
 * Builds a screen-wide dialog that lists ChipsItem entries as flag-and-title rows above a single
 * button. Builder's chained setters store optional settings, and create() reads them to inflate
 * the layout, fill the list, wire the button, optionally swap in a caller view, and size the
 * window. Tapping a row passes the matching ChipsItem to OnSelectListener and then dismisses the
 * dialog. ChipsAdapter draws each row and keeps its child views in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups.
 */
package com.talletro.icam.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.ChipsItem;

import java.util.List;

public class CustomCountryDialog extends Dialog {
    public CustomCountryDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomCountryDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mSingleButtonText;
        private OnClickListener mSingleButtonClickListener;
        private List<ChipsItem> mChipsItems;
        private OnSelectListener mListener;

        private View mContentView;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setContentView(View contentView) {
            this.mContentView = contentView;
            return this;
        }

        /**
         * Resolves the label from a string resource at once, so the Context given to the Builder
         * must already be able to load resources.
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

        public Builder setChipsItem(List<ChipsItem> chipsItems) {
            this.mChipsItems = chipsItems;
            return this;
        }

        public Builder setListener(OnSelectListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the fields as set at that moment. The click handlers
         * read mListener and mSingleButtonClickListener when a tap happens, but whether each
         * handler is wired at all is fixed here.
         */
        public CustomCountryDialog create() {
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomCountryDialog dialog = new CustomCountryDialog(mContext, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_layout_country, null);
            dialog.addContentView(layout, layoutParams);

            // When no items were supplied, no adapter is set and the list view stays empty.
            if (mChipsItems != null) {
                ListView listView = (ListView) layout.findViewById(R.id.dialog_listview);
                ChipsAdapter adapter = new ChipsAdapter(mContext, mChipsItems);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the same list the adapter shows, so the reported
                        // item matches the tapped row. The dialog closes after every tap, whether
                        // or not a listener was set.
                        if (mListener != null) mListener.onSelect(mChipsItems.get(position));
                        dialog.dismiss();
                    }
                });
            }
            // Without a label, the button keeps the text defined in the layout.
            if (mSingleButtonText != null) {
                ((TextView) layout.findViewById(R.id.dialog_cancel)).setText(mSingleButtonText);
            }
            // A custom listener receives BUTTON_NEUTRAL and replaces the default dismiss, so the
            // dialog stays open unless that listener closes it.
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
            // A caller-supplied view takes the place of everything inside the content container
            // and fills it in both directions.
            if (mContentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(mContentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            // Touches outside the window no longer close the dialog, but the dialog is still
            // cancelable in other ways, such as the back key.
            dialog.setCanceledOnTouchOutside(false);

            Window dialogWindow = dialog.getWindow();
            // The Context must be an Activity here, because its window manager and decor view are
            // used; any other Context throws ClassCastException.
            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Rect frame = new Rect();
            View decorView = ((Activity) mContext).getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(frame);
            // The height is the screen height minus the top of the activity's visible frame. For
            // example, a 1920 px tall screen with frame.top 72 gives a 1848 px dialog, which
            // starts below that top strip. The width is the full screen width.
            lp.height = dm.heightPixels - frame.top;
            lp.width = dm.widthPixels;
            dialogWindow.setAttributes(lp);
            return dialog;
        }
    }

    public interface OnSelectListener {
        void onSelect(ChipsItem chipsItem);
    }

    /**
     * Adapts the ChipsItem list for the ListView, using the list index as both item and id.
     */
    static class ChipsAdapter extends BaseAdapter {
        private List<ChipsItem> mChipsItems;
        private LayoutInflater mLayoutInflater;

        public ChipsAdapter(Context context, List<ChipsItem> chipsItems) {
            mChipsItems = chipsItems;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return mChipsItems == null ? 0 : mChipsItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mChipsItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its views are cached in the tag. Otherwise the cached holder is reused, and only the
            // content below is rebound.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_country, null);
                viewHolder = new ViewHolder();

                viewHolder.item_iv_flag = (ImageView) convertView.findViewById(R.id.item_iv_flag);
                viewHolder.item_tv_country = (TextView) convertView.findViewById(R.id.item_tv_country);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ChipsItem chipsItem = mChipsItems.get(position);

            int imageid = chipsItem.getImageid();
            String title = chipsItem.getTitle();
            // The value from getImageid must be a valid drawable resource id, because it is passed
            // straight to setImageResource.
            viewHolder.item_iv_flag.setImageResource(imageid);
            viewHolder.item_tv_country.setText(title);
            return convertView;
        }

        class ViewHolder {
            public ImageView item_iv_flag;
            public TextView item_tv_country;
        }
    }
}
