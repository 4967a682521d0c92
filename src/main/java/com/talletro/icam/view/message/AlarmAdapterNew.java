/*
 * Shows a list of alarm records as rows, each with an optional date header, a title built from the
 * record's type and return data, a sender name, a time, a delete checkbox and a preview picture.
 * The caller supplies the list through setSourceData or refresh, and the adapter registers itself
 * on the ListView as the click and scroll listener. Rows whose version is not "3.0" either display
 * their stored picture URL or ask AlarmUtils.urlTask for one, at most twice per item, then rebind.
 * Rows whose version is "3.0" request temporary storage credentials through
 * RouteLibraryController, and downURL turns them into a presigned URL that is shown if the row
 * still shows that item. The context must be a MainActivity, because row binding and checkbox
 * changes cast it to one.
 */
package com.talletro.icam.view.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletro.icam.R;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.utils.AlarmUtils;
import com.talletro.icam.utils.ImageLoaderHelper;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the data adapter and as the item click listener; the constructor registers it on
 * the ListView it receives, so taps on that list reach onItemClick.
 */
public class AlarmAdapterNew extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Cast to MainActivity when reading the user's auth string and when updating the delete count,
     * so any other Context type makes those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * Held by reference rather than copied, so changes the caller makes to the list show up on the
     * next notifyDataSetChanged; null until setSourceData or refresh is called, and getCount
     * reports 0 meanwhile.
     */
    private List<AlarmModel> alarmList;
    private LayoutInflater inflater;
    private DisplayImageOptions mOptions;
    /**
     * Formats today's date as "yyyy-MM-dd" for a plain string comparison with getTimeYMD, so the
     * "today" label appears only when the item's date string uses exactly that pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only through refresh; when true, rows show their delete checkbox and row taps do not
     * open the picture viewer.
     */
    private boolean isShowDelete;
    private Resources mResources;
    // 用于回调更新
    private Handler mHandler;
    /**
     * Replaced on every downURL call, so it always holds the client built from the most recent set
     * of credentials.
     */
    private OSS mOSSClient;

    /**
     * Counts, per item object, how many binds found no usable picture URL on a row whose version
     * is not 3.0; entries are never removed, so the limit of two URL requests holds for the
     * adapter's lifetime.
     */
    private Map<AlarmModel, Integer> timeoutTimesMap;

    /**
     * One listener instance is passed to every display started by downURL; its URI list is static,
     * so first-display tracking is shared across all adapter instances.
     */
    private ImageLoadingListenerImpl mImageLoadingListenerImpl = new ImageLoadingListenerImpl();

    /**
     * The list starts out null and stays empty until setSourceData or refresh supplies data; the
     * handler is kept only for the expiry checks run when scrolling stops.
     */
    public AlarmAdapterNew(Context context, ListView listView, Handler handler) {
        this.mContext = context;
        this.mResources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.alarmList = null;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mOptions = ImageLoaderHelper.getInstance(context).getDisplayOptions(true);
        this.mHandler = handler;
        this.timeoutTimesMap = new HashMap<AlarmModel, Integer>();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scroll_state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                        // When scrolling stops, each visible item is passed to
                        // AlarmUtils.checkExpiredAndNULL; the size bound stops the loop early if
                        // the ListView reports positions past the list's end, e.g. first 3 and
                        // last 8 with 6 items checks only 3, 4 and 5.
                        for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition() && i < alarmList.size(); i++) {
                            AlarmUtils.checkExpiredAndNULL(alarmList.get(i), mHandler);
                        }
                        break;
                    // 滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scroll_state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                        break;
                    // 滑行时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scroll_state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Holds -1 until the first scroll state change, then the constant for the most recent state.
     */
    private int scroll_state = -1;

    /**
     * Replaces the list without calling notifyDataSetChanged, unlike refresh, so the caller must
     * trigger a redraw itself.
     */
    public void setSourceData(List<AlarmModel> list) {
        this.alarmList = list;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    @Override
    public int getCount() {
        return alarmList == null ? 0 : alarmList.size();
    }

    @Override
    public Object getItem(int pos) {
        return alarmList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // replaced.
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final AlarmModel item = alarmList.get(pos);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout's root parameters are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.item_alarm_new, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_title_date);
            viewHolder.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_cam_name = (TextView) convertView.findViewById(R.id.tv_cam_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.pbloading = (ProgressBar) convertView.findViewById(R.id.pb_album);
            viewHolder.ll_title_date = (LinearLayout) convertView.findViewById(R.id.ll_title_date);
            viewHolder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The picture view remembers its item, so a late picture reply for a recycled row is dropped.
        viewHolder.iv_preview.setTag(item);
        String nickName = getNickName(item.getFromNick(), item.getFrom());
        viewHolder.tv_cam_name.setText(nickName);
        viewHolder.tv_time.setText(item.getTimeHMS());
        // The listener is attached before setChecked so that the setChecked call reaches the
        // listener for this item rather than the previous one; otherwise rebinding a recycled row
        // would overwrite the delete flag of whatever item the row showed before.
        viewHolder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The comparison turns the call made by setChecked during binding into a no-op, so
                // only real user toggles change the flag and the delete count.
                if (item.isDelete() != isChecked) {
                    item.setDelete(isChecked);
                    // The fragment may not exist yet, so the count is only refreshed when it does.
                    if (((MainActivity) mContext).jpushMsgFragment != null) {
                        ((MainActivity) mContext).jpushMsgFragment.updateDeleteCount();
                    }
                }
            }
        });
        viewHolder.cb_delete.setChecked(item.isDelete());
        // The title is chosen by exact match on the type string, and most types append a
        // return-data suffix; when the return data matches none of the listed values the suffix is
        // empty, e.g. type "02" with return data "1" gives the type02 text plus rd_common_1, while
        // return data "5" gives only the type02 text.
        if (item.getType().equals("200")) {
            viewHolder.tv_title.setText(mResources.getString(R.string.type200));
        } else if (item.getType().equals("201")) {
            viewHolder.tv_title.setText(mResources.getString(R.string.type201));
        } else if (item.getType().equals("220")) {
            viewHolder.tv_title.setText(mResources.getString(R.string.type220));
        } else if (item.getType().equals("221")) {
            viewHolder.tv_title.setText(mResources.getString(R.string.type221));
        } else if (item.getType().equals("01")) {
            // Type "01" is the only type with three listed return values, each with its own
            // string.
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_01_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_01_1);
            } else if ("2".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_01_2);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type01) + returnData);
        } else if (item.getType().equals("02")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type02) + returnData);
        } else if (item.getType().equals("03")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type03) + returnData);
        } else if (item.getType().equals("04")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type04) + returnData);
        } else if (item.getType().equals("05")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type05) + returnData);
        } else if (item.getType().equals("06")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type06) + returnData);
        } else if (item.getType().equals("07")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type07) + returnData);
        } else if (item.getType().equals("09")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type09) + returnData);
        } else if (item.getType().equals("10")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type10) + returnData);
        }
        else if (item.getType().equals("40")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type40) + returnData);
        } else if (item.getType().equals("A4")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.typeA4) + returnData);
        } else if (item.getType().equals("A5")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.typeA5) + returnData);
        } else if (item.getType().equals("B0")) {
            String returnData = "";
            if ("0".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_0);
            } else if ("1".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_common_1);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.typeB0) + returnData);
        } else if (item.getType().equals("69")) {
            // Types "69" and "70" each recognize exactly the return values "23", "24", "28" and
            // "29", checked in that order.
            String returnData = "";
            if ("23".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_69_23);
            } else if ("24".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_69_24);
            }

            else if ("28".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_69_28);
            }

            else if ("29".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_69_29);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type69) + returnData);
        } else if (item.getType().equals("70")) {
            String returnData = "";
            if ("23".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_70_23);
            } else if ("24".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_70_24);
            }

            else if ("28".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_70_28);
            }

            else if ("29".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_70_29);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type70) + returnData);
        } else if (item.getType().equals("43")) {
            String returnData = "";
            // Type "43" matches the four-character return values exactly, so "100" without the
            // leading zero gets no suffix.
            if ("0100".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_43_0100);
            } else if ("0101".equals(item.getReturnData())) {
                returnData = mContext.getString(R.string.rd_43_0101);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type43) + returnData);
        } else if (item.getType().equals("67")) {
            String returnData = "";
            // Type "67" tests only the ending, so any return data ending in "23", such as "0123",
            // gets the suffix.
            if (item.getReturnData().endsWith("23")) {
                returnData = mContext.getString(R.string.rd_67_end_23);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type67) + returnData);
        } else if (item.getType().equals("68")) {
            String returnData = "";
            // Type "68" checks the endings "23", "24" and "29" in that order; other endings give
            // no suffix.
            if (item.getReturnData().endsWith("23")) {
                returnData = mContext.getString(R.string.rd_68_end_23);
            } else if (item.getReturnData().endsWith("24")) {
                returnData = mContext.getString(R.string.rd_68_end_24);
            } else if (item.getReturnData().endsWith("29")) {
                returnData = mContext.getString(R.string.rd_68_end_29);
            }
            viewHolder.tv_title.setText(mResources.getString(R.string.type68) + returnData);
        } else {
            // Any type not listed above gets the generic unknown title with no return-data suffix.
            viewHolder.tv_title.setText(mResources.getString(R.string.common_unknown));
        }
        // The header reads "today" only when the formatted current date equals the item's date
        // string; otherwise it shows that string unchanged.
        if (dateFormat.format(new Date()).equals(item.getTimeYMD())) {
            viewHolder.tv_date.setText(mResources.getString(R.string.common_today));
        } else {
            viewHolder.tv_date.setText(item.getTimeYMD());
        }
        if (isShowDelete) {
            viewHolder.cb_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cb_delete.setVisibility(View.GONE);
        }
        // The first row and each row whose date differs from the row above get a 56dp header with
        // the date shown; the rest get a 14dp spacer with the date hidden, e.g. dates A, A, B give
        // header, spacer, header. The list must be sorted by date for these groups to line up.
        ViewGroup.LayoutParams params = viewHolder.ll_title_date.getLayoutParams();
        if (pos == 0) {
            viewHolder.tv_date.setVisibility(View.VISIBLE);
            params.height = Utils.dip2px(mContext, 56);
            viewHolder.ll_title_date.setLayoutParams(params);
        } else if (pos < getCount() && !alarmList.get(pos).getTimeYMD().equals(alarmList.get(pos - 1).getTimeYMD())) {
            params.height = Utils.dip2px(mContext, 56);
            viewHolder.ll_title_date.setLayoutParams(params);
            viewHolder.tv_date.setVisibility(View.VISIBLE);
        } else {
            params.height = Utils.dip2px(mContext, 14);
            viewHolder.ll_title_date.setLayoutParams(params);
            viewHolder.tv_date.setVisibility(View.GONE);
        }


        // Picture handling branches on version: a non-empty version other than "3.0" (any case)
        // that has a url key, then version "3.0", and otherwise the default image, which also
        // covers an empty version.
        if (!TextUtils.isEmpty(item.getVersion()) && !item.getVersion().equalsIgnoreCase("3.0") && !TextUtils.isEmpty(item.getUrl_key())) {
            String auth = ((MainActivity) mContext).getUserInfo().getAuth();
            String picture_url = "";
            String url_key = "";
            String tid = "";
            String expires = "";
            if (!TextUtils.isEmpty(item.getPicture_url())) {
                picture_url = item.getPicture_url();
            }
            if (!TextUtils.isEmpty(item.getUrl_key())) {
                url_key = item.getUrl_key();
            }
            if (!TextUtils.isEmpty(item.getTime())) {
                tid = item.getTime();
            }
            if (item.getUrl_expires_timestamp() >= 0) {
                expires = String.valueOf(item.getUrl_expires_timestamp());
            }
            // 下载图片
            if (item.getPicture_url() != null && !item.getPicture_url().equals("404")) {
                try {
                    ImageLoader.getInstance().displayImage(item.getPicture_url(), viewHolder.iv_preview, mOptions, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.iv_preview.setImageResource(R.drawable.v2_device_default);
                }
            } else {
                // The default image is shown while no URL is available, and the first miss for an
                // item stores a count of 1.
                viewHolder.iv_preview.setImageResource(R.drawable.v2_device_default);
                if (null == timeoutTimesMap.get(item)) {
                    timeoutTimesMap.put(item, 1);
                } else {
                    timeoutTimesMap.put(item, timeoutTimesMap.get(item) + 1);
                }

                // Requests are sent only while the count is below 3, that is on the first and
                // second misses; from the third bind on, the item keeps the default image. The
                // handler runs on the main looper, and a what of 0 calls notifyDataSetChanged so
                // getView runs again and reads any picture URL now on the item.
                if (timeoutTimesMap.get(item) < 3) {
                    AlarmUtils.urlTask(item, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    notifyDataSetChanged();
                                    break;
                            }
                        }
                    });
                }
            }
        } else if (!TextUtils.isEmpty(item.getVersion()) && item.getVersion().equalsIgnoreCase("3.0")) {
            // Unlike the branch above, this one has no request limit and never reads a stored
            // picture URL to display it.
            final String auth = ((MainActivity) mContext).getUserInfo().getAuth();
            String tid = "";
            final String urlKey;
            // The holder is captured so the reply can set the image on the view this row had when
            // the request was sent, unless that view has since been bound to another item.
            final ViewHolder holder = viewHolder;
            if (!TextUtils.isEmpty(item.getPicture_url())) {
                tid = item.getPicture_url();
            }
            // An empty url key is sent as the literal string "NULL".
            if (TextUtils.isEmpty(item.getUrl_key())) {
                urlKey = "NULL";
            } else {
                urlKey = item.getUrl_key();
            }
            // This request is sent on every bind of a 3.0 row, including rebinds while scrolling.
            // Only a reply whose status is 1 leads to a download, shown only while the row still
            // shows this item. JSON errors, other statuses and failures leave the default or
            // previous image in place.
            RouteLibraryController.getInstance().doRequest(mContext, RouteApiType.V3_TOKEN_DOWNLOAD_PIC, RouteLibraryParams
                    .V3TokenDownloadPic(auth, urlKey), new TaskResultListener() {
                @Override
                public void OnSuccess(RouteApiType routeApiType, String result) {
                    // Replies for other API types are ignored.
                    if (routeApiType== RouteApiType.V3_TOKEN_DOWNLOAD_PIC){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The "data" object is read before "status", so a reply that lacks it
                            // throws JSONException even when the status is not 1, and nothing is
                            // downloaded.
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            int status = jsonObject.getInt("status");
                            // Any of the five credential fields missing also throws JSONException
                            // before downURL is reached.
                            if (status==1){
                                String bucketName = jsonObjectData.getString("Bucket");
                                String accessKeyId = jsonObjectData.getString("AccessKeyId");
                                String accessKeySecret = jsonObjectData.getString("AccessKeySecret");
                                String securityToken = jsonObjectData.getString("SecurityToken");
                                String region = jsonObjectData.getString("Region");
                                downURL(region, bucketName, urlKey, accessKeyId, accessKeySecret, securityToken, holder.iv_preview, item);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnSuccess(RouteApiType routeApiType, String result, HttpRequestModel httpModel) {

                }

                @Override
                public void OnFail(RouteApiType routeApiType, ErrorCode errorCode) {

                }

                @Override
                public void OnFail(RouteApiType routeApiType, ErrorCode errorCode, HttpRequestModel httpModel) {

                }
            });
        } else {
            // No version at all, or a non-3.0 version without a url key, always gets the default
            // image.
            viewHolder.iv_preview.setImageResource(R.drawable.v2_device_default);
        }

        return convertView;
    }

    /**
     * Builds the endpoint by suffixing the region, e.g. a region "r" gives "r.aliyuncs.com/". Each
     * call replaces mOSSClient, so the field holds the client from the latest call. A
     * ClientException skips both the URL update and the display; a view since bound to another
     * item is not given this picture.
     */
    public void downURL(String endpoint_region, String bucketName, String objectName, String accesskeyID, String accesskeySecret, String securityToken, ImageView iv_preview, AlarmModel item) {
        String endPoint = endpoint_region + ".aliyuncs.com/";
        // The provider takes the temporary key id, secret and security token from the credential
        // reply, so each download signs with the credentials fetched for that bind.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accesskeyID, accesskeySecret, securityToken);
        mOSSClient = new OSSClient(mContext, endPoint, credentialProvider);
        try {
            // 生成有效期为3600秒的签名URL
            String URL = mOSSClient.presignConstrainedObjectURL(bucketName, objectName, 3600);
            // The URL is stored on the item itself, so it travels with the list that onItemClick
            // copies into the picture viewer's intent.
            item.setPicture_url(URL);
            // The tag was set to the item during binding, so an identity mismatch means the view
            // now shows another item and this picture is dropped.
            if (iv_preview.getTag() == item) {
                ImageLoader.getInstance().displayImage(URL, iv_preview, mOptions, mImageLoadingListenerImpl);
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty nickname is returned unchanged; otherwise the name is a prefix string chosen by
     * the sender id's start plus its last four characters, e.g. an id "abcd123456" with no known
     * prefix gives "3456". The id needs at least four characters, as substring would otherwise
     * throw.
     */
    private String getNickName(String fromNick, String from) {
        if (TextUtils.isEmpty(fromNick)) {
            // Lower-casing with Locale.ENGLISH keeps the prefix comparison independent of the
            // device language, where some locales would map letters such as "I" differently.
            if (from.toLowerCase(Locale.ENGLISH).startsWith("cmic01") || from.toLowerCase(Locale.ENGLISH).startsWith("cmic04")) {
                fromNick = mResources.getString(R.string.main_cmic01name) + from.substring(from.length() - 4);
            } else if (from.toLowerCase(Locale.ENGLISH).startsWith("cmic03") || from.toLowerCase(Locale.ENGLISH).startsWith("cmic05")) {
                fromNick = mResources.getString(R.string.main_cmic03name) + from.substring(from.length() - 4);
            } else if (from.toLowerCase(Locale.ENGLISH).startsWith("cmic02")) {
                fromNick = mResources.getString(R.string.main_cmic02name) + from.substring(from.length() - 4);
            } else {
                fromNick = from.substring(from.length() - 4);
            }
        }
        return fromNick;
    }

    /**
     * Replaces the list and the delete mode together and redraws, so checkbox visibility and click
     * behavior always change in step with the data.
     */
    public void refresh(List<AlarmModel> list, boolean isShowDelete) {
        this.alarmList = list;
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups; it is stored as the
     * row's tag.
     */
    class ViewHolder {
        TextView tv_date;
        ImageView iv_preview;
        TextView tv_title;
        TextView tv_time;
        TextView tv_cam_name;
        ProgressBar pbloading;
        LinearLayout ll_title_date;
        CheckBox cb_delete;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isShowDelete) {
            ArrayList<AlarmModel> alarms = new ArrayList<AlarmModel>();
            if (alarmList != null) {
                alarms.addAll(alarmList);
            }
            // Positions past the list's end, such as a header or footer row, open nothing.
            if (pos < alarms.size()) {
                mContext.startActivity(new Intent(mContext, ShowAlarmPicActivity.class)
                        .putExtra("alarms", alarms).putExtra("position", pos));
            }
        }
    }

    /**
     * Fades an image in the first time each URI finishes loading; later loads of the same URI
     * appear without the animation.
     */
    public static class ImageLoadingListenerImpl extends SimpleImageLoadingListener {

        /**
         * Shared process-wide and synchronized because loader callbacks may arrive from different
         * instances; entries are never removed, and contains scans the whole linked list.
         */
        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A load that completes without a bitmap is neither animated nor recorded, so a later
            // successful load of that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The URI is recorded right after the 500 ms fade starts, so a second
                    // completion for the same URI skips the animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    // the URI is a presigned URL carrying credentials, so it is not logged
                    System.out.println("===> loading");
                }
            }
        }
    }

}
