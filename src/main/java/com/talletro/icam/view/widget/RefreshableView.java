/*
 * Places a header at index 0 with a negative top margin equal to its height. At the first layout
 * it finds the first AbsListView child and listens to that list's touches. onTouch moves the
 * header margin by half the finger's travel and tracks currentStatus. Lifting in
 * STATUS_RELEASE_TO_REFRESH holds the header open and calls the listener, and finishRefreshing
 * stores the time in SharedPreferences and hides the header. updateHeaderView sets the texts from
 * currentStatus and the stored time, so it runs after every change of status.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletro.icam.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A vertical LinearLayout that puts a pull-to-refresh header above its children. The first list
 * among its children is the one pulled: dragging it down from its top past the header height and
 * letting go starts a refresh, which the owner ends with finishRefreshing(). While the view is
 * disabled, pulls are ignored. The time of the last refresh is kept per listener id.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private LinearLayout header;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private AbsListView listView;
	private LayoutParams headerLayoutParams;
	/**
	 * Forms part of the preference key; it stays -1 until setOnRefreshListener gives an id.
	 */
	private int mId = -1;
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private int touchSlop;
	/**
	 * Makes the child search in onLayout run only once.
	 */
	private boolean loadOnce;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		header.addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		description = new TextView(context);
		updateAt = new TextView(context);
		texts.addView(description);
		texts.addView(updateAt);
		header.addView(texts);
		header.measure(0, 0);
		// A negative value, the margin that hides the header, such as -60 for a 60 px header;
		// every margin is clamped to at least this.
		hideHeaderHeight = -header.getMeasuredHeight();
		headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayoutParams.topMargin = hideHeaderHeight;
		addView(header, 0, headerLayoutParams);
		updateHeaderView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!loadOnce) {
			loadOnce = true;
			// Starts at 1 to skip the header; the list must already be a child at the first
			// layout, because later children are never searched.
			for (int i = 1; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AbsListView) {
					listView = (AbsListView) getChildAt(i);
					listView.setOnTouchListener(this);
					break;
				}
			}
		}
	}

	/**
	 * @param id tells the refreshable views of different screens apart, so each keeps its own time
	 *            of last refresh.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		updateHeaderView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false hands the event back to the list, which then scrolls as usual.
		if (!isEnabled() || currentStatus == STATUS_REFRESHING || !isAbleToPull()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Uses raw screen coordinates, so the distance does not shift as the growing header
			// pushes the list down.
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// An upward move while the header is hidden is an ordinary scroll.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// A move smaller than the touch slop is left to the list, as a tap or a click.
			if (distance < touchSlop && currentStatus == STATUS_REFRESH_FINISHED) {
				return false;
			}
			// The status is read from the margin the previous move left. With a 60 px header, a
			// 150 px drag sets the margin to 15, and the next move sees it above 0 and switches to
			// release.
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderTopMargin(distance / 2 + hideHeaderHeight);
			updateHeaderView();
			// Clears the pressed look that the list item took on ACTION_DOWN.
			listView.setPressed(false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				setHeaderTopMargin(0);
				updateHeaderView();
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(hideHeaderHeight);
				updateHeaderView();
				return true;
			}
			// With no pull under way, the lift is left to the list, so item clicks still work.
			break;
		}
		return false;
	}

	/**
	 * True while a refresh started by a pull is running, so it can be finished.
	 */
	public boolean canFinishRefresh() {
		return currentStatus == STATUS_REFRESHING;
	}

	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// commit() writes at once; the key is UPDATED_AT plus the id, for example "updated_at3".
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderTopMargin(hideHeaderHeight);
		updateHeaderView();
	}

	/**
	 * The list can be pulled when it is empty or scrolled to its very top.
	 */
	private boolean isAbleToPull() {
		if (listView == null) {
			return false;
		}
		View firstChild = listView.getChildAt(0);
		return firstChild == null || (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() >= listView.getPaddingTop());
	}

	private void setHeaderTopMargin(int margin) {
		// Clamped so the header never moves above its hidden position.
		headerLayoutParams.topMargin = Math.max(margin, hideHeaderHeight);
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.common_refreshing);
			progressBar.setVisibility(VISIBLE);
		} else {
			description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? R.string.common_release_refresh : R.string.common_down_pull_refresh);
			progressBar.setVisibility(GONE);
		}
		long lastUpdate = preferences.getLong(UPDATED_AT + mId, -1);
		// -1 is the default for a key that was never written, so no refresh has finished under
		// this id.
		if (lastUpdate == -1) {
			updateAt.setVisibility(GONE);
		} else {
			updateAt.setVisibility(VISIBLE);
			updateAt.setText(getContext().getString(R.string.common_last_update)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastUpdate)));
		}
	}
}
