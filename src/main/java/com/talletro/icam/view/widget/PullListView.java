/*
 * Adds a header view that a negative top padding hides, then drives it from onTouchEvent through
 * four states: DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. While the list is at its
 * top, each move sets the padding so the header shows by a third of the finger's travel. Lifting
 * in RELEASE_TO_REFRESH calls RefreshEvent, which holds the header open and calls the listener;
 * onRefreshComplete hides it again. setState is the only place the state changes, and it updates
 * the header texts only when the state actually changes.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletro.icam.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header. The header is a header view, so getAdapter() returns
 * the HeaderViewListAdapter that wraps the adapter given to setAdapter. Pulling the list down from
 * its top by more than the header height and letting go starts a refresh; the owner ends it with
 * onRefreshComplete().
 */
public class PullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves by a third of the finger's travel. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsText;
	private TextView lastUpdateText;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	private boolean isRecorded;
	private float startY;
	private OnRefreshListener refreshListener;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headView.setMinimumHeight(padding * 5);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(GONE);
		headView.addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, padding, 0);
		tipsText = new TextView(context);
		lastUpdateText = new TextView(context);
		lastUpdateText.setVisibility(GONE);
		texts.addView(tipsText);
		texts.addView(lastUpdateText);
		headView.addView(texts);
		headView.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs and so gives the header's natural height, which
		// is at least the 50 dp minimum set above.
		headHeight = headView.getMeasuredHeight();
		// A top padding of minus its own height pushes the header fully out of view.
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
		changeHeaderByState();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while a refresh runs, touches go straight to the list.
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Position 0 is the header, so this is true only when the list is at its top.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down in the list starts counting from the point where it
				// reaches the top.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				if (isRecorded) {
					// With a 150 px header, a 300 px pull gives an offset of 100 and
					// PULL_TO_REFRESH, while a 450 px pull gives 150 and RELEASE_TO_REFRESH.
					int offset = (int) ((ev.getY() - startY) / RATIO);
					if (offset >= headHeight) {
						setState(RELEASE_TO_REFRESH);
					} else if (offset > 0) {
						setState(PULL_TO_REFRESH);
					} else {
						setState(DONE);
					}
					if (state != DONE) {
						// Consuming the move keeps the list from scrolling while the header is
						// stretched; in DONE the event falls through to the list.
						headView.setPadding(0, offset - headHeight, 0, 0);
						setSelection(0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				if (state == RELEASE_TO_REFRESH) {
					RefreshEvent();
					return true;
				} else if (state == PULL_TO_REFRESH) {
					// A pull that stops short is undone by the same hiding step that ends a
					// refresh.
					onRefreshComplete();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts a refresh from code, just as a released pull does: the header shows the refreshing
	 * state and the listener is called.
	 */
	public void RefreshEvent() {
		setState(REFRESHING);
		// Zero padding keeps the whole header showing for as long as the refresh runs.
		headView.setPadding(0, 0, 0, 0);
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Hides the header again once the owner has its data.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		headView.setPadding(0, -headHeight, 0, 0);
	}

	/**
	 * Shows the present time as the time of the last refresh.
	 */
	public void updateRefreshTime() {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		lastUpdateText.setText(getContext().getString(R.string.common_last_update) + time);
		lastUpdateText.setVisibility(VISIBLE);
	}

	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			changeHeaderByState();
		}
	}

	private void changeHeaderByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(GONE);
			tipsText.setText(R.string.common_release_refresh);
			break;
		case REFRESHING:
			progressBar.setVisibility(VISIBLE);
			tipsText.setText(R.string.common_refreshing);
			break;
		default:
			progressBar.setVisibility(GONE);
			tipsText.setText(R.string.common_down_pull_refresh);
			break;
		}
	}
}
