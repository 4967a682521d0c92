/*
 * Maps time to x with the centre of the view fixed on midTimeStamp and a constant number of
 * seconds per pixel, so drawing, dragging and the record test all use one scale. Touch handling
 * shifts midTimeStamp by the dragged distance and reports to two independent listener styles,
 * either or both of which may be set. The setters only store state and redraw; listeners hear
 * nothing until the user touches the view.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talletro.icam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A time ruler for recorded video. The centre line marks the chosen time (the mid time stamp, in
 * seconds); dragging the ruler sideways moves it. Recorded ranges, given as (start, end) pairs in
 * seconds, are drawn as bars. Listeners hear of the start of a drag, every change while dragging,
 * and the final time when the finger lifts, together with whether that time lies in a record.
 */
public class CameraHistorySeekBar extends View {

	/**
	 * Older listener style: a notice on touch down, each interim time, then the final time with
	 * its record flag.
	 */
	public interface HistroySeekChangeListener {
		void onChangeSeekBarTempAction(long timeStamp);

		void onChangeSeekBarFinalAction(long timeStamp, boolean isRecord);

		void onActionDownMessage();
	}

	/**
	 * Newer listener style covering the same three moments; it is set through the overload of
	 * setHistroySeekChangeListener that takes this type.
	 */
	public interface HistorySeekChangeListener {
		void onSeekStart();

		void onSeekChanging(long timestamp);

		void onChangeSeekBarFinalAction(long timestamp, boolean isRecord);
	}

	/** The ruler shows two hours across its width. */
	private static final long SPAN_SECONDS = 2 * 3600;
	/**
	 * Spacing of the small tick marks.
	 */
	private static final long TICK_SECONDS = 10 * 60;
	/**
	 * Ticks that fall on a multiple of this get a longer line and a time label.
	 */
	private static final long LABEL_SECONDS = 30 * 60;

	/**
	 * Seconds, like the record ranges; onDraw multiplies by 1000 to build the label dates.
	 */
	private long midTimeStamp;
	private List<Pair<Integer, Integer>> recordList = new ArrayList<Pair<Integer, Integer>>();
	private HistroySeekChangeListener histroyListener;
	private HistorySeekChangeListener historyListener;
	/**
	 * Last x that was turned into a time change; it is kept while a drag is too small to move a
	 * whole second.
	 */
	private float lastX;
	private final Paint recordPaint = new Paint();
	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint midPaint = new Paint();
	private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm");

	public CameraHistorySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		recordPaint.setColor(getResources().getColor(R.color.theme_color));
		tickPaint.setColor(Color.GRAY);
		tickPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		midPaint.setColor(Color.RED);
		midPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
	}

	public void setMidTimeStamp(long timeStamp) {
		midTimeStamp = timeStamp;
		invalidate();
	}

	public long getTimeStamp() {
		return midTimeStamp;
	}

	public void setRecordList(List<Pair<Integer, Integer>> list) {
		// Copied, so later changes to the caller's list do not alter what is drawn; a null list
		// throws here.
		recordList = new ArrayList<Pair<Integer, Integer>>(list);
		invalidate();
	}

	/**
	 * True when the chosen time lies in one of the recorded ranges.
	 */
	public boolean getIsMidRecord() {
		for (Pair<Integer, Integer> record : recordList) {
			// Both ends count: with a record (100, 200), the times 100 and 200 both lie in it.
			if (record.first <= midTimeStamp && midTimeStamp <= record.second) {
				return true;
			}
		}
		return false;
	}

	public void setHistroySeekChangeListener(HistroySeekChangeListener listener) {
		histroyListener = listener;
	}

	/**
	 * Same name as the setter above; the argument type picks which listener field is set, and each
	 * call replaces only its own field.
	 */
	public void setHistroySeekChangeListener(HistorySeekChangeListener listener) {
		historyListener = listener;
	}

	private float secondsPerPixel() {
		// For a 720 px view this is 7200 / 720 = 10 seconds a pixel. A zero width gives 0, and
		// onDraw draws nothing then.
		return getWidth() > 0 ? (float) SPAN_SECONDS / getWidth() : 0;
	}

	private float xOf(long time) {
		// At 10 seconds a pixel, a time 300 s after midTimeStamp lies 30 px right of centre.
		return getWidth() / 2f + (time - midTimeStamp) / secondsPerPixel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			if (histroyListener != null) {
				histroyListener.onActionDownMessage();
			}
			if (historyListener != null) {
				historyListener.onSeekStart();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Truncation drops partial seconds: at 10 s a pixel, a 0.05 px move gives 0, so lastX
			// is left alone and small moves add up until they reach a whole second.
			long moved = (long) ((event.getX() - lastX) * secondsPerPixel());
			if (moved != 0) {
				// Dragging to the right brings earlier times under the centre line.
				midTimeStamp -= moved;
				lastX = event.getX();
				invalidate();
				if (histroyListener != null) {
					histroyListener.onChangeSeekBarTempAction(midTimeStamp);
				}
				if (historyListener != null) {
					historyListener.onSeekChanging(midTimeStamp);
				}
			}
			break;
		// Cancel is handled like a lift, so listeners get a final time either way.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean isRecord = getIsMidRecord();
			if (histroyListener != null) {
				histroyListener.onChangeSeekBarFinalAction(midTimeStamp, isRecord);
			}
			if (historyListener != null) {
				historyListener.onChangeSeekBarFinalAction(midTimeStamp, isRecord);
			}
			break;
		}
		// Every event is consumed, so the view goes on receiving the moves and the lift that
		// follow a down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0) {
			return;
		}
		float height = getHeight();
		for (Pair<Integer, Integer> record : recordList) {
			// Bars are clipped to the view; a range lying wholly off screen ends with left >=
			// right and is skipped.
			float left = Math.max(0, xOf(record.first));
			float right = Math.min(getWidth(), xOf(record.second));
			if (left < right) {
				canvas.drawRect(left, height / 2, right, height, recordPaint);
			}
		}
		// Rounds the left edge down to a tick multiple: mid 1,000,000 gives 996,400, rounded to
		// 996,000, and ticks run up to 1,003,600.
		long first = (midTimeStamp - SPAN_SECONDS / 2) / TICK_SECONDS * TICK_SECONDS;
		for (long t = first; t <= midTimeStamp + SPAN_SECONDS / 2; t += TICK_SECONDS) {
			float x = xOf(t);
			// Labels fall on multiples of 1800 s since the epoch, so in the example above the
			// first labelled tick is 997,200.
			boolean labelled = t % LABEL_SECONDS == 0;
			canvas.drawLine(x, height / 2, x, height / 2 + (labelled ? height / 3 : height / 6), tickPaint);
			if (labelled) {
				// The label baseline is lifted by the descent to sit just above the centre height;
				// the time is shown in the device's default time zone.
				canvas.drawText(labelFormat.format(new Date(t * 1000)), x, height / 2 - tickPaint.descent(), tickPaint);
			}
		}
		// The centre line is drawn last, so it stays on top of the bars and ticks.
		canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, midPaint);
	}
}
