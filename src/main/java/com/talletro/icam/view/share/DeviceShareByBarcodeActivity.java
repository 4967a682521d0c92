/*
 * Displays a QR code for sharing a device. On creation it fires the refresh button's click, which
 * sends a share-barcode request with the signed-in user's auth and the device id from the
 * launching intent. The reply arrives through DataReturn from the base activity, where the
 * returned code is put into a server URL and drawn as a QR image with a logo in the middle.
 * Request or encoding failures show a toast. The back button shuts down the single-thread
 * scheduler created in initData and closes the screen.
 */
package com.talletro.icam.view.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.model.UserInfo;
import com.talletro.icam.utils.BarcodeUtils;
import com.talletro.icam.utils.ImageLoader;
import com.talletro.icam.utils.JsonHandler;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DeviceShareByBarcodeActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	private static final String TAG = "DeviceOauthSharedByBarcodeActivity";
	private ImageView btn_back, iv_barcode_generated;
	private TextView titlebar_title;
	private Device device;
	private UserInfo userInfo;
	private SharedPreferences sp;
	private ScheduledExecutorService executorService;
	private Button tv_re_barcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_share_by_barcode);
		initView();
		initData();
		initListener();
		// Reuses the click path so the first load and later refreshes send the same request; it
		// only works after initListener has attached the listener and initData has loaded device
		// and userInfo.
		tv_re_barcode.performClick();
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		iv_barcode_generated = (ImageView) findViewById(R.id.iv_barcode_generated);
		tv_re_barcode = (Button) findViewById(R.id.tv_re_barcode);
	}

	private void initData() {
		titlebar_title.setText(getResources().getString(R.string.share_barcode));
		// The launching intent must carry the device under the key "device", because onClick reads
		// its id.
		device = (Device) getIntent().getSerializableExtra("device");
		userInfo = app.getUserinfo();
		sp = this.getSharedPreferences("spConfig", Context.MODE_PRIVATE);
		executorService = Executors.newScheduledThreadPool(1);
	}

	private void initListener() {
		btn_back.setOnClickListener(this);
		tv_re_barcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			executorService.shutdown();
			finish();
			break;
		case R.id.tv_re_barcode:
			sendRequest(RouteApiType.USER_SHARED_BARCODE, RouteLibraryParams.UserSharedBarcode(userInfo.getAuth(), device.getDid()), true);
			break;
		}
	}

	@Override
	protected void DataReturn(boolean isSuccess, RouteApiType apiType,
			String responseString) {
		super.DataReturn(isSuccess, apiType, responseString);
			if (isSuccess) {
				switch (apiType) {
				case USER_SHARED_BARCODE:
					// When no code can be read from the reply, the screen keeps its previous image
					// and shows no toast.
					String code = JsonHandler.generatedBarcode(responseString);
					if (code != null) {
						try {
							Bitmap logoBm = ImageLoader
									.readBitMap(getBaseContext(),R.drawable.logo_inner_barcode); // 中间logo
							Bitmap bitmap = BarcodeUtils.createQRCode("https://"
									+ ICamGlobal.getInstance().getServerPath()
									+ "/qr/icam?c=" + code, 500, logoBm);
							if (bitmap != null) {
								iv_barcode_generated.setImageBitmap(bitmap);
							} else {
								CustomToast.show(this, getResources().getString(
										R.string.share_create_barcode_failed));
							}
						} catch (WriterException e) {
							CustomToast.show(this, getResources().getString(
									R.string.share_create_barcode_failed));
						}
					}
					break;
				// A login reply handled here is saved as the user info.
				case V3_LOGIN:
					Utils.saveUserInfo(this, responseString);
					break;
				default:
					break;
			}
		} else {
			// On failure, the response string itself becomes the toast text.
			CustomToast.show(this, responseString);
		}
	}
}
