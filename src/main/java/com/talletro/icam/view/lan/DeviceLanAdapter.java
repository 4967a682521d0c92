/*
 * Binds a list of Device objects to rows of a list view and recycles each row through a ViewHolder
 * kept in the row's tag. Online devices show a snapshot bitmap, which is looked up first in this
 * adapter's SnapCache and loaded with Utils.getBitmap on a miss. Offline devices show placeholder
 * images and hide the play button. Every clickable child stores its list position as a tag and
 * shares one click listener, which either opens LanDeviceSettingActivity or, when Wi-Fi is up and
 * SIP is ready, calls jumpToPlay. ICamGlobal.isItemClickProcessing is set before each play jump so
 * that repeated taps are ignored, and this class clears it only when a device has no SIP username.
 */
package com.talletro.icam.view.lan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.SnapCache;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.icam.view.widget.CustomToast;

import java.util.List;

public class DeviceLanAdapter extends BaseAdapter {

    private Context context;
    private List<Device> deviceList;
    SharedPreferences sp;
    ConnectivityManager connectivity;
    NetworkInfo wifiNetworkInfo;
    NetworkInfo mobileNetworkInfo;

    public DeviceLanAdapter(Context context, List<Device> deviceList) {
        this.context = context;
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.deviceList = deviceList;
        sp = context.getSharedPreferences("spConfig", Context.MODE_PRIVATE);
        // Each adapter instance builds its own cache, passing SnapCache a limit of 12 * 1024 *
        // 1024 = 12582912.
        snapCache = new SnapCache(12 * 1024 * 1024);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order rather than identity and shift
        // when the list changes.
        return position;
    }

