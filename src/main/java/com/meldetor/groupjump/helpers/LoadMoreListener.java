package com.meldetor.groupjump.helpers;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled to within the threshold of its end. Once asked,
 * it waits until isLoadingMore says whether more pages may come.
 */
public class LoadMoreListener implements AbsListView.OnScrollListener {
	public interface LoadMoreCallback {
		void onLoadMore();
	}

	private final LoadMoreCallback callback;
	private final int threshold;
	private boolean hasMore = false;
	private boolean waiting = false;

	public LoadMoreListener(LoadMoreCallback callback, int threshold) {
		this.callback = callback;
		this.threshold = threshold;
	}

	/**
	 * True: more pages may come; false: paging stops.
	 */
	public void isLoadingMore(boolean hasMore) {
		this.hasMore = hasMore;
		waiting = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (hasMore && !waiting && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - threshold) {
			waiting = true;
			callback.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
