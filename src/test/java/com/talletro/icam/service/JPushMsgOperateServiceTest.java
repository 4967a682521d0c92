/*
 * Feeds JPushMsgOperateService the way a push reaches it. A broadcast of the JPush receive action
 * is drained on the main looper, and the started-service intent it yields is passed to
 * onStartCommand by hand. Notifications are read back by id from the shadow NotificationManager.
 * start() sends the commands that screens use to report being open or left. Both tests sign in
 * against the stub cloud before creating the service, and the cloud is stopped after the class.
 */
package com.talletro.icam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.database.AlarmDao;

import cloudstub.CloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JPushMsgOperateServiceTest {
	final Application app = RuntimeEnvironment.getApplication();
	JPushMsgOperateService service;
	/**
	 * This shadow of the app's notification manager lets each notification be fetched by id.
	 */
	final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	void start(String action, String flag, int value) {
		// The assertions show that value 3 marks the named screen open, which cancels its
		// notification and holds back later ones, and that 4 marks it left.
		service.onStartCommand(new Intent("com.talletro.icam.service." + action).putExtra("title", "iCam").putExtra(flag, value), 0, 1);
	}

	/** A push with no camera data, of the kind its extras name, as JPush delivers it; the service runs what it is handed. */
	void push(String type) {
		push(type, "{\"Version\":\"3.0\"}");
	}

	void push(String type, String message) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, "iCam").putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		// The receiver runs on the main looper; idle lets it start the service before that intent
		// is taken.
		shadowOf(Looper.getMainLooper()).idle();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
	}

	@Test
	public void shareAndFeedbackPushesAreNotifiedUnderTheirKindUnlessTheirScreenIsOpen() throws Exception {
		AppTestSupport.startCloud();
		AppTestSupport.signIn("demo", "demo1234");
		service = Robolectric.buildService(JPushMsgOperateService.class).create().get();
		push("share");
		push("binding");
		// share and binding pushes both post under id 2 and none under 1; the info text of that
		// notification counts the two pushes.
		assertNull(notifications.getNotification(1));
		Notification binding = notifications.getNotification(2);
		assertEquals("2", binding.extras.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals(service.getString(R.string.message_user_msg), binding.extras.getString(Notification.EXTRA_TEXT));
		// The tap intent of the notification carries jpush=3.
		assertEquals(3, shadowOf(binding.contentIntent).getSavedIntent().getIntExtra("jpush", 0));
		// Once the message screen is open, notification 2 is gone, and a further share push posts
		// nothing.
		start("JPUSH_MESSAGE_SERVICE_RECEIVED_ACTION", "isInMessageUI", 3);
		assertNull(notifications.getNotification(2));
		push("share");
		assertNull(notifications.getNotification(2));

		// Feedback pushes post under id 3 with their own text.
		push("feedback");
		Notification feedback = notifications.getNotification(3);
		assertEquals(service.getString(R.string.info_feedback_msg), feedback.extras.getString(Notification.EXTRA_TEXT));
		start("JPUSH_FEEDBACK_SERVICE_RECEIVED_ACTION", "isInFeedbackUI", 3);
		assertNull(notifications.getNotification(3));
		push("feedback");
		assertNull(notifications.getNotification(3));
		start("JPUSH_FEEDBACK_SERVICE_RECEIVED_ACTION", "isInFeedbackUI", 4);
		push("feedback");
		// After the screen is left (4), the count starts again at 1, so the pushes held back while
		// it was open are not counted.
		assertEquals("1", notifications.getNotification(3).extras.getString(Notification.EXTRA_INFO_TEXT));
	}

	@Test
	public void alarmPushWithAnOriginAccountTooShortForACameraIsNotStored() throws Exception {
		AppTestSupport.startCloud();
		AppTestSupport.signIn("demo", "demo1234");
		service = Robolectric.buildService(JPushMsgOperateService.class).create().get();
		// The first push has an OriginAccount too short to name a camera, and the second has none
		// at all.
		push("", "{\"Version\":\"3.0\",\"Data\":{\"Cmd\":\"02\",\"OriginAccount\":\"sip:cmic01aa@lan\",\"Time\":\"1\"}}");
		push("", "{\"Version\":\"3.0\",\"Data\":{\"Cmd\":\"02\",\"Time\":\"1\"}}");
		// settle lets any store finish before the count is taken.
		AppTestSupport.settle();
		// This is the count of the user's alarms of the two kinds given; zero means neither push
		// was stored.
		assertEquals(0, new AlarmDao(app).queryAlarmsCount(ICamGlobal.getInstance().getUserinfo().getUuid(), "220", "221", 0));
	}
}