    /**
     * Holds the view last handled by the click listener, and that view's position tag is what
     * jumpToPlay reads.
     */
    public View clickView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its children are looked up only once; recycled rows reuse the
        // holder from their tag, so every branch below must set each child's state explicitly.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_device_lan, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ll_device_item = (LinearLayout) convertView.findViewById(R.id.ll_device_item);
            viewHolder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            viewHolder.tv_isonline = (TextView) convertView.findViewById(R.id.tv_isonline);
            viewHolder.tv_net_type = (TextView) convertView.findViewById(R.id.tv_net_type);
            viewHolder.tv_history_video = (TextView) convertView.findViewById(R.id.tv_history_video);
            viewHolder.btn_device_setting = (Button) convertView.findViewById(R.id.btn_device_setting);
            viewHolder.rl_preview = (RelativeLayout) convertView.findViewById(R.id.rl_preview);
            viewHolder.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
            viewHolder.btn_play = (Button) convertView.findViewById(R.id.btn_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Device tempDevice = deviceList.get(position);
        viewHolder.tv_device_name.setText(tempDevice.getNick());
        // Bound devices get the "more" settings icon and others get the plain one.
        if (tempDevice.getIs_BindDevice()) {
            viewHolder.btn_device_setting.setBackgroundResource(R.drawable.device_setting_more);
        } else {
            viewHolder.btn_device_setting.setBackgroundResource(R.drawable.device_setting);
        }
        // Only the value 1 counts as online, and any other value takes the offline branch.
        if (tempDevice.getOnline() == 1) {
            // The cache is keyed by device id, so a snapshot follows its device even when list
            // positions change.
            Bitmap bitmap = snapCache.get(tempDevice.getDid());
            if (bitmap == null) {
                bitmap = Utils.getBitmap(tempDevice.getDid(), context).get();
                // A null result is not cached, so the next bind of this row tries loading again.
                if (bitmap != null) {
                    Utils.sysoInfo("snap放入缓存");
                    snapCache.put(tempDevice.getDid(), bitmap);
                }
            } else {
                Utils.sysoInfo("从缓存中取snap");
            }
            if (bitmap != null) {
                viewHolder.ll_device_item.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                viewHolder.ll_device_item.setBackgroundResource(R.drawable.device_default);
            }
            // The preview image is set to transparent so the snapshot background behind it stays
            // visible.
            viewHolder.iv_preview.setImageResource(R.drawable.transparent);
            viewHolder.btn_play.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_device_item.setBackgroundResource(R.drawable.nodevice_bg);
            viewHolder.iv_preview.setImageResource(R.drawable.v2_login_logo);
            viewHolder.btn_play.setVisibility(View.GONE);
        }

        if (tempDevice.getIs_history_video()) {
            viewHolder.tv_history_video.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_history_video), null, null, null);
            viewHolder.tv_history_video.setTag(position);
            viewHolder.tv_history_video.setOnClickListener(clickListener);
        } else {
            viewHolder.tv_history_video.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Tags hold the position so the shared listener can look up the device in deviceList when
        // the view is clicked.
        viewHolder.rl_preview.setTag(position);
        viewHolder.rl_preview.setOnClickListener(clickListener);
        viewHolder.btn_play.setTag(position);
        viewHolder.btn_play.setOnClickListener(clickListener);
        viewHolder.btn_device_setting.setTag(position);
        viewHolder.btn_device_setting.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so that rebinding skips findViewById.
     */
    private static class ViewHolder {
        public LinearLayout ll_device_item;
        public TextView tv_device_name;
        public TextView tv_isonline;
        public TextView tv_net_type;
        public TextView tv_history_video;
        public Button btn_device_setting;
        public RelativeLayout rl_preview;
        public ImageView iv_preview;
        public Button btn_play;
    }

    View dialogContentView, dialogOfflineView;
    AlertDialog dialog, dialogOffline;
    /**
     * The device most recently sent to PlayVideoActivity.
     */
    Device jumpDevice;
    public SnapCache snapCache;

    /**
     * One listener serves every row and branches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Keeps the position of the last settings click between calls.
        int position = 0;

        @Override
        public void onClick(View v) {
            clickView = v;
            int id = v.getId();
            if (id == R.id.btn_play || id == R.id.rl_preview) { // 播放按钮
                Utils.sysoInfo("item click");
                // Only a connected Wi-Fi network allows playback, so a mobile-only connection
                // shows the no-network toast.
                wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                    // While a previous play click is still being processed, further clicks are
                    // dropped without feedback.
                    if (ICamGlobal.isItemClickProcessing) {
                        Utils.sysoInfo("isItemClickProcessing return");
                    } else if (!ICamGlobal.isSipCreated) {
                        CustomToast.show(context, R.string.play_sip_init_waiting);
                    } else {
                        // The flag is raised before the jump, so a second tap that arrives before
                        // the activity starts is ignored.
                        ICamGlobal.isItemClickProcessing = true;
                        jumpToPlay(clickView);
                    }
                } else {
                    CustomToast.show(context, R.string.error_no_network);
                }
            } else if (id == R.id.btn_device_setting) { // 设备设置
                position = (Integer) v.getTag();
                // The Device goes to the settings screen as the "device" extra, which that screen
                // reads back as a Serializable.
                context.startActivity(new Intent(context.getApplicationContext(), LanDeviceSettingActivity.class)
                        .putExtra("device", deviceList.get(position))
                );
                Utils.sysoInfo("传递的device:" + deviceList.get(position));
            }
        }
    };

    public void jumpToPlay(View v) {
        int position = (Integer) v.getTag();
        jumpDevice = deviceList.get(position);
        // A null or empty SIP username means nothing can be played, so the flag is cleared here to
        // let the next tap go through.
        if (TextUtils.isEmpty(jumpDevice.getSip_username())) {
            CustomToast.show(context, R.string.common_none_account);
            ICamGlobal.isItemClickProcessing = false;
        } else {
            context.startActivity(new Intent(context.getApplicationContext(), PlayVideoActivity.class).putExtra("device", jumpDevice));
        }
    }
}
