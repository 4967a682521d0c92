/*
 * Robolectric tests of the share-by-QR screen. The screen asks the stub cloud for a share link for
 * the device it is handed and draws the link as a QR image. The tests decode the image back to
 * text with zxing, to check the link's form and to see that asking again gives a new link. For a
 * device that is only shared with the user, the server's refusal is shown and no image is set.
 */
package com.talletro.icam.view.share;

import static com.talletro.icam.AppTestSupport.pumpUntil;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cloudstub.CloudServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talletro.icam.AppTestSupport;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceShareByBarcodeTest {

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	/**
	 * Builds the screen with a Device that carries only its did, passed as the "device" extra. All
	 * other device fields keep their defaults.
	 */
	static DeviceShareByBarcodeActivity open(String did) {
		Device device = new Device();
		device.setDid(did);
		return Robolectric.buildActivity(DeviceShareByBarcodeActivity.class, new Intent().putExtra("device", device)).setup().get();
	}

	/** The text of the QR code the screen shows, read back with zxing. */
	static String qr(ImageView view) throws Exception {
		// Expects the image view to hold a BitmapDrawable. getPixels fills one ARGB int per pixel,
		// row by row, for RGBLuminanceSource to read.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// decode throws when it finds no code, so any caller that polls with qr() has to catch the
		// exception.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))))
				.getText();
	}

	@Test
	public void showsTheShareLinkAsQrAndMakesANewOneAgain() throws Exception {
		int port = AppTestSupport.startCloud();
		AppTestSupport.signIn("demo", "demo1234");
		DeviceShareByBarcodeActivity share = open("cmic01aa001122334455");
		ImageView code = share.findViewById(R.id.iv_barcode_generated);
		// The link comes back from the server asynchronously, so this waits until an image has
		// been set.
		pumpUntil(() -> code.getDrawable() != null);
		String first = qr(code);
		// The link must point at the stub cloud's port with a code made of word characters. The
		// link text doubles as the assertion message.
		assertTrue(first, first.matches("https://127\\.0\\.0\\.1:" + port + "/qr/icam\\?c=\\w+"));
		share.findViewById(R.id.tv_re_barcode).performClick();
		// Polls until the image decodes to a different link. An image that fails to decode while
		// it is being redrawn counts as not ready yet.
		pumpUntil(() -> {
			try {
				return !qr(code).equals(first);
			} catch (Exception e) {
				return false;
			}
		});
		assertNotEquals(first, qr(code));
	}

	/** Only the owner can share: for a device shared with the user the server's refusal is shown. */
	@Test
	public void aRefusedCodeShowsTheMessage() throws Exception {
		AppTestSupport.startCloud();
		AppTestSupport.signIn("demo", "demo1234");
		DeviceShareByBarcodeActivity share = open("cmic02aa00112233aabb");
		// Waits for any toast to appear, then checks that it carries the server's refusal.
		pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Permission Denied."));
		assertNull(((ImageView) share.findViewById(R.id.iv_barcode_generated)).getDrawable());
	}
}
