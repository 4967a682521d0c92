/*
 * Checks the configuration failure screen and the firmware update tips screen. Each is opened with
 * a ConfigWiFiInfoModel under the configInfo extra. The models are built through the class's own
 * Parcelable CREATOR, so the field order written here must match the order it reads. When a screen
 * goes on, the started intent is taken and its model read back, which shows the device and type
 * the app continues with.
 */
package com.talletro.icam.view.device.config;

import static com.talletro.icam.AppTestSupport.nextStarted;
import static com.talletro.icam.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.ConfigWiFiInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

	/** The configuration as the configuration screens pass it on (written in its parcel order). */
	static ConfigWiFiInfoModel info(String did, int type, boolean qr, boolean smart, boolean ap, boolean add) {
		// The written order is device id, type, then the four flags as 0 or 1 ints.
		Parcel p = Parcel.obtain();
		p.writeString(did);
		p.writeInt(type);
		for (boolean b : new boolean[] { qr, smart, ap, add })
			p.writeInt(b ? 1 : 0);
		// Rewinding to 0 makes the creator read from the first field.
		p.setDataPosition(0);
		return ConfigWiFiInfoModel.CREATOR.createFromParcel(p);
	}

	static <T extends Activity> T open(Class<T> screen, ConfigWiFiInfoModel info) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("configInfo", info)).setup().get();
	}

	static ConfigWiFiInfoModel restarted() {
		// Both screens go on through V2EmptyActivity, carrying the model under the same extra.
		return nextStarted(V2EmptyActivity.class).getParcelableExtra("configInfo");
	}

	/**
	 * The other way offered after a failure depends on the way that failed and the ways the camera
	 * has; a failed firmware update offers neither another way nor the help link.
	 */
	@Test
	public void failResultOffersTheOtherWayAndRetries() {
		// Each row gives the failed type, three capability flags, and the expected other type,
		// with 0 for none. Type 2 also sets the add flag. For example, {8,0,0,1,4} offers type 4
		// with the other-way text, {2,1,0,0,8} offers 8 with the barcode text, and {32,1,1,1,0}
		// hides the choice.
		int[][] cases = { { 2, 1, 0, 0, 8 }, { 4, 0, 1, 1, 0 }, { 8, 0, 0, 1, 4 }, { 16, 0, 1, 0, 4 }, { 32, 1, 1, 1, 0 } };
		for (int[] c : cases) {
			DeviceConfigFailResultActivity fail = open(DeviceConfigFailResultActivity.class,
					info("cmic01aa001122334455", c[0], c[1] == 1, c[2] == 1, c[3] == 1, c[0] == 2));
			assertEquals(fail.getString(R.string.common_result), text(fail, R.id.titlebar_title));
			// Only type 2 shows the add-failure text; every other type shows the Wi-Fi failure
			// text.
			assertEquals(fail.getString(c[0] == 2 ? R.string.config_add_fail : R.string.config_wifi_fail), text(fail, R.id.tv_config_wifi_fail));
			View other = fail.findViewById(R.id.rl_tv_choose_type);
			assertEquals(c[4] == 0 ? View.GONE : View.VISIBLE, other.getVisibility());
			if (c[4] != 0) {
				assertEquals(fail.getString(c[4] == 8 ? R.string.config_barcode_type_add : R.string.config_other_way_type_add),
						text(fail, R.id.tv_choose_type));
				// Choosing the offered way restarts with that type and closes the failure screen.
				other.performClick();
				assertEquals(c[4], restarted().getConfigWiFiType());
				assertTrue(fail.isFinishing());
			}
		}
		DeviceConfigFailResultActivity fail = open(DeviceConfigFailResultActivity.class, info("cmic01aa001122334455", 8, false, true, false, false));
		// Retry restarts with the type that failed, here 8.
		fail.findViewById(R.id.btn_retry).performClick();
		assertEquals(8, restarted().getConfigWiFiType());
		assertTrue(fail.isFinishing());
		fail = open(DeviceConfigFailResultActivity.class, info("cmic01aa001122334455", 8, false, true, false, false));
		fail.findViewById(R.id.tv_more_solutions).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog's title text is the first child of its content root.
		ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(fail.getString(R.string.config_more_solutions), ((TextView) page.getChildAt(0)).getText().toString());
		fail.findViewById(R.id.titlebar_back).performClick();
		assertTrue(fail.isFinishing());

		// isUpdateFirmware changes the screen: it shows its own failure text and hides both the
		// other-way choice and the help link, whatever ways the model has.
		fail = Robolectric.buildActivity(DeviceConfigFailResultActivity.class, new Intent().putExtra("isUpdateFirmware", true)
				.putExtra("configInfo", info("cmic01aa001122334455", 2, true, true, false, true))).setup().get();
		assertEquals("摄像机固件升级失败", text(fail, R.id.tv_config_wifi_fail));
		assertEquals(View.GONE, fail.findViewById(R.id.rl_tv_choose_type).getVisibility());
		assertEquals(View.GONE, fail.findViewById(R.id.tv_more_solutions).getVisibility());
	}

	/** The picture is chosen by the camera model; an outdoor camera can't go on; an unknown one is refused. */
	@Test
	public void updateTipsShowTheModelAndGoOn() {
		// The ids pair index by index with the pictures. cmic06 falls back to the unknown picture
		// but may still go on; only the first id, cmic02, hides the next step.
		String[] ids = { "cmic02aa00112233aabb", "cmic03d550294d401b3f", "cmic01aa001122334455", "cmic06aa0011223344cc" };
		int[] pictures = { R.drawable.type_02_device, R.drawable.type_03_device, R.drawable.type_04_device, R.drawable.type_unknown };
		for (int i = 0; i < ids.length; i++) {
			DeviceUpdateVersionTipsActivity tips = open(DeviceUpdateVersionTipsActivity.class, info(ids[i], 2, true, true, true, false));
			assertEquals(pictures[i], shadowOf(((ImageView) tips.findViewById(R.id.iv_device_type)).getDrawable()).getCreatedFromResId());
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, tips.findViewById(R.id.btn_next_step).getVisibility());
		}
		DeviceUpdateVersionTipsActivity tips = open(DeviceUpdateVersionTipsActivity.class, info("cmic03d550294d401b3f", 2, true, true, true, false));
		tips.findViewById(R.id.btn_next_step).performClick();
		assertEquals("cmic03d550294d401b3f", restarted().getDeviceId());
		// Going on starts the next screen but leaves the tips open; only return closes them.
		assertFalse(tips.isFinishing());
		tips.findViewById(R.id.tc_return).performClick();
		assertTrue(tips.isFinishing());

		// An id that matches none of the known models is refused with a toast, and the screen
		// closes at once.
		tips = open(DeviceUpdateVersionTipsActivity.class, info("abcd0000000000000000", 2, true, true, true, false));
		assertEquals(tips.getString(R.string.config_not_support_device), ShadowToast.getTextOfLatestToast());
		assertTrue(tips.isFinishing());
	}
}
