/*
 * Robolectric tests of PersonalInfoActivity against the cloud stub, which AppTestSupport starts
 * before each test and which is stopped once after the class. Each test signs in first, since the
 * screen shows the user info held by ICamGlobal, then opens the screen and drives its edit dialogs
 * through enter. The tests check the toasts shown and the values written back to the global user
 * info, the "spConfig" preferences and the server. The avatar test chains the chooser dialog, the
 * camera or album intent and the crop intent, answering each started activity with receiveResult
 * in the order the screen starts them.
 */
package com.talletro.icam.view.info;

import static com.talletro.icam.AppTestSupport.nextStarted;
import static com.talletro.icam.AppTestSupport.pump;
import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.signIn;
import static com.talletro.icam.AppTestSupport.signInGateway;
import static com.talletro.icam.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.setting.ChangePwdActivity;

import java.io.FileOutputStream;

import cloudstub.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void cloud() throws Exception {
		AppTestSupport.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	private static PersonalInfoActivity open() {
		return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
	}

	/** Types into the edit dialog on top and confirms. */
	private static Dialog enter(String value) {
		// getLatestDialog returns the dialog shown last, so this types into whichever edit dialog
		// the previous click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(value);
		dialog.findViewById(R.id.btn_positive).performClick();
		return dialog;
	}

	@Test
	public void showsTheProfileAndOpensChangePassword() throws Exception {
		signIn("demo", "demo1234");
		PersonalInfoActivity info = open();
		assertEquals("demo", text(info, R.id.tv_username));
		assertEquals("demo@example.com", text(info, R.id.tv_email));
		assertEquals("8613800000000", text(info, R.id.tv_phonenum));
		// For this account the username row has no click listener, so the name cannot be edited.
		assertFalse(info.findViewById(R.id.ll_username).hasOnClickListeners());
		// This account already has an email, so the bind-mailbox hint is not shown.
		assertNotEquals(app.getString(R.string.info_bind_mailbox), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.ll_change_pwd).performClick();
		nextStarted(ChangePwdActivity.class);
	}

	@Test
	public void gatewayUserHasNoPasswordRowsAndNoEmailShowsTheBindHint() throws Exception {
		signInGateway("50294D000001", "gw123456");
		PersonalInfoActivity info = open();
		// The gateway id comes back lowercased with an sr- prefix as the username.
		assertEquals("sr-50294d000001", text(info, R.id.tv_username));
		assertEquals(View.GONE, info.findViewById(R.id.ll_change_pwd).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.ll_change_pwd_up).getVisibility());
		// This account has no email, so opening the screen toasts the bind-mailbox hint.
		assertEquals(app.getString(R.string.info_bind_mailbox), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setsAUserNameStillOpenToChange() throws Exception {
		signIn("user1001", "user1234");
		PersonalInfoActivity info = open();
		info.findViewById(R.id.ll_username).performClick();
		Dialog dialog = enter("9 lives");
		// A name starting with a digit and holding a space is refused with the check-username
		// toast, and the dialog stays open, so the next enter types into the same dialog.
		assertEquals(app.getString(R.string.info_check_username), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		enter("garden_owner");
		assertFalse(dialog.isShowing());
		// The name is set over the network, so the label is polled until the reply arrives.
		pumpUntil(() -> "garden_owner".equals(text(info, R.id.tv_username)));
		assertEquals("garden_owner", text(info, R.id.tv_username));
		assertEquals(app.getString(R.string.info_bind_username_success), ShadowToast.getTextOfLatestToast());
		// A successful change is copied to the global user info and to the saved account name
		// under "accuontName", after which the row takes no clicks; signing in with the new name
		// shows the server stored it.
		assertEquals("garden_owner", ICamGlobal.getInstance().getUserinfo().getUsername());
		assertEquals("garden_owner", app.getSharedPreferences("spConfig", 0).getString("accuontName", null));
		assertFalse(info.findViewById(R.id.ll_username).hasOnClickListeners());
		signIn("garden_owner", "user1234");
	}

	@Test
	public void bindsAnEmail() throws Exception {
		signIn("user1001", "user1234");
		PersonalInfoActivity info = open();
		assertEquals(app.getString(R.string.info_bind_mailbox), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.ll_email).performClick();
		// A text without @ is refused with the valid-email toast, and the dialog stays for the
		// next try.
		Dialog dialog = enter("garden.example.com");
		assertEquals(app.getString(R.string.info_input_valid_email), ShadowToast.getTextOfLatestToast());
		enter("garden@example.com");
		assertFalse(dialog.isShowing());
		pumpUntil(() -> "garden@example.com".equals(text(info, R.id.tv_email)));
		assertEquals("garden@example.com", text(info, R.id.tv_email));
		assertEquals(app.getString(R.string.info_bind_email_success), ShadowToast.getTextOfLatestToast());
		assertEquals("garden@example.com", ICamGlobal.getInstance().getUserinfo().getEmail());
	}

	@Test
	public void changesTheAvatarFromCameraOrAlbumAndUploadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("demo", "demo1234");
		PersonalInfoActivity info = open();
		ShadowActivity screen = shadowOf(info);
		// The same 200 by 200 bitmap is written as the camera shot and returned as the crop
		// result.
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);

		info.findViewById(R.id.ll_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = screen.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names its own file in EXTRA_OUTPUT; the test writes the photo there, as a
		// camera would, before returning RESULT_OK with no data.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		crop(screen, shot, photo);
		assertTrue(((ImageView) info.findViewById(R.id.iv_avatar)).getDrawable() instanceof BitmapDrawable);
		String uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		// Each upload is named from the user's uuid plus a counter: the camera upload is
		// uuid-1.png and the album upload after it is uuid-2.png.
		awaitAvatar(uuid + "-1.png");

		info.findViewById(R.id.ll_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		Intent album = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// A media content URI is returned as the picked image, and the crop intent must carry that
		// same URI.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		screen.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		crop(screen, picked, photo);
		awaitAvatar(uuid + "-2.png");
		// A further second passes so that a late failure toast would be seen.
		pump(1000);
		assertNotEquals(app.getString(R.string.info_change_avatar_fail), ShadowToast.getTextOfLatestToast());

		// MainActivity shows the new avatar in its header image too.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ImageView) main.findViewById(R.id.iv_head_img)).getDrawable() instanceof BitmapDrawable);
		// Signing in again reloads the profile from the server, whose avatar URL ends with the
		// stub's storage path and the last uploaded name.
		signIn("demo", "demo1234");
		String avatar = ICamGlobal.getInstance().getUserinfo().getAvatar();
		assertTrue(avatar, avatar.endsWith("/oss/icam-avatar/" + uuid + "-2.png"));
		ImageView shown = open().findViewById(R.id.iv_avatar);
		pumpUntil(() -> shown.getDrawable() != null);
		assertNotNull(shown.getDrawable());
	}

	/** The crop screen, started on the picture, hands back the cropped bitmap. */
	private static void crop(ShadowActivity screen, Uri picture, Bitmap cropped) {
		// Crop must be the next activity started, so crop is called right after each receiveResult
		// that leads to it.
		Intent crop = screen.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static void awaitAvatar(String name) throws InterruptedException {
		// String.valueOf turns a null avatar into "null", so the poll does not throw before the
		// first upload finishes.
		pumpUntil(() -> String.valueOf(ICamGlobal.getInstance().getUserinfo().getAvatar()).endsWith(name));
	}
}
