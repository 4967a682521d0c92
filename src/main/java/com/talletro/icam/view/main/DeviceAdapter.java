/*
 * Binds a list of Device objects to list rows and sends taps on each row to the matching device
 * screen. getView fills a recycled row through a ViewHolder, loads the preview snapshot from an
 * in-memory SnapCache or from Utils.getBitmap, and tags every clickable child with its row
 * position. A single shared listener reads that tag to find the device and branches on the view
 * id. A preview tap checks connectivity and the global ICamGlobal.isItemClickProcessing flag, then
 * calls jumpToPlay, which either shows a reused offline dialog or starts PlayVideoActivity.
 */
package com.talletro.icam.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.talletro.icam.view.device.config.ConfigDeviceFirstPageActivity;
import com.talletro.icam.view.device.play.PlayVideoActivity;
import com.talletro.icam.view.device.play.ReplayVideoActivity;
import com.talletro.icam.view.device.setting.DeviceSettingActivity;
import com.talletro.icam.view.protect.SafeProtectActivity;
import com.talletro.icam.view.share.DeviceShareActivity;
import com.talletro.icam.view.widget.CustomToast;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private List<Device> deviceList;
	private Context context;
	/**
	 * Queried on every preview tap to learn whether mobile data or Wi-Fi is connected; the two
	 * NetworkInfo fields below hold the latest result.
	 */
	ConnectivityManager connectivity;
	NetworkInfo mobileNetworkInfo;
	NetworkInfo wifiNetworkInfo;
	SharedPreferences sp;
	/**
	 * Device chosen by the latest jumpToPlay call; the offline dialog's buttons read this field
	 * when tapped, so they act on the device that last opened the dialog.
	 */
	private Device jumpDevice;
	View dialogContentView;
	AlertDialog dialogOffline;
	View dialogOfflineView;
	Dialog dialog;
	public SnapCache snapCache;

	private View.OnClickListener clickListener;
	/**
	 * The view from the most recent click, set before any branch runs so jumpToPlay can read its
	 * position tag.
	 */
	public View clickView;

	public DeviceAdapter(Context context, List<Device> deviceList) {
		this.context = context;
		connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.deviceList = deviceList;
		sp = context.getSharedPreferences("spConfig", Context.MODE_PRIVATE);
		// One snapshot cache per adapter, keyed by device id in getView.
		snapCache = new SnapCache(12582912);
		// Shared by every button and preview in every row; the row is found only through the
		// Integer tag that getView puts on the view.
		clickListener = new View.OnClickListener() {
			// Overwritten by each button branch before it is read, so a value left over from an
			// earlier click is never used.
			int position = 0;
			@Override
			public void onClick(View v) {
				clickView = v;
				int id = v.getId();
				if (id == R.id.iv_preview) {// 进入播放
					Utils.sysoInfo("item click");
					mobileNetworkInfo = connectivity
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNetworkInfo = connectivity
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Stops here when neither mobile data nor Wi-Fi is connected; a null
					// NetworkInfo counts as disconnected.
					if (((mobileNetworkInfo == null || !mobileNetworkInfo
							.isConnected())) && (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())) {
						CustomToast.show(context, R.string.error_no_network);
						return;
					}
					// Drops repeat taps while an earlier preview tap is still being handled.
					// Within this class the flag is cleared only on the no-account and offline
					// paths of jumpToPlay.
					if (ICamGlobal.isItemClickProcessing) {
						Utils.sysoInfo("isItemClickProcessing return");
						return;
					}
					ICamGlobal.getInstance();
					ICamGlobal.isItemClickProcessing = true;
					Device device = deviceList.get((Integer) v.getTag());
					// The first two branches both need an online device on mobile data with no
					// Wi-Fi; the first also needs the per-user protect preference, which defaults
					// to true. Both jump to play and then show the data-usage toast, so the
					// preference does not change the outcome here.
					if (device != null && device.getOnline() == 1
							&& mobileNetworkInfo != null
							&& mobileNetworkInfo.isConnected()
							&& (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())
							&& sp.getBoolean(getUUID() + "_network_protect", true)) {
						// 如果是流量并且开启流量保护
						// 显示提示！
						Utils.sysoInfo("开启流量保护,需要确认。");
						jumpToPlay(clickView);
						CustomToast.show(context, R.string.main_network_protect_info);
					} else if (device != null && device.getOnline() == 1
							&& mobileNetworkInfo != null
							&& mobileNetworkInfo.isConnected()
							&& (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())) {
						jumpToPlay(clickView);
						CustomToast.show(context, R.string.main_network_protect_info);
					} else {
						Utils.sysoInfo("不满足流量保护的条件,直接跳转");
						jumpToPlay(clickView);
					}
				} else if (id == R.id.btn_device_replay) {// 录像回放
					// Replay and safe-protect refuse offline devices (online == 0), while the
					// settings branch opens for any device.
					position = (Integer) v.getTag();
					if(deviceList.get(position).getOnline() == 0){
						CustomToast.show(context, R.string.setting_device_offline);
						return;
					}
					context.startActivity(new Intent(context
							.getApplicationContext(), ReplayVideoActivity.class)
							.putExtra("device", deviceList
									.get(position)));
				} else if (id == R.id.btn_device_setting) {// 进入设备设置界面
					position = (Integer) v.getTag();
					context.startActivity(new Intent(context
							.getApplicationContext(), DeviceSettingActivity.class)
							.putExtra("device", deviceList
									.get(position)));
				} else if (id == R.id.btn_device_protect) {// 安全防护
					position = (Integer) v.getTag();
					if(deviceList.get(position).getOnline() == 0){
						CustomToast.show(context, R.string.setting_device_offline);
						return;
					}
					context.startActivity(new Intent(context,
							SafeProtectActivity.class).putExtra("device",
							deviceList.get(position)));
				} else if (id == R.id.btn_device_share) {// 设备分享
					position = (Integer) v.getTag();
					// Only bound devices open the share screen; tapping share on a shared-in
					// device does nothing, and its share button sits in a row section that getView
					// hides.
					if (deviceList.get(position).getIs_BindDevice()) {
						// 分享被绑定设备
						Intent intent = new Intent(context,
								DeviceShareActivity.class);
						intent.putExtra("device",
								deviceList.get(position));
						context.startActivity(intent);
					}
				}
				((MainActivity) context).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			}
		};
	}
	

	/** 跳转到播放界面 **/
	public void jumpToPlay(View v) {
		// Position comes from the tag set in getView, so the view must be one bound by this
		// adapter.
		int position = ((Integer) v.getTag()).intValue();
		
		jumpDevice = deviceList.get(position);
		/* 如果设备未注册 帐号 */
		if(TextUtils.isEmpty(jumpDevice.getSip_username())){
			CustomToast.show(context, R.string.common_none_account);
			ICamGlobal.isItemClickProcessing = false;
			return;
		}
		// 如果是离线设备
		if (jumpDevice != null && jumpDevice.getOnline() == 0) {
			ICamGlobal.isItemClickProcessing = false;
			if (dialogOffline == null) {
				dialogOffline = new AlertDialog.Builder(context, R.style.alertDialog).create();
			}
			if (dialogOfflineView == null) {
				// Inflated with the activity's custom dialog container as root, which is why the
				// context must also be an Activity.
				dialogOfflineView = LinearLayout.inflate(context, R.layout.custom_alertdialog_offline, (ViewGroup) ((Activity) context).findViewById(R.id.ll_custom_alertdialog));
			
				dialogOfflineView.findViewById(R.id.btn_refreshList).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogOffline != null && dialogOffline.isShowing()) {
							dialogOffline.dismiss();
						}
						// 刷新设备列表
						((MainActivity)context).getDeviceList(true);
					}
				});
				dialogOfflineView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 仍要浏览
						if (dialogOffline != null && dialogOffline.isShowing()) {
							dialogOffline.dismiss();
						}
						// 启动视频画面
						context.startActivity(new Intent(context,
								PlayVideoActivity.class).putExtra("device", jumpDevice));// 跳转到播放界面
					}
				});
				dialogOfflineView.findViewById(R.id.btn_wifi_setting).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (dialogOffline != null && dialogOffline.isShowing()) {
							dialogOffline.dismiss();
						}
						// Wifi配置
						context.startActivity(new Intent(context, ConfigDeviceFirstPageActivity.class).
								putExtra("deviceId", jumpDevice.getDid()));
					}
				});
				dialogOfflineView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 取消
						if (dialogOffline != null && dialogOffline.isShowing()) {
							dialogOffline.dismiss();
						}
					}
				});
			}
			// The title is rewritten on every show because the view is shared across devices.
			// setContentView comes after show because an AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			dialogOffline.show();
			((TextView) dialogOfflineView.findViewById(R.id.tv_title)).setText(jumpDevice.getNick()
					+ context.getString(R.string.setting_device_offline));
			dialogOffline.setContentView(dialogOfflineView);
			return;
		}
		// Online path: playback starts directly, and the processing flag is left set.
		context.startActivity(new Intent(context.getApplicationContext(),
				PlayVideoActivity.class).putExtra("device", jumpDevice));// 跳转到播放界面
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
		// Row ids are plain positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; all later work below reuses
		// the holder stored in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_device, parent, false);
			holder = new ViewHolder();
			holder.btn_device_protect = (Button) convertView
					.findViewById(R.id.btn_device_protect);
			holder.btn_device_replay = (Button) convertView
					.findViewById(R.id.btn_device_replay);
			holder.btn_device_setting = (Button) convertView
					.findViewById(R.id.btn_device_setting);
			holder.btn_device_share = (Button) convertView
					.findViewById(R.id.btn_device_share);
			holder.iv_preview = (ImageView) convertView
					.findViewById(R.id.iv_preview);
			holder.ll_bind_setting = (LinearLayout) convertView
					.findViewById(R.id.ll_bind_setting);
			holder.tv_authby = (TextView) convertView
					.findViewById(R.id.tv_authby);
			holder.tv_device_name = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			holder.tv_isonline = (TextView) convertView
					.findViewById(R.id.tv_isonline);
			// 预览图按16:9显示
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_preview.getLayoutParams();
			// Preview width is the screen width minus padding on both sides, and height keeps
			// 16:9. For example, 1080 px width and 24 px padding give 1032 px width and (int)(1032
			// * 9 / 16) = 580 px height.
			lp.width = Utils.getDeviceSize(context).widthPixels - context.getResources().getDimensionPixelSize(R.dimen.device_list_padding) * 2 ;
			lp.height = (int) (lp.width * 9.0 / 16.0);
			holder.iv_preview.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Device tempDevice = deviceList.get(position);
		holder.tv_device_name.setText(tempDevice.getNick());// 显示设备名称
		// A bound device shows the protect and share buttons and hides the owner line, while a
		// shared-in device shows only who shared it. Both branches set every view they touch, so a
		// recycled row never keeps state from another device.
		if (tempDevice.getIs_BindDevice()) {// 绑定的
			holder.ll_bind_setting.setVisibility(View.VISIBLE);
			holder.tv_authby.setVisibility(View.GONE);
			// The share count is formatted into a string resource and parsed as HTML, so that
			// resource may contain markup.
			if (tempDevice.getShares() > 0) {
				holder.btn_device_share.setText(Html.fromHtml(String.format(
						context.getString(R.string.share_already),
						tempDevice.getShares())));
				holder.btn_device_share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2_share_yes,0,0,0);
			} else {
				holder.btn_device_share.setText(R.string.share_others);
				holder.btn_device_share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2_share_no, 0, 0, 0);
			}
			if (tempDevice.getProtect() == 1) {
				holder.btn_device_protect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2_protect_yes, 0, 0, 0);
				holder.btn_device_protect.setText(R.string.protect_already);// 安全防护
			} else {
				holder.btn_device_protect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2_protect_no, 0, 0, 0);
				holder.btn_device_protect.setText(R.string.protect);// 安全防护
			}
		} else {
			holder.ll_bind_setting.setVisibility(View.GONE);
			holder.tv_authby.setVisibility(View.VISIBLE);
			holder.tv_authby.setText(Html.fromHtml(String.format(
					context.getString(R.string.share_by),
					tempDevice.getOwner())));
		}
		if (tempDevice.getOnline() == 1) {// 显示是否在线
			holder.tv_isonline.setText(context.getResources().getString(
					R.string.main_online));
			holder.tv_isonline.setBackgroundColor(context.getResources()
					.getColor(R.color.theme_color));// 设置背景颜色
		} else {
			holder.tv_isonline.setText(context.getResources().getString(
					R.string.main_offline));
			holder.tv_isonline.setBackgroundColor(context.getResources()
					.getColor(R.color.offline_color));// 设置背景颜色
		}
		// 从缓存获取背景图
		Utils.sysoInfo("##背景显示操作");
		// Snapshots are looked up by device id in the memory cache first; only a miss reads
		// through Utils.getBitmap. A null result is not cached, so later binds try the read again.
		Bitmap bitmap = snapCache.get(tempDevice.getDid());
		// 如果缓存中没有背景图
		if (bitmap == null) {
			// 从本地读取
			bitmap = Utils.getBitmap(tempDevice.getDid(), context).get();
			// 添加到缓存
			if (bitmap != null) {
				Utils.sysoInfo("snap放入缓存");
				snapCache.put(tempDevice.getDid(), bitmap);
			}
		} else {
			Utils.sysoInfo("从缓存中取snap");
		}
		if (bitmap != null) {
			Log.i("bitmapSize2", "bitmapSize = " + bitmap.getWidth() + "---"
					+ bitmap.getHeight());
			holder.iv_preview.setImageBitmap(bitmap);
		} else {
			// The default image replaces any bitmap a recycled row still shows.
			holder.iv_preview
					.setImageResource(R.drawable.v2_device_default);
		}
		// Tags and listeners are reset on every bind because a recycled row may now stand for a
		// different position.
		holder.btn_device_protect.setTag(Integer.valueOf(position));
		holder.btn_device_protect.setOnClickListener(clickListener);
		holder.btn_device_share.setTag(Integer.valueOf(position));
		holder.btn_device_share.setOnClickListener(clickListener);
		holder.btn_device_replay.setTag(Integer.valueOf(position));
		holder.btn_device_replay.setOnClickListener(clickListener);
		holder.btn_device_setting.setTag(Integer.valueOf(position));
		holder.btn_device_setting.setOnClickListener(clickListener);
		holder.iv_preview.setTag(Integer.valueOf(position));
		holder.iv_preview.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Current user's uuid, used to keep the network-protect preference per user.
	 */
	private String getUUID() {
		return ICamGlobal.getInstance().getUserinfo().getUuid();
	}

	/**
	 * Caches the row's child views so a recycled row skips repeated findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView iv_preview;
		public TextView tv_device_name;
		public TextView tv_isonline;
		public LinearLayout ll_bind_setting;
		public Button btn_device_protect;
		public Button btn_device_share;
		public Button btn_device_replay;
		public Button btn_device_setting;
		public TextView tv_authby;

	}
}
