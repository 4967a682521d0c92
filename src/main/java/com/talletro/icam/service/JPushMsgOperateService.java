/*
 * Receives push-related intents in onStartCommand and dispatches on the intent action. Message
 * actions raise counted notifications, and UI-state actions set flags that suppress or re-enable
 * them. Alarm JSON is parsed into an AlarmModel, which a background task stores only when the
 * sender matches a device in the global device list; it then sends a local broadcast. Counters and
 * flags are instance fields shared across calls. Whether to notify at all is read on each call
 * from shared preferences, under a key built from the current user's uuid.
 */
package com.talletro.icam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.database.AlarmDao;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.ImageLoader;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理极光推送的Intent服务类
 *
 */
public class JPushMsgOperateService extends Service {

	/**
	 * Created in onCreate, recreated in onStartCommand if null and closed in onDestroy; the
	 * background insert task also uses it.
	 */
	private AlarmDao alarmDao;
	private SharedPreferences sp;
	private String uuid = "";
	/**
	 * These values serve as notification IDs, as the type passed to showCustomeNotification, and
	 * FEEDBACK_ID also as the flag value of the feedback control intent below.
	 */
	private static final int ALARM_ID = 1; 
	private static final int BINDING_ID = 2; 
	private static final int SYSTEM_ID = 4;
	private static final int FEEDBACK_ID = 3;
	/**
	 * Per-type counts of notifications shown since the matching UI action last reset them; each is
	 * incremented before it is shown as content info.
	 */
	private int alarmCount ;
	private int bindingCount;
	private int systemCount;
	private int feedbackCount;
	private NotificationManager mNotificationManager;
	/**
	 * While one of these is true, that kind of notification is not shown; only the UI-state
	 * actions in onStartCommand set them.
	 */
	private boolean isInAlarmUI = false;
	private boolean isInBindingUI = false;
	private boolean isInFeedbackUI = false;
	private boolean isInSystemUI = false;
	private boolean isAppOpen = false;
	private NotificationCompat.Builder mBuilder;

	@Override
	public void onCreate() {
		super.onCreate();
		alarmDao = new AlarmDao(this);
		sp = getSharedPreferences("spConfig", MODE_PRIVATE);
		mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		if (alarmDao == null ) {
			alarmDao = new AlarmDao(this);
		}
		
		// Requires a non-null intent with extras; title and message are null when those extras are
		// absent.
		String title = intent.getExtras().getString("title");
		intent.getExtras().getString("extras");
		String msg = intent.getExtras().getString("message");
		String action = intent.getAction() ;
		// alarmType stays empty if parsing fails before Cmd is read, which sends the message down
		// the alarm branch below.
		String alarmType = "";
		String content = "";
		int type = 0;
		if (action .equals("com.talletro.icam.service.ALARM_MESSAGE_INFO_ACTION")) {
			//报警信息
			Log.i("jPush", "msg = " + msg);
			JSONObject json;
			try {
				json = new JSONObject(msg);
				JSONObject data = json.getJSONObject("Data");
				AlarmModel am = new AlarmModel();
				if (!json.isNull("Version")) {
					am.setVersion(json.optString("Version"));
				}
				alarmType = data.optString("Cmd");
				am.setType(alarmType);
				// Keeps the 20 characters from index 4 of OriginAccount as the sender.
				// doInBackground compares this value against each device did.
				// A shorter account is no device's; the message is then not stored, as with broken JSON.
				am.setFrom(data.optString("OriginAccount").substring(4,24));
				am.setTime(data.optString("Time"));
				am.setReturnData(data.optString("Device_data"));
				// Picture and its fields are optional; isNull also covers an explicit JSON null,
				// so missing parts leave the model's URL and index unset.
				if (!data.isNull("Picture")) {
					JSONObject pictureJsonObject = data.getJSONObject("Picture");
					if (!pictureJsonObject.isNull("PictureURL")) {
						am.setUrl_key(pictureJsonObject.optString("PictureURL"));
					}
					if (!pictureJsonObject.isNull("PictureIndex")) {
						am.setPictureIndex(pictureJsonObject.optLong("PictureIndex"));
					}
				}
				// 异步插入到数据库中
				new InsertSingleAlarmMsg2DBTask(am).execute();

			} catch (JSONException | StringIndexOutOfBoundsException e) {
				// Any failure here skips the insert, but a notification is still shown below.
				e.printStackTrace();
			}
			
			//根据报警类型显示Notification的信息
			if (alarmType.equals("220") || alarmType.equals("221")) {
				content = getResources().getString(R.string.message_user_msg);
				type = SYSTEM_ID;
				if (isMsgPush()
						&& !isInSystemUI) {
					// The count is incremented before use, so the first system notification shows
					// 1; the notification ID equals the type, so each new one replaces the
					// previous one of its kind.
					showCustomeNotification(getApplicationContext(), title, content, ++systemCount,type);
				}
			}else {
				content = getResources().getString(R.string.message_alarm_msg);
				type = ALARM_ID;
				if (isMsgPush()
						&& !isInAlarmUI) {
					showCustomeNotification(getApplicationContext(), title, content, ++alarmCount,type);
				}
			}
		}else if (action.equals("com.talletro.icam.service.BINDING_MESSAGE_INFO_ACTION")) {
			content = getResources().getString(R.string.message_user_msg);
			type = BINDING_ID;
			if (isMsgPush() && !isInBindingUI) {
				showCustomeNotification(getApplicationContext(), title, content, ++bindingCount,type);
			}
		}else if(action.equals("com.talletro.icam.service.FEEDBACK_MESSAGE_INFO_ACTION")){
			content = getResources().getString(R.string.info_feedback_msg);
			type = FEEDBACK_ID;
			if (isMsgPush() && !isInFeedbackUI) {
				showCustomeNotification(getApplicationContext(), title, content, ++feedbackCount,type);
			}
		}else if (action.equals("com.talletro.icam.service.JPUSH_FEEDBACK_SERVICE_RECEIVED_ACTION")) {
			// Only a flag equal to FEEDBACK_ID (3) enters feedback mode, clearing its count and
			// notification; any other value, including a missing extra read as 0, leaves it.
			int flag = intent.getExtras().getInt("isInFeedbackUI");
			if (flag == FEEDBACK_ID) {
				feedbackCount = 0;
				isInFeedbackUI = true;
				if (mNotificationManager != null) {
					mNotificationManager.cancel(FEEDBACK_ID);
				}
			}else {
				isInFeedbackUI = false;
			}
		}else if (action.equals("com.talletro.icam.service.JPUSH_MESSAGE_SERVICE_RECEIVED_ACTION")) {
			int flag = intent.getExtras().getInt("isInMessageUI");
			// A flag of 3 clears alarm, binding and system counts, cancels those notifications and
			// suppresses all three kinds. A flag of 4 lifts the suppression. Any other value
			// changes nothing.
			if (flag == MainActivity.IN_MESSAGE_UI) {
				alarmCount = 0;
				bindingCount = 0;
				systemCount = 0;
				isInAlarmUI = true;
				isInBindingUI = true;
				isInSystemUI = true;
				if (mNotificationManager != null) {
					mNotificationManager.cancel(ALARM_ID);
					mNotificationManager.cancel(BINDING_ID);
					mNotificationManager.cancel(SYSTEM_ID);
				}
			}else if (flag == MainActivity.OUT_MESSAGE_UI) {
				isInAlarmUI = false;
				isInBindingUI = false;
				isInSystemUI = false;
			}
		}else if (action.equals("com.talletro.icam.service.JPUSH_USER_OPEN_ICAMAPP")) {
			isAppOpen = intent.getExtras().getBoolean("isOpenApp");
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it, so a
		// later start gets fresh counters and flags.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (alarmDao!=null) {
			alarmDao.closeDb();
		}
		Utils.sysoInfo("JPushMsgOperateService:onDestroy");
	}
	
