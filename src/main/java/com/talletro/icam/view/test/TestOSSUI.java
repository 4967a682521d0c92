/*
 * A hand-driven test screen for a SIP camera session and OSS playback. Its buttons log in, fetch
 * an STS token, create the SIP stack, register an account, and send history-record requests
 * (query, start, stop, progress, heartbeat) to a camera addressed from the text fields. SIP
 * replies arrive as broadcasts at alarmReceiver, which passes them to onSipMsgResult: a query
 * reply fills the period list, a start reply stores the session id in recordId, and a progress
 * reply plays the chosen period's file through OssPlayer. DataReturn handles the login and token
 * results. Decoded frames are posted through messageHandler and drawn on the H264 view. Stop,
 * progress, heartbeat and row-play requests do nothing but show a toast until a start reply has
 * set recordId.
 */
package com.talletro.icam.view.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletro.icam.R;
import com.talletro.icam.adapter.TimePeriodAdapter;
import com.talletro.icam.model.VideoTimePeriod;
import com.talletro.icam.utils.SipXmlParser;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CameraHistorySeekBar;
import com.talletro.icam.view.widget.H264CustomeView;
import com.talletro.oss.callback.OssPlayerListener;
import com.talletro.oss.model.OssObjectInfo;
import com.talletro.oss.player.OssPlayer;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.utils.LibraryPhoneStateUtil;
import com.talletro.siplibrary.api.SipController;
import com.talletro.siplibrary.api.SipHandler;
import com.talletro.siplibrary.api.SipMsgApiType;
import com.talletro.siplibrary.manage.SipMessage;
import com.talletro.siplibrary.manage.SipProfile;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TestOSSUI extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Holds the code and label of the last SIP request sent. Because it is static, one value is
	 * shared by every instance of this screen and outlives any one of them.
	 */
	private static String lastStatus = "";
	private LinearLayout mainLayout;
	private Button checkLoginButton, getStsButton, initButton, setHostButton,
			setTokenButton, connectOssButton, playOssButton, stopPlayButton,
			capturePictureButton, recordVideoButton, initSipButton,
			registerAccountButton, queryHistoryButton, controlStartRecordButton,
			controlStopRecordButton, controlProgressButton, heartbeatButton;
	private EditText serverNameEdit, registerUserEdit, registerPwdEdit,
			registerNumEdit, remoteSipEdit, remoteSipTwoEdit,
			playbackPointEdit;
	private CheckBox remoteCheckBox;
	private ListView timePeriodList;
	private TextView playDateView;
	private ImageView pictureView;
	private CameraHistorySeekBar historySeekBar;
	/**
	 * Start and end pairs in seconds, the same unit the seek bar reports in its callbacks. They
	 * are handed to the seek bar to mark recorded spans.
	 */
	private List<Pair<Integer, Integer>> timePeriodPairs;
	/**
	 * Periods gathered from history-query replies. Row play buttons look them up by index, so this
	 * list must match what the adapter was last given.
	 */
	private List<VideoTimePeriod> timePeriods;
	H264CustomeView videoView;
	private OssPlayer ossPlayer;
	private SipProfile sipProfile;
	private TimePeriodAdapter timePeriodAdapter;
	private SimpleDateFormat dateFormat;
	private String selectedDateText;

	/**
	 * Camera SIP user name. Each camera request re-reads it from one of two fields, and it is also
	 * the folder prefix of the object played after a progress reply.
	 */
	String remoteSip = "";
	String registerNum = "";
	String registerPwd = "";
	/**
	 * Domain used in every request URI. The camera request buttons do not re-read it, so it keeps
	 * the value from the last STS, register or init click, or from the field at start.
	 */
	String serverName = "";
	/**
	 * Session id taken from the start-record reply. While it is empty or null, stop, progress,
	 * heartbeat and row play only show a toast.
	 */
	String recordId = "";
	/**
	 * Sequence number for outgoing SIP messages. Each send uses the current value and then
	 * increments it, so the first message carries 1.
	 */
	int sequence = 1;

	private boolean historyFlag = false;
	/**
	 * Stays true until the first reply page of a history query arrives. Only that first page
	 * clears earlier results; later pages append to them.
	 */
	private boolean firstQuery = true;
	/**
	 * Period picked by a row's play button. The progress reply plays its file only when it is set,
	 * so it stays null until a row is clicked.
	 */
	private VideoTimePeriod selectedPeriod = null;
	/**
	 * The login reply's auth value. It is empty when the reply lacks that value or fails to parse.
	 */
	private String authToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_oss_ui);
		// Order matters here. The layout must be set before bindViews looks up views, and initData
		// needs those views to create the lists and formatter. bindListeners ends by loading the
		// demo periods into the list that initData created.
		loadNativeLibs();
		bindViews();
		initData();
		bindListeners();
	}

	/**
	 * Fills the seek bar's recorded spans with a fixed set of start and end pairs. The list is
	 * cleared first, so calling this again replaces the old spans instead of adding to them.
	 */
	private void loadDemoPeriods() {
		timePeriodPairs.clear();
		timePeriodPairs.add(new Pair<Integer, Integer>(1458403200, 1458404880));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458405000, 1458407940));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458408060, 1458411000));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458411120, 1458414420));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458414540, 1458419880));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458420000, 1458423000));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458423120, 1458426060));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458426180, 1458430740));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458430860, 1458433020));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458433140, 1458442860));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458442980, 1458460020));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458460140, 1458462840));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458462960, 1458472440));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458472560, 1458476400));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458476520, 1458480240));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458480360, 1458483780));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458483900, 1458487440));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458487560, 1458490680));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458490800, 1458494040));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458494160, 1458500460));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458500580, 1458503160));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458503280, 1458506400));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458506520, 1458509220));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458509340, 1458517260));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458517380, 1458522480));

		timePeriodPairs.add(new Pair<Integer, Integer>(1458525720, 1458526260));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458526440, 1458527160));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458528360, 1458528600));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458528720, 1458529440));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458529560, 1458529740));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458529860, 1458531060));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458538560, 1458540060));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458544140, 1458544260));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458544500, 1458546360));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458548520, 1458549420));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458550380, 1458550980));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458551100, 1458551460));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458551640, 1458552480));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458553020, 1458553200));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458556560, 1458557400));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458559620, 1458560160));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458562440, 1458563280));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458563760, 1458563940));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458564120, 1458564360));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458564480, 1458565320));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458566340, 1458567120));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458586860, 1458589920));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458590040, 1458592080));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458592200, 1458592200));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458592380, 1458593820));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458593940, 1458600360));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458600480, 1458608160));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458608280, 1458611520));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458632400, 1458633360));
		timePeriodPairs.add(new Pair<Integer, Integer>(1458633600, 1458634260));
		// The whole list is handed over once, after it is filled.
		historySeekBar.setRecordList(timePeriodPairs);

	}

	/**
	 * Returns the text between the first sessionID open and close tags, or null when no such pair
	 * is found. For "<r><sessionID>abc</sessionID></r>" the match is 26 characters; cutting 11
	 * from the front and 12 from the back leaves "abc". An empty tag pair gives an empty string.
	 * Content holding a '>' cannot match, so that case also gives null.
	 */
	public static String extractSessionId(String strBody) {
		String result = "null";
		String regex = "<sessionID>[^>]*</sessionID>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(strBody);
		if (m.find())// 匹配regex
		{
			result = m.group();
		}
		int openTagLength = "<sessionID>".length();
		int closeTagLength = "</sessionID>".length();
		if (!result.equals("null")) {
			result = result.substring(openTagLength, result.length() - closeTagLength);
		} else
			result = null;

		return result;
	}

	/**
	 * Streams through the XML body and returns true as soon as a history start tag, in any letter
	 * case, has 1 as its second attribute. If one history tag does not, later history tags are
	 * still checked. Any exception while parsing, such as a bad document or a value that is not a
	 * number, ends the scan with false, and then the query stays open.
	 */
	public static boolean isLastHistoryPage(String body) {
		StringReader reader = new StringReader(body);
		try {
			XmlPullParser parser;
			int eventType;
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(reader);

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("history".equalsIgnoreCase(parser.getName())) {
						// Attributes are read by position, not by name. For <history a="x" b="1">,
						// index 1 is b, so this returns true.
						if (Integer.valueOf(parser.getAttributeValue(1)) == 1)
							return true;
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return false;
	}

	/**
	 * Loads the two native libraries. onCreate calls this before bindViews and initData build the
	 * H264 view and the player. A missing library throws UnsatisfiedLinkError, and onCreate stops
	 * there.
	 */
	private static void loadNativeLibs() {
		System.loadLibrary("openh264");
		System.loadLibrary("WulianICamOpenH264");

	}

	private void bindViews() {
		mainLayout = (LinearLayout) findViewById(R.id.mainview);
		checkLoginButton = (Button) findViewById(R.id.bt_checkLogin);
		getStsButton = (Button) findViewById(R.id.bt_getSTS);
		initButton = (Button) findViewById(R.id.bt_init);
		setHostButton = (Button) findViewById(R.id.bt_setHost);
		setTokenButton = (Button) findViewById(R.id.bt_setToken);
		connectOssButton = (Button) findViewById(R.id.bt_connectOssData);
		playOssButton = (Button) findViewById(R.id.bt_playOssData);
		stopPlayButton = (Button) findViewById(R.id.bt_stopPlay);
		capturePictureButton = (Button) findViewById(R.id.bt_capturePicture);
		recordVideoButton = (Button) findViewById(R.id.bt_recordVideo);
		remoteCheckBox = (CheckBox) findViewById(R.id.cb_remote);

		serverNameEdit = (EditText) findViewById(R.id.et_servername);
		registerUserEdit = (EditText) findViewById(R.id.et_registerusername);
		registerNumEdit = (EditText) findViewById(R.id.et_registernum);
		registerPwdEdit = (EditText) findViewById(R.id.et_registerpwd);
		remoteSipTwoEdit = (EditText) findViewById(R.id.et_remote_sip_two);
		remoteSipEdit = (EditText) findViewById(R.id.et_remote_sip);
		playbackPointEdit = (EditText) findViewById(R.id.et_playback_point);
		historySeekBar = (CameraHistorySeekBar) findViewById(R.id.replay_historyseek);

		playDateView = (TextView) findViewById(R.id.tv_play_date);
		initSipButton = (Button) findViewById(R.id.bt_initsip);
		registerAccountButton = (Button) findViewById(R.id.bt_registeraccount);
		queryHistoryButton = (Button) findViewById(R.id.bt_QueryHistoryRecord);
		controlStartRecordButton = (Button) findViewById(R.id.bt_ControlStartRecord);
		controlStopRecordButton = (Button) findViewById(R.id.bt_ControlStopRecord);
		controlProgressButton = (Button) findViewById(R.id.bt_ControlHistoryRecordProgress);
		heartbeatButton = (Button) findViewById(R.id.bt_NotifyHistoryRecordHeartbeat);
		timePeriodList = (ListView) findViewById(R.id.lv_timeperiod);
		pictureView = (ImageView) findViewById(R.id.iv_capturePicture);
		// The video view is built in code and inserted as the first child of the main layout. It
		// is full width and 500 pixels high.
		videoView = new H264CustomeView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 500);
		mainLayout.addView(videoView, 0, lp);

	}

	private void initData() {
		// The seek listener also uses this formatter for its timestamps, on the UI thread.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timePeriodPairs = new ArrayList<Pair<Integer, Integer>>();
		timePeriods = new ArrayList<VideoTimePeriod>();
		// This activity is passed to the adapter as its click handler. onClick's bt_deviceplay
		// case expects the clicked view's tag to be the row index in timePeriods.
		timePeriodAdapter = new TimePeriodAdapter(this);
		timePeriodAdapter.setDevicePlayClickEvent(this);
		timePeriodList.setAdapter(timePeriodAdapter);
		// frameListener is a field that is initialized when the activity is constructed, so it
		// already exists here.
		ossPlayer = new OssPlayer(frameListener);
		// These first reads take whatever text the layout puts in the fields; the buttons re-read
		// them later.
		serverName = serverNameEdit.getText().toString().trim();
		registerNum = registerNumEdit.getText().toString().trim();
		registerPwd = registerPwdEdit.getText().toString().trim();
		remoteSip = remoteSipEdit.getText().toString().trim();

		// 注册
		registerReceiver(alarmReceiver, new IntentFilter(
				"com.talletro.siplibrary.icam.service.CALL_CHANGED"));
		// The same receiver is registered twice more with other actions. Android keeps all the
		// filters on one receiver, so the single unregisterReceiver in onDestroy removes every
		// registration.
		registerReceiver(alarmReceiver, new IntentFilter(
				"com.talletro.siplibrary.icam.service.ALARM_MESSAGE_RECEIVED"));
		registerReceiver(alarmReceiver, new IntentFilter(
				"com.talletro.siplibrary.icam.service.MESSAGE_RECEIVED"));

		long curTimestamp = System.currentTimeMillis() / 1000;

		// one hour back, rounded to the minute
		curTimestamp -= 3600;
		// Math.round goes to the nearest minute, not down. For example, 3691 s is 61.52 minutes,
		// which rounds to 62, giving 3720 s.
		curTimestamp = Math.round(curTimestamp / 60.0) * 60;

		// The seek bar starts centred on that time.
		historySeekBar.setMidTimeStamp(curTimestamp);
	}

	private void bindListeners() {
		checkLoginButton.setOnClickListener(this);
		getStsButton.setOnClickListener(this);
		initButton.setOnClickListener(this);
		setHostButton.setOnClickListener(this);
		setTokenButton.setOnClickListener(this);
		connectOssButton.setOnClickListener(this);
		playOssButton.setOnClickListener(this);
		stopPlayButton.setOnClickListener(this);
		capturePictureButton.setOnClickListener(this);
		recordVideoButton.setOnClickListener(this);
		initSipButton.setOnClickListener(this);
		registerAccountButton.setOnClickListener(this);
		queryHistoryButton.setOnClickListener(this);
		controlStartRecordButton.setOnClickListener(this);
		controlStopRecordButton.setOnClickListener(this);
		controlProgressButton.setOnClickListener(this);
		heartbeatButton.setOnClickListener(this);
		historySeekBar
				.setHistroySeekChangeListener(new CameraHistorySeekBar.HistorySeekChangeListener() {

					@Override
					public void onSeekStart() {
					}

					@Override
					public void onSeekChanging(long timestamp) {
						// The seek bar reports seconds but Date wants milliseconds, hence the
						// factor of 1000. The text is shown in the device's default time zone.
						long displayTime = timestamp * 1000;
						selectedDateText = dateFormat.format(new Date(displayTime));
						playDateView.setText(selectedDateText);
					}

					@Override
					public void onChangeSeekBarFinalAction(long timestamp, boolean isSentAction) {
						// The final position is only logged; releasing the seek bar starts no
						// playback.
						Log.d("PML", "onChangeSeekBarFinalAction is:"
								+ timestamp + ";isRecord:" + isSentAction);
					}
				});

		// Runs last because it needs the list from initData and the seek bar from bindViews.
		loadDemoPeriods();
	}

	@Override
	public void onClick(View v) {
		// The if chain and the switch below handle separate sets of ids. A view whose id matches
		// neither does nothing.
		int id = v.getId();
		if (id == R.id.bt_checkLogin) {
			String userCode = registerUserEdit.getText().toString().trim();
			String pwd = registerPwdEdit.getText().toString().trim();
			// The V3_LOGIN result is handled in DataReturn, which keeps the auth value.
			sendRequest(RouteApiType.V3_LOGIN,
					RouteLibraryParams.V3Login(userCode, pwd, false), false);

		} else if (id == R.id.bt_getSTS) {
			//获取EditText控件中的值
			remoteSip = remoteSipEdit.getText().toString().trim();
			serverName = serverNameEdit.getText().toString().trim();
			//获取STS令牌，其中参数分别是SIP注册用户名，域名，摄像机SIP地址
			sendRequest(RouteApiType.STS_GETSECTOKEN,
					RouteLibraryParams.OssSTSGetToken(
							registerNumEdit.getText().toString(), serverName,
							remoteSip), false);

		} else if (id == R.id.bt_initsip) {
			// CreateSip创建sip协议栈
			if (SipController.getInstance().CreateSip(this, false)) {
				Toast.makeText(this, "初始化成功", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.bt_registeraccount) {
			//注册sip账号，其中参数分别是用户名，域名，密码。
			serverName = serverNameEdit.getText().toString().trim();
			registerNum = registerNumEdit.getText().toString().trim();
			registerPwd = registerPwdEdit.getText().toString().trim();
			sipProfile = SipController.getInstance().registerAccount(
					registerNum, serverName, registerPwd);
			if (sipProfile != null) {
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.bt_QueryHistoryRecord) {
			// The dialog stays up until a reply page marked as last arrives. firstQuery is reset
			// so that the first page of this query replaces the old list.
			showBaseDialog();
			firstQuery = true;
			if (remoteCheckBox.isChecked()) {
				remoteSip = remoteSipEdit.getText().toString().trim();
			} else {
				remoteSip = remoteSipTwoEdit.getText().toString().trim();
			}
			// For camera name cam01 and domain host, the URI is sip:cam01@host and the destination
			// passed first is cam01@host.
			String remoteUri = "sip:" + remoteSip + "@" + serverName;
			//发送sip消息，先替换掉前缀“sip”
			SipController.getInstance().sendMessage(
					remoteUri.replace("sip:", ""),
					SipHandler.QueryHistoryRecord(remoteUri, sequence++),
					sipProfile);
			lastStatus = "201:查询历史记录";
		} else if (id == R.id.bt_ControlStartRecord) {
			if (remoteCheckBox.isChecked()) {
				remoteSip = remoteSipEdit.getText().toString().trim();
			} else {
				remoteSip = remoteSipTwoEdit.getText().toString().trim();
			}
			String remoteUri = "sip:" + remoteSip + "@" + serverName;
			// The value from LibraryPhoneStateUtil.getImsi goes into the request. The reply's
			// sessionID becomes recordId in onSipMsgResult, which unlocks the stop, progress,
			// heartbeat and row-play requests.
			SipController.getInstance().sendMessage(
					remoteUri.replace("sip:", ""),
					SipHandler.ControlStartRecord(remoteUri, sequence++,
									LibraryPhoneStateUtil
											.getImsi(getBaseContext())),
					sipProfile);
			lastStatus = "202:控制开始进行历史记录";
		} else if (id == R.id.bt_ControlStopRecord) {
			// TextUtils.isEmpty is true for both empty and null. A start reply without a sessionID
			// therefore also lands here.
			if (TextUtils.isEmpty(recordId)) {
				Toast.makeText(this, "请先开始进行历史记录", Toast.LENGTH_SHORT).show();
			} else {
				if (remoteCheckBox.isChecked()) {
					remoteSip = remoteSipEdit.getText().toString().trim();
				} else {
					remoteSip = remoteSipTwoEdit.getText().toString().trim();
				}
				String remoteUri = "sip:" + remoteSip + "@" + serverName;
				SipController.getInstance().sendMessage(
						remoteUri.replace("sip:", ""),
						SipHandler.ControlStopRecord(remoteUri, sequence++,
								recordId), sipProfile);
				lastStatus = "203:控制停止进行历史记录";
			}

		} else if (id == R.id.bt_ControlHistoryRecordProgress) {
			if (TextUtils.isEmpty(recordId)) {
				Toast.makeText(this, "请先开始进行历史记录", Toast.LENGTH_SHORT).show();
			} else {
				if (remoteCheckBox.isChecked()) {
					remoteSip = remoteSipEdit.getText().toString().trim();
				} else {
					remoteSip = remoteSipTwoEdit.getText().toString().trim();
				}
				String remoteUri = "sip:" + remoteSip + "@" + serverName;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The constant is only a starting value. A successful parse replaces it; a failed
				// parse shows the error and returns before anything is sent.
				Date date = new Date(1453356030000l);
				try {
					date = formatter.parse(playbackPointEdit.getText()
							.toString().trim());
				} catch (Exception e) {
					showMsg(e.getMessage());
					return;
				}

				// The parsed text is read in the device's time zone and sent in whole seconds;
				// integer division drops the fraction.
				SipController.getInstance().sendMessage(
						remoteUri.replace("sip:", ""),
						SipHandler.ControlHistoryRecordProgress(remoteUri,
								sequence++, recordId, date.getTime() / 1000),
						sipProfile);
				lastStatus = "204:控制历史记录进度";
			}

		} else if (id == R.id.bt_NotifyHistoryRecordHeartbeat) {
			if (TextUtils.isEmpty(recordId)) {
				Toast.makeText(this, "请先开始进行历史记录", Toast.LENGTH_SHORT).show();
			} else {
				if (remoteCheckBox.isChecked()) {
					remoteSip = remoteSipEdit.getText().toString().trim();
				} else {
					remoteSip = remoteSipTwoEdit.getText().toString().trim();
				}
				String remoteUri = "sip:" + remoteSip + "@" + serverName;
				SipController.getInstance().sendMessage(
						remoteUri.replace("sip:", ""),
						SipHandler.NotifyHistoryRecordHeartbeat(remoteUri,
								sequence++, recordId), sipProfile);
				lastStatus = "209:发送历史记录心跳";
			}

		} else {
			switch (v.getId()) {
			case R.id.bt_init:
				// One click does what bt_initsip and bt_registeraccount do, then connects the
				// player. Every step runs even when an earlier one fails, since the return values
				// only decide whether a toast is shown.
				if (SipController.getInstance().CreateSip(this, false)) {
					Toast.makeText(this, "初始化成功", Toast.LENGTH_SHORT).show();
				}

				serverName = serverNameEdit.getText().toString().trim();
				registerNum = registerNumEdit.getText().toString().trim();
				registerPwd = registerPwdEdit.getText().toString().trim();
				sipProfile = SipController.getInstance().registerAccount(
						registerNum, serverName, registerPwd);
				if (sipProfile != null) {
					Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				}
				ossPlayer.connect();
				break;
			case R.id.bt_connectOssData:
				ossPlayer.connect();
				break;
			case R.id.bt_playOssData:
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date(1453356030000l);
				// A playback point that cannot be parsed shows the parse error, and nothing is
				// played.
				try {
					date = formatter.parse(playbackPointEdit.getText()
							.toString().trim());
				} catch (Exception e) {
					showMsg(e.getMessage());
					return;
				}
				OssObjectInfo ossObjectInfo;
				ossObjectInfo = new OssObjectInfo(
						"20160114_18-25-44_1452767144_time.h264",
						1452767144l, 0);
				ossPlayer.play(ossObjectInfo);
				break;
			case R.id.bt_stopPlay:
				ossPlayer.stop();
				break;
			case R.id.bt_capturePicture:
				// Shows the video view's current bitmap, or a toast when it has none yet.
				if (videoView.getBitmap() != null)
					pictureView.setImageBitmap(videoView.getBitmap());
				else {
					Toast.makeText(this, "No Picture!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.bt_deviceplay:
				// The tag is the row index into timePeriods. The period is remembered even when
				// recordId is empty, so a later progress reply will play it.
				int index = (Integer) v.getTag();
				selectedPeriod = timePeriods.get(index);
				if (TextUtils.isEmpty(recordId)) {
					Toast.makeText(this, "请先开始进行准备播放", Toast.LENGTH_SHORT)
							.show();
				}else {
					if (remoteCheckBox.isChecked()) {
						remoteSip = remoteSipEdit.getText().toString().trim();
					}else {
						remoteSip = remoteSipTwoEdit.getText().toString().trim();
					}					
					String remoteUri = "sip:" + remoteSip + "@" + serverName;
					
					// Stop is sent before the progress request; both use the same recordId and
					// consecutive sequence numbers. The progress reply then plays selectedPeriod's
					// file in onSipMsgResult.
					SipController.getInstance().sendMessage(remoteUri.replace("sip:", ""), SipHandler.ControlStopRecord(remoteUri, sequence++,
							recordId), sipProfile);
					
					SipController.getInstance().sendMessage(
							remoteUri.replace("sip:", ""),
							SipHandler.ControlHistoryRecordProgress(remoteUri,
									sequence++, recordId, selectedPeriod.getTimeStamp()), sipProfile);
										
				}
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected void DataReturn(boolean isSuccess, RouteApiType apiType, String body) {
		super.DataReturn(isSuccess, apiType, body);
		// Failed requests are ignored.
		if (isSuccess) {
			switch (apiType) {
			case V3_LOGIN:
				JSONObject loginResult;
				try {
					loginResult = new JSONObject(body);
					// A missing or JSON-null auth leaves an empty string, and so does unparsable
					// JSON in the catch below.
					authToken = loginResult.isNull("auth") ? ""
							: loginResult.getString("auth");
				} catch (JSONException e) {
					e.printStackTrace();
					authToken = "";
				}

				break;
			case STS_GETSECTOKEN:
				// The token reply is only logged, not stored.
				Log.d("PML", body);
				break;
			default:
				break;
			}
		}
	}

	// This version's base activity hands on no SIP replies; alarmReceiver passes them here.
	protected void onSipMsgResult(boolean result, SipMsgApiType apiType, String body,
			String extra, String extraInfo) {
		// When reached through alarmReceiver this runs on the main thread, so it may touch views
		// and the lists directly.
		switch (apiType) {
		case QUERY_HISTORY_RECORD:
			if (firstQuery)
			{
				Log.d("TESTUI", "queryHistory");
				timePeriods.clear();
			}
			firstQuery = false;
			Log.d("TESTUI", "addAll");
			// Each page is appended, but the adapter is refreshed only when the last page arrives.
			// The list on screen does not change between pages.
			timePeriods.addAll(SipXmlParser
					.parseHistoryRecords(body));
			if (isLastHistoryPage(body)) {
				Log.d("TESTUI", "parseXMLDataJudgeEnd");
				dismissBaseDialog();
				timePeriodAdapter.refreshList(timePeriods);
			}
			break;
		case CONTROL_START_RECORD:
			if (result) {
				try {
					// extractSessionId returns null when the body has no sessionID, and the
					// request buttons treat that as no session. A failed reply leaves the old
					// recordId in place.
					recordId = extractSessionId(body);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CONTROL_HISTORY_RECORD_PROGRESS:
			// Only a row's play button chooses a period; the progress button alone plays nothing.
			if (result && selectedPeriod != null) {
				OssObjectInfo ossObjectInfo = null;
				Log.d("PML", "playOSSObjectName file is"
						+ (selectedPeriod.getFileName()));
				// The object key is the camera name from the last click, a slash, and the period's
				// file name, for example cam01/clip.h264.
				ossObjectInfo = new OssObjectInfo(
						remoteSip + "/" + selectedPeriod.getFileName(),
						1452767144l, 0);
				ossPlayer.play(ossObjectInfo);
			}
			break;
		default:
			break;
		}

		// Every reply type, handled or not, is shown as its enum name.
		showMsg(apiType.name());
	}

	@Override
	protected void onDestroy() {
		// The player is stopped and the SIP stack destroyed before the receiver is removed and the
		// base class finishes.
		Log.d("PML", "onDestroy");
		if (ossPlayer != null) {
			ossPlayer.stop();
		}
		SipController.getInstance().DestroySip();
		unregisterReceiver(alarmReceiver);

		super.onDestroy();
	}

	/**
	 * Created with the activity, so it exists when initData registers it. No handler is given, so
	 * onReceive runs on the main thread. CALL_CHANGED broadcasts match neither branch and are only
	 * logged.
	 */
	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("PML", "BroadcastReceiver callStateReceiver");
			if (action
					.equals("com.talletro.siplibrary.icam.service.ALARM_MESSAGE_RECEIVED")) {
				SipMessage message = (SipMessage) intent
						.getSerializableExtra("SipMessage");
				// Of the alarm messages, only those parsed as PUSH_ALARM_EVENT are shown; other
				// types are ignored.
				SipMsgApiType sipMsgApiType = SipHandler
						.parseXMLData(message.getBody());
				switch (sipMsgApiType) {
				case PUSH_ALARM_EVENT:
					showMsg(message.getBody());
					break;
				}
			} else if (action.equals("com.talletro.siplibrary.icam.service.MESSAGE_RECEIVED")) {
				SipMessage reply = (SipMessage) intent.getSerializableExtra("SipMessage");
				// The result extra defaults to false when absent, so such a reply is treated as
				// failed.
				onSipMsgResult(intent.getBooleanExtra("result", false),
						SipHandler.parseXMLData(reply.getBody()), reply.getBody(), null, null);
			}
		}
	};

	/**
	 * Built without a looper argument, it binds to the thread that constructs the activity, which
	 * is the main thread, so drawFrame runs there.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1://接收数据
				Bundle data = msg.getData();
				// These keys and the what code 1 must match those set in onFrameDecoded.
				byte[]   dataArray = data.getByteArray("data");
				int width = data.getInt("width");
				int height = data.getInt("height");
				videoView.drawFrame(dataArray, width, height);
				break;
			}

		}
	};
	OssPlayerListener frameListener = new OssPlayerListener(){

		@Override
		public void onFrameDecoded(byte[] dataArray, int width, int height) {
			// Each decoded frame is wrapped with its size in a Bundle and sent as message 1.
			// Drawing then happens on messageHandler's thread rather than the caller's.
			if (messageHandler != null) {
				Bundle data = new Bundle();
				data.putByteArray("data", dataArray);
				data.putInt("width", width);
				data.putInt("height", height);
				Message message = new Message();
				message.what = 1;
				message.setData(data);
				messageHandler.sendMessage(message);

			}
		}

		@Override
		public void onError(int errorcode, String description) {
			
		}

		@Override
		public void onPlayProgress(long startCount) {
			
		}
	};
}
