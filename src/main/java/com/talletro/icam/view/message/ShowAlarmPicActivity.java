/*
 * Shows a pager of alarm pictures taken from the intent's "alarms" list, starting at its
 * "position" extra. The title bar shows the sender's label, the capture time and a 1-based
 * "n/total" counter. updatePositionAndTitle writes currentPostion, and the popup's delete and save
 * actions both act on that index. Delete asks for confirmation, removes the alarm from the
 * in-memory list, announces it on a local broadcast, moves the title to a valid index and rebinds
 * the adapter. Save has ImageLoader write the picture's URL into a per-sender folder on external
 * storage.
 */
package com.talletro.icam.view.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.utils.DialogUtils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomViewPager;
import com.talletro.routelibrary.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ShowAlarmPicActivity extends BaseFragmentActivity implements android.view.View.OnClickListener {

	private ArrayList<AlarmModel> alarms;
	private CustomViewPager viewPager;
	private AlarmViewAdapter albumAdapter;
	private ImageView title_right;
	private ImageView title_left;
	private TextView tv_title, tv_subTitle, album_count;
	/**
	 * Page index read from the "position" extra, or -1 when the extra is absent; the title is only
	 * filled when it is 0 or more.
	 */
	private int targetPositon;
	private Resources mResources;
	private String uuid;
	private Dialog mDeleteDialog;
	/**
	 * Stays empty until a save finds external storage mounted, then keeps the last folder built.
	 */
	private String folder = "";
	/**
	 * Index that the delete and save actions use; only updatePositionAndTitle assigns it.
	 */
	private int currentPostion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_alarm_pic);
		mResources = getResources();
		// initView must run first because initData reads viewPager and the title TextViews it
		// looks up.
		initView();
		initData();
	}

	/**
	 * On the first call this creates the adapter with the handler and jumps to targetPositon;
	 * later calls, after a delete, reuse the pager's adapter and only notify it. It does nothing
	 * for a null or empty list, so after the last picture is deleted the pager is left as it is
	 * while the activity finishes.
	 */
	private void initAdapter() {
		if (alarms != null && alarms.size() > 0) {

			if (albumAdapter == null) {
				albumAdapter = new AlarmViewAdapter(this, viewPager, handler);
				albumAdapter.setSourceData(alarms);
				viewPager.setAdapter(albumAdapter);
				viewPager.setCurrentItem(targetPositon, true);

			} else {
				albumAdapter = (AlarmViewAdapter) viewPager.getAdapter();
				albumAdapter.setSourceData(alarms);
				albumAdapter.notifyDataSetChanged();
			}

		}
	}

	private void initData() {
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pagerview_margin));
		// Unchecked cast of the serializable extra; when the extra is missing the list is null and
		// initAdapter skips binding.
		alarms = (ArrayList) getIntent().getSerializableExtra("alarms");
		targetPositon = getIntent().getIntExtra("position", -1);
		if (targetPositon > -1) {
			updatePositionAndTitle(targetPositon);
		}
		initAdapter();
	}

	private void initView() {
		title_right = (ImageView) findViewById(R.id.titlebar_operator);
		title_left = (ImageView) findViewById(R.id.titlebar_back);
		viewPager = (CustomViewPager) findViewById(R.id.album_pic);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_subTitle = (TextView) findViewById(R.id.titlebar_sub_title);
		album_count = (TextView) findViewById(R.id.album_count);

		title_right.setOnClickListener(this);
		title_left.setOnClickListener(this);

		findViewById(R.id.share_photo).setOnClickListener(this);
		findViewById(R.id.layout_btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.titlebar_operator:
			MorePopWindow morePopWindow = new MorePopWindow(this);
			morePopWindow.showPopupWindow(title_right);
			break;
		default:
			break;
		}
	}

	/**
	 * The alarm is removed from the list before the index is adjusted. With 3 alarms, deleting
	 * index 2 leaves newSize 2, and position == newSize moves the title to index 1 ("2/2").
	 * Deleting index 0 keeps index 0, which now shows the former second alarm ("1/2"). When the
	 * list becomes empty, the activity finishes instead.
	 */
	private void deletePic(int position) {

		showBaseDialog();
		AlarmModel alarm = alarms.get(position);
		alarms.remove(position);
		// The removed alarm is sent through LocalBroadcastManager, so only receivers in this app
		// process see the deletion.
		Intent intent = new Intent("com.talletro.icam.JPUSH_ALARM_MESSAGE_DELETED_ACTION");
		intent.putExtra("alarm", alarm);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		int newSize = alarms.size();

		if (newSize > 0) {

			if (position == newSize) {
				// 删除最后一张图片，索引要减一
				updatePositionAndTitle(position - 1);
			} else {
				updatePositionAndTitle(position);
			}

		} else {
			finish();
		}

		dismissBaseDialog();
		initAdapter();
	}

	/**
	 * 更新索引和标题
	 */
	public void updatePositionAndTitle(int positon) {
		int size = alarms.size();
		String nickName = getNickName(alarms.get(positon).getFromNick(), alarms.get(positon).getFrom());
		if (nickName == null || nickName.equals("")) {
			nickName = alarms.get(positon).getFrom();
		}

		tv_title.setText(nickName);

		tv_subTitle.setText(alarms.get(positon).getTimeYMD() + " " + alarms.get(positon).getTimeHMS());
		// The counter is 1-based: index 0 of 5 alarms shows "1/5".
		album_count.setText((positon + 1) + "/" + size);
		currentPostion = positon;
	}

	/**
	 * A non-empty nick is returned as is. Otherwise the label is chosen from the case-insensitive
	 * prefix of from plus its last four characters, e.g. "CMIC01xx1234" gives main_cmic01name +
	 * "1234". from needs at least 4 characters or substring throws.
	 */
	private String getNickName(String fromNick, String from) {
		String nickName = fromNick;
		if (TextUtils.isEmpty(nickName)) {
			if (from.toLowerCase(Locale.ENGLISH).startsWith("cmic01")
					|| from.toLowerCase(Locale.ENGLISH).startsWith("cmic04")) {
				nickName = mResources.getString(R.string.main_cmic01name)
						+ from.substring(from.length() - 4);
			} else if (from.toLowerCase(Locale.ENGLISH).startsWith("cmic03") || from.toLowerCase(Locale.ENGLISH).startsWith("cmic05")) {
				nickName = mResources.getString(R.string.main_cmic03name)
						+ from.substring(from.length() - 4);
			} else if (from.toLowerCase(Locale.ENGLISH).startsWith("cmic02")) {
				nickName = mResources.getString(R.string.main_cmic02name)
						+ from.substring(from.length() - 4);
			} else {
				nickName = from.substring(from.length() - 4);
			}
		}
		return nickName;
	}

	/**
	 * The dialog is kept in a field so its own click listener can dismiss it. Positive deletes the
	 * alarm at currentPostion, and negative only closes the dialog.
	 */
	private void showDeleteDialog() {
		mDeleteDialog = DialogUtils.showCommonDialog(ShowAlarmPicActivity.this, true, null, getResources().getString(R.string.album_delete_this_photo_confirm), null, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_positive:
					mDeleteDialog.dismiss();
					deletePic(currentPostion);
					break;
				case R.id.btn_negative:
					mDeleteDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 收到消息时刷新图片列表
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The adapter receives this handler in initAdapter; message code 0 makes the pager
			// redraw its pages, and all other codes are ignored.
			switch (msg.what) {
			case 0:
				albumAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The first non-empty uuid from the global user info is cached for later calls.
	 */
	public String getUUID() {
		if (TextUtils.isEmpty(uuid)) {
			uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		}
		return uuid;
	}

	/**
	 * Dropdown under the title-bar operator button with Delete and Save entries. Its width is half
	 * the screen width minus 50 px; a 1080 px wide display gives 490 px.
	 */
	class MorePopWindow extends PopupWindow {
		private View conentView;

		@SuppressWarnings("deprecation")
		public MorePopWindow(final Activity context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.layout_popup_alarm, null);
			context.getWindowManager().getDefaultDisplay().getHeight();
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			// 设置弹窗的View
			this.setContentView(conentView);
			// 设置弹窗的宽
			this.setWidth(w / 2 - 50);
			// 设置弹窗的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹窗可点击
			this.setFocusable(true);

			// Being focusable and outside-touchable, with a background drawable set, lets a tap
			// outside the window close it; the drawable is fully transparent, so the window's look
			// is unchanged.
			this.setOutsideTouchable(true);

			this.update();

			// 实例化一个全透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹窗的背景
			this.setBackgroundDrawable(dw);

			// The popup closes before the confirmation dialog opens.
			conentView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					showDeleteDialog();
				}
			});
			// Saving is refused for an empty URL or the marker "404". The target folder is
			// external storage root + "/iCam/Snapshot/" + the alarm's sender + "/", created if
			// missing. The file name comes from FileUtils.getfilename() plus ".jpg".
			conentView.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					String imageUri = alarms.get(currentPostion).getPicture_url();
					if (TextUtils.isEmpty(imageUri) || imageUri.equals("404")) {
						showMsg(R.string.common_save_fail);
						return;
					}
					/**
					 * 是否插入SD卡
					 */
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCam/Snapshot/" + alarms.get(currentPostion).getFrom() + "/";
						File file = new File(folder);
						if (!file.exists()) {
							file.mkdirs();
						}
					}
					// folder is still empty only if no save so far has found external storage
					// mounted.
					if (TextUtils.isEmpty(folder)) {
						showMsg(R.string.play_take_picture_mount_exception);
					} else {

						if (TextUtils.isEmpty(imageUri)) {
							showMsg(R.string.common_save_fail);
						} else {
							// The save runs asynchronously; only the failure and completion
							// callbacks report to the user, while start and cancel are ignored.
							ImageLoader.getInstance().saveImage(imageUri, folder + FileUtils.getfilename() + ".jpg", new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									showMsg(R.string.common_save_fail);

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									showMsg(R.string.common_save_success);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
						}

					}

				}
			});
		}

		/**
		 * 显示popupWindow
		 */
		public void showPopupWindow(View parent) {
			// A second tap on the anchor while the popup is showing closes it. The popup opens
			// offset right by half the anchor's layout width and down by 40 px.
			if (!this.isShowing()) {
				// 以下拉方式显示popupwindow
				this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 40);
			} else {
				this.dismiss();
			}
		}
	}
}