	/**
	 * 获取UUID
	 * @return
	 */
	public String getUUID(){
		// Reads the uuid from the global user info on each call, so a change of user takes effect
		// at once.
		uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		return uuid;
	}
	
	/**
	 * 获取是否开启消息推送
	 * @return
	 */
	public boolean isMsgPush(){
		// The key is the uuid plus _alarm_push; push counts as enabled when the key was never
		// written.
		return sp.getBoolean(getUUID() + "_alarm_push", true);
	}
	
	/**
	 * 插入单条报警信息
	 *
	 */
	public class InsertSingleAlarmMsg2DBTask extends
			AsyncTask<Void, Void, Void> {
		
		private AlarmModel alarmMessage;
		
		public InsertSingleAlarmMsg2DBTask(AlarmModel alarmMessage) {
			this.alarmMessage = alarmMessage;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Matches each device did ignoring case; with an empty device list nothing is stored
			// or broadcast.
			boolean isFromBoundDevice = false;
			for (Device d : ICamGlobal.getInstance().getDeviceList()) {
				if (alarmMessage.getFrom().equalsIgnoreCase(d.getDid())) {
					isFromBoundDevice = true;
					break;
				}
			}
			if (isFromBoundDevice == true) {
				
				// Stores under the current user's uuid and copies the returned id into the model
				// before the broadcast, so receivers get the stored id.
				int id = alarmDao.addAlarm(alarmMessage, getUUID());
				alarmMessage.set_id(id);
				Intent intent = new Intent();
				if (alarmMessage.getType().equals("220")
					|| alarmMessage.getType().equals("221") ){
					intent.setAction("com.talletro.icam.JPUSH_SYSTEM_MESSAGE_RECEIVED_ACTION");
					intent.putExtra("alarm", alarmMessage);
				}else {
					intent.setAction("com.talletro.icam.JPUSH_ALARM_MESSAGE_RECEIVED_ACTION");
					intent.putExtra("alarm", alarmMessage);
				}
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			return null;
		}
	}

	/**
	 * The type picks the jpush extra (alarm 1, system 2, binding 3, feedback 4). It is also both
	 * the PendingIntent request code and the notification ID, so a new notification replaces the
	 * old one of the same type.
	 */
	private void showCustomeNotification(Context context, String title, String content, int count,int type) {
		mBuilder = new NotificationCompat.Builder(context);
		Intent intent = null;
			if ( type == ALARM_ID) {
			
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("jpush", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else if (type == BINDING_ID) {
			
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("jpush", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else if (type == SYSTEM_ID) {
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("jpush", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else if (type == FEEDBACK_ID) {
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("jpush", 4);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		
			
			Bitmap  bitmap = ImageLoader.readBitMap(context, R.drawable.logo);
			// FLAG_ONE_SHOT lets the pending intent fire once; setAutoCancel removes the
			// notification when tapped, and the count is shown as content info.
			mBuilder.setLargeIcon(bitmap).
			setSmallIcon(R.drawable.menu_mesg_pressed).
				setContentTitle(context.getResources().getString(R.string.message_have_not_read_infos)).
				setContentText(content).
				setContentInfo("" + count).
				setContentIntent(PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_ONE_SHOT)).
				setAutoCancel(true).
				setDefaults(Notification.DEFAULT_SOUND);
		mNotificationManager.notify(type, mBuilder.build());
	}
}
