/*
 * Pages a list by watching its scroll state. The constructor builds a hidden loading footer and
 * installs its own scroll listener. That listener passes every call on to the caller's listener,
 * and when scrolling stops with the footer row in view it calls loadMore. loadMore shows the
 * footer and asks the OnLoadMoreListener for data. The owner must then call onLoadMoreComplete,
 * which clears isLoading and hides the footer; until it does, no further page is asked for.
 * setCanLoadMore(false) stops paging until it is set true again.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletro.icam.R;

/**
 * A ListView that asks for the next page when the user stops scrolling at its bottom. It adds no
 * header view, so item positions index the adapter directly; the loading row is a footer. Its own
 * bottom detection stays in place when callers set a scroll listener: theirs is called as well.
 */
public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener loadMoreListener;
	private OnScrollListener callerScrollListener;
	private LinearLayout footerContent;
	private boolean canLoadMore = true;
	/**
	 * Set by loadMore and cleared only by onLoadMoreComplete, so at most one request is
	 * outstanding at a time.
	 */
	private boolean isLoading;
	/** The page last loaded, 0 being the first. */
	private int pageNum;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(padding, padding, padding, padding);
		footerContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView loadingText = new TextView(context);
		loadingText.setText(R.string.common_loading);
		loadingText.setPadding(padding, 0, 0, 0);
		footerContent.addView(loadingText);
		footerContent.setVisibility(GONE);
		// The content sits in a holder, so the footer takes no height while it is hidden.
		FrameLayout footerHolder = new FrameLayout(context);
		footerHolder.addView(footerContent);
		// Added as not selectable and with no data, so the loading row cannot be selected or
		// clicked as an item.
		addFooterView(footerHolder, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (callerScrollListener != null) {
					callerScrollListener.onScrollStateChanged(view, scrollState);
				}
				// The footer is always the last row, so seeing position getCount() - 1 means the
				// end is on screen; with 20 items plus the footer, getCount() is 21 and position
				// 20 must be visible.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (callerScrollListener != null) {
					callerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/**
	 * Keeps the caller's listener aside instead of replacing the one set in the constructor, which
	 * must keep getting events for paging to work.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		callerScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	private void loadMore() {
		// getCount() counts the footer too, so this needs at least one adapter row, and an empty
		// list never asks for more.
		if (loadMoreListener != null && canLoadMore && !isLoading && getCount() > getFooterViewsCount()) {
			isLoading = true;
			footerContent.setVisibility(VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (!canLoadMore) {
			footerContent.setVisibility(GONE);
		}
	}

	public void onLoadMoreComplete() {
		isLoading = false;
		footerContent.setVisibility(GONE);
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
