package com.talletro.icam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talletro.icam.AppTestSupport;
import com.talletro.icam.R;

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
	JPushMsgOperateService service;
	final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	void start(String action, String flag, int value) {
		service.onStartCommand(new Intent("com.talletro.icam.service." + action).putExtra("title", "iCam").putExtra(flag, value), 0, 1);
	}

	@Test
	public void bindingAndFeedbackMessagesAreNotifiedUnlessTheirScreenIsOpen() throws Exception {
		AppTestSupport.startCloud();
		AppTestSupport.signIn("demo", "demo1234");
		service = Robolectric.buildService(JPushMsgOperateService.class).create().get();
		start("BINDING_MESSAGE_INFO_ACTION", "", 0);
		start("BINDING_MESSAGE_INFO_ACTION", "", 0);
		Notification binding = notifications.getNotification(2);
		assertEquals("2", binding.extras.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals(service.getString(R.string.message_user_msg), binding.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, shadowOf(binding.contentIntent).getSavedIntent().getIntExtra("jpush", 0));
		start("JPUSH_MESSAGE_SERVICE_RECEIVED_ACTION", "isInMessageUI", 3);
		assertNull(notifications.getNotification(2));
		start("BINDING_MESSAGE_INFO_ACTION", "", 0);
		assertNull(notifications.getNotification(2));

		start("FEEDBACK_MESSAGE_INFO_ACTION", "", 0);
		Notification feedback = notifications.getNotification(3);
		assertEquals(service.getString(R.string.info_feedback_msg), feedback.extras.getString(Notification.EXTRA_TEXT));
		start("JPUSH_FEEDBACK_SERVICE_RECEIVED_ACTION", "isInFeedbackUI", 3);
		assertNull(notifications.getNotification(3));
		start("FEEDBACK_MESSAGE_INFO_ACTION", "", 0);
		assertNull(notifications.getNotification(3));
		start("JPUSH_FEEDBACK_SERVICE_RECEIVED_ACTION", "isInFeedbackUI", 4);
		start("FEEDBACK_MESSAGE_INFO_ACTION", "", 0);
		assertEquals("1", notifications.getNotification(3).extras.getString(Notification.EXTRA_INFO_TEXT));
	}
}
