/*
 * Drives a history seek bar from a fixed list of recorded segments and shows the bar's time as a
 * formatted date. onCreate builds the views, starts the bar one hour before now, then loads the
 * segment list, sorts it by start and hands it to the bar. Two hundred milliseconds later a
 * handler message checks whether the bar's middle point is on a recording. If it is not, the bar
 * moves to a segment picked by getDefaultAvaiableProgressTimeStamp. Times are held in seconds
 * throughout, and mPlayProgressTimeStamp is the shared position that the handler reads and
 * updates.
 */
package com.talletro.icam.view.test;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.widget.CameraHistorySeekBar;
import com.talletro.icam.view.widget.H264CustomeView;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TestSips extends BaseFragmentActivity implements OnClickListener {
	private Button begin_sips;
	private CameraHistorySeekBar mCameraHistorySeekBar;
	private TextView tv_play_date;
	private String currentTime;
	private SimpleDateFormat dateFormat;
	/**
	 * Current playback position in seconds; set in initView and replaced by the handler.
	 */
	private long mPlayProgressTimeStamp = 0;
	private static final int PLAY_BACK_VIDEO_ACTIVE_MSG = 2;

	/**
	 * Recorded segments as (start, end) pairs in seconds; they must be sorted by start before the
	 * lookup walks them backwards.
	 */
	private List<Pair<Integer, Integer>> mRecordList;
	private H264CustomeView cameraPreview;
	private EditText begin_sips_et;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_sips);
		// initView must run first, because setListener uses the views, the date format and the
		// list that it creates.
		initView();
		setListener();
	}

	private void initView() {
		begin_sips_et=(EditText)findViewById(R.id.begin_sips_et);
		mCameraHistorySeekBar = (CameraHistorySeekBar) findViewById(R.id.replay_historyseek);
		tv_play_date = (TextView) findViewById(R.id.tv_play_date);

		begin_sips = (Button) findViewById(R.id.begin_sips);

		// Current time in seconds minus one hour, then rounded to the nearest minute: 125 becomes
		// 120 and 150 becomes 180, since Math.round rounds the .5 case up.
		long initTime = System.currentTimeMillis() / 1000 - 3600;
		initTime = (Math.round(initTime / 60.0)) * 60;
		mPlayProgressTimeStamp = initTime;
		mCameraHistorySeekBar.setMidTimeStamp(initTime);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mRecordList = new ArrayList<Pair<Integer, Integer>>();
	}

	private void setListener() {
		begin_sips.setOnClickListener(this);
		mCameraHistorySeekBar.setHistroySeekChangeListener(new CameraHistorySeekBar.HistroySeekChangeListener() {
			@Override
			public void onChangeSeekBarTempAction(long timeStamp) {
				// Timestamps from the bar are in seconds, so they are scaled to milliseconds for
				// Date; the text follows the bar while it is dragged.
				currentTime = dateFormat.format(new Date(timeStamp * 1000));
				tv_play_date.setText(currentTime);
			}

			@Override
			public void onChangeSeekBarFinalAction(long timeStamp, boolean isRecord) {
				currentTime = dateFormat.format(new Date(timeStamp * 1000));
				tv_play_date.setText(currentTime);
				Log.d("PML", "onChangeSeekBarFinalAction is:" + timeStamp + ";isRecord:" + isRecord);
			}
			@Override
			public void onActionDownMessage() {
			}
		});
		// Loads the segments and schedules the first position check once the listener is in place.
		testRecordList();
	}

	/**
	 * clear() makes a repeat call replace the list rather than append to it; the method then sorts
	 * the list and schedules the delayed position check.
	 */
	private void testRecordList() {
		mRecordList.clear();
		// Each pair is (start, end) in seconds, and a pair may have its start equal to its end.
		mRecordList.add(new Pair<Integer, Integer>(1458436620, 1458442860));
		mRecordList.add(new Pair<Integer, Integer>(1458442980, 1458460020));
		mRecordList.add(new Pair<Integer, Integer>(1458460140, 1458462840));
		mRecordList.add(new Pair<Integer, Integer>(1458462960, 1458472440));
		mRecordList.add(new Pair<Integer, Integer>(1458472560, 1458476400));
		mRecordList.add(new Pair<Integer, Integer>(1458476520, 1458480240));
		mRecordList.add(new Pair<Integer, Integer>(1458480360, 1458483780));
		mRecordList.add(new Pair<Integer, Integer>(1458483900, 1458487440));
		mRecordList.add(new Pair<Integer, Integer>(1458487560, 1458490680));
		mRecordList.add(new Pair<Integer, Integer>(1458490800, 1458494040));
		mRecordList.add(new Pair<Integer, Integer>(1458494160, 1458500460));
		mRecordList.add(new Pair<Integer, Integer>(1458500580, 1458503160));
		mRecordList.add(new Pair<Integer, Integer>(1458503280, 1458506400));
		mRecordList.add(new Pair<Integer, Integer>(1458506520, 1458509220));
		mRecordList.add(new Pair<Integer, Integer>(1458509340, 1458517260));
		mRecordList.add(new Pair<Integer, Integer>(1458517380, 1458522480));
		mRecordList.add(new Pair<Integer, Integer>(1458525720, 1458526260));
		mRecordList.add(new Pair<Integer, Integer>(1458526440, 1458527160));
		mRecordList.add(new Pair<Integer, Integer>(1458528360, 1458528600));
		mRecordList.add(new Pair<Integer, Integer>(1458528720, 1458529440));
		mRecordList.add(new Pair<Integer, Integer>(1458529560, 1458529740));
		mRecordList.add(new Pair<Integer, Integer>(1458529860, 1458531060));
		mRecordList.add(new Pair<Integer, Integer>(1458538560, 1458540060));
		mRecordList.add(new Pair<Integer, Integer>(1458544140, 1458544260));
		mRecordList.add(new Pair<Integer, Integer>(1458544500, 1458546360));
		mRecordList.add(new Pair<Integer, Integer>(1458548520, 1458549420));
		mRecordList.add(new Pair<Integer, Integer>(1458550380, 1458550980));
		mRecordList.add(new Pair<Integer, Integer>(1458551100, 1458551460));
		mRecordList.add(new Pair<Integer, Integer>(1458551640, 1458552480));
		mRecordList.add(new Pair<Integer, Integer>(1458553020, 1458553200));
		mRecordList.add(new Pair<Integer, Integer>(1458556560, 1458557400));
		mRecordList.add(new Pair<Integer, Integer>(1458559620, 1458560160));
		mRecordList.add(new Pair<Integer, Integer>(1458562440, 1458563280));
		mRecordList.add(new Pair<Integer, Integer>(1458563760, 1458563940));
		mRecordList.add(new Pair<Integer, Integer>(1458564120, 1458564360));
		mRecordList.add(new Pair<Integer, Integer>(1458564480, 1458565320));
		mRecordList.add(new Pair<Integer, Integer>(1458566340, 1458567120));
		mRecordList.add(new Pair<Integer, Integer>(1458586860, 1458589920));
		mRecordList.add(new Pair<Integer, Integer>(1458590040, 1458592080));
		mRecordList.add(new Pair<Integer, Integer>(1458592200, 1458592200));
		mRecordList.add(new Pair<Integer, Integer>(1458592380, 1458593820));
		mRecordList.add(new Pair<Integer, Integer>(1458593940, 1458600360));
		mRecordList.add(new Pair<Integer, Integer>(1458600480, 1458608160));
		mRecordList.add(new Pair<Integer, Integer>(1458608280, 1458611520));
		mRecordList.add(new Pair<Integer, Integer>(1458611640, 1458613080));
		mRecordList.add(new Pair<Integer, Integer>(1458632400, 1458633360));
		mRecordList.add(new Pair<Integer, Integer>(1458633600, 1458634560));
		mRecordList.add(new Pair<Integer, Integer>(1458652200, 1458652680));
		mRecordList.add(new Pair<Integer, Integer>(1458652800, 1458652980));
		mRecordList.add(new Pair<Integer, Integer>(1458653160, 1458653160));
		mRecordList.add(new Pair<Integer, Integer>(1458653580, 1458654420));
		mRecordList.add(new Pair<Integer, Integer>(1458654540, 1458655260));
		mRecordList.add(new Pair<Integer, Integer>(1458655380, 1458657000));
		mRecordList.add(new Pair<Integer, Integer>(1458657120, 1458661680));
		mRecordList.add(new Pair<Integer, Integer>(1458661800, 1458666240));
		mRecordList.add(new Pair<Integer, Integer>(1458666360, 1458670800));
		mRecordList.add(new Pair<Integer, Integer>(1458670920, 1458674820));
		mRecordList.add(new Pair<Integer, Integer>(1458674940, 1458679140));
		mRecordList.add(new Pair<Integer, Integer>(1458679260, 1458683160));
		mRecordList.add(new Pair<Integer, Integer>(1458683280, 1458684900));
		mRecordList.add(new Pair<Integer, Integer>(1458592380, 1458593820));
		mRecordList.add(new Pair<Integer, Integer>(1458593940, 1458600360));
		mRecordList.add(new Pair<Integer, Integer>(1458600480, 1458608160));
		mRecordList.add(new Pair<Integer, Integer>(1458608280, 1458611520));
		mRecordList.add(new Pair<Integer, Integer>(1458611640, 1458613080));
		mRecordList.add(new Pair<Integer, Integer>(1458632400, 1458633360));
		mRecordList.add(new Pair<Integer, Integer>(1458633600, 1458634560));
		mRecordList.add(new Pair<Integer, Integer>(1458652200, 1458652680));
		mRecordList.add(new Pair<Integer, Integer>(1458652800, 1458652980));
		mRecordList.add(new Pair<Integer, Integer>(1458653160, 1458653160));
		mRecordList.add(new Pair<Integer, Integer>(1458653580, 1458654420));
		mRecordList.add(new Pair<Integer, Integer>(1458654540, 1458655260));
		mRecordList.add(new Pair<Integer, Integer>(1458655380, 1458657000));
		mRecordList.add(new Pair<Integer, Integer>(1458657120, 1458661680));
		mRecordList.add(new Pair<Integer, Integer>(1458661800, 1458666240));
		mRecordList.add(new Pair<Integer, Integer>(1458666360, 1458670800));
		mRecordList.add(new Pair<Integer, Integer>(1458670920, 1458674820));
		mRecordList.add(new Pair<Integer, Integer>(1458674940, 1458679140));
		mRecordList.add(new Pair<Integer, Integer>(1458679260, 1458683160));
		mRecordList.add(new Pair<Integer, Integer>(1458683280, 1458684900));
		mRecordList.add(new Pair<Integer, Integer>(1458685020, 1458694080));
		mRecordList.add(new Pair<Integer, Integer>(1458694200, 1458695220));
		mRecordList.add(new Pair<Integer, Integer>(1458695580, 1458698340));
		mRecordList.add(new Pair<Integer, Integer>(1458698460, 1458699540));
		mRecordList.add(new Pair<Integer, Integer>(1458699660, 1458701640));
		mRecordList.add(new Pair<Integer, Integer>(1458705120, 1458705540));
		mRecordList.add(new Pair<Integer, Integer>(1458705660, 1458709140));
		mRecordList.add(new Pair<Integer, Integer>(1458709260, 1458712500));
		mRecordList.add(new Pair<Integer, Integer>(1458712680, 1458712740));
		mRecordList.add(new Pair<Integer, Integer>(1458739800, 1458741540));
		mRecordList.add(new Pair<Integer, Integer>(1458787560, 1458787680));
		mRecordList.add(new Pair<Integer, Integer>(1458787800, 1458787860));
		mRecordList.add(new Pair<Integer, Integer>(1458788040, 1458793800));
		mRecordList.add(new Pair<Integer, Integer>(1458793920, 1458795960));
		mRecordList.add(new Pair<Integer, Integer>(1458798120, 1458798420));
		mRecordList.add(new Pair<Integer, Integer>(1458798840, 1458799140));
		mRecordList.add(new Pair<Integer, Integer>(1458820380, 1458820560));

		// Sorting must come first, because the lookup walks from the latest start backwards and
		// stops at the first segment that ends before the target.
		sortTime(mRecordList);
		mCameraHistorySeekBar.setRecordList(mRecordList);
		// The check runs on the handler's thread after 200 ms rather than at once.
		mPlayVideoHandler.sendMessageDelayed(mPlayVideoHandler.obtainMessage(PLAY_BACK_VIDEO_ACTIVE_MSG), 200);
	}

	/**
	 * Handler() binds to the Looper of the thread that creates the activity, so handleMessage runs
	 * on that thread and may update the views.
	 */
	private Handler mPlayVideoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_BACK_VIDEO_ACTIVE_MSG:
				// If the bar's middle point is not on a recording, or the bar has no positive
				// time, a default position is looked up from the current one; otherwise the bar's
				// own time is adopted.
				if (!mCameraHistorySeekBar.getIsMidRecord() || mCameraHistorySeekBar.getTimeStamp() <= 0) {
					long tempTime = getDefaultAvaiableProgressTimeStamp(mPlayProgressTimeStamp);
					// A -1 result means no segment was found, so the bar stays where it is.
					if (tempTime > 0) {
						mPlayProgressTimeStamp = tempTime;
						LibraryLoger.d("PML", "mPlayProgressTimeStamp is:" + mPlayProgressTimeStamp);
						mCameraHistorySeekBar.setMidTimeStamp(mPlayProgressTimeStamp);
						showSeekBarDate(mPlayProgressTimeStamp);
					}
				} else {
					mPlayProgressTimeStamp = mCameraHistorySeekBar.getTimeStamp();
					showSeekBarDate(mPlayProgressTimeStamp);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the same seconds-to-milliseconds formatting as the seek bar callbacks.
	 */
	private void showSeekBarDate(long time) {
		currentTime = dateFormat.format(new Date(time * 1000));
		tv_play_date.setText(currentTime);
	}

	/**
	 * Walks the sorted list from the last segment back. Each segment that starts at or after time
	 * and ends after it overwrites result, so the earliest such segment wins. The first segment
	 * ending before time stops the walk; if nothing later was found, it gives its last hour (end -
	 * 3600) when it is at least an hour long, else its start. Example: time 1000 with [500,800],
	 * [1200,1500] and [2000,2600] sets result to 2000, then 1200, then stops at [500,800],
	 * returning 1200. With time 3000 the walk stops at [2000,2600] at once and, since that segment
	 * is 600 s long, returns 2000.
	 */
	private long getDefaultAvaiableProgressTimeStamp(long time) {
		long result = -1; // -1 表示没有可用的录像时间点
		for (int i = mRecordList.size() - 1; i >= 0; i--) {
			Pair<Integer, Integer> pair = mRecordList.get(i);

			// A segment that contains time (start before it, end at or after it) meets neither
			// test and is passed over.
			if (pair.second > time && pair.first >= time) {
				result = pair.first;
			}
			// This break relies on the start order: it ends the walk at the nearest segment that
			// finished before time.
			if (pair.second < time) {
				if (result == -1) {
					if (pair.second - pair.first >= 3600) {
						result = pair.second - 3600;
					} else {
						result = pair.first;
					}
				}
				break;
			}
		}
		return result;

	}

	/**
	 * Sorts in place by ascending start. Equal starts compare as 0, and Collections.sort is
	 * stable, so they keep their insertion order.
	 */
	public void sortTime(List<Pair<Integer, Integer>> needSortList) {
		Comparator<Pair<Integer, Integer>> itemComparator = new Comparator<Pair<Integer, Integer>>() {

			@Override
			public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
				// Compares with > and < rather than subtracting, since the difference of two such
				// Integer values could overflow int.
				return lhs.first > rhs.first ? 1 : (lhs.first < rhs.first ? -1 : 0);
			}
		};
		Collections.sort(needSortList, itemComparator);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begin_sips:
			break;

		default:
			break;
		}
	}
}
