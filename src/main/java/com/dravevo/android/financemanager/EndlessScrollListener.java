package com.dravevo.android.financemanager;

import android.widget.AbsListView;

/**
 * Calls onLoadMore whenever the list is scrolled to within a few rows of its end. The callers
 * guard against overlapping fetches and the end of the data themselves.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;

    public EndlessScrollListener() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The page count restarts when the list was cleared and grows with each longer list.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
        }
        if (totalItemCount > previousTotalItemCount) {
            currentPage++;
        }
        previousTotalItemCount = totalItemCount;
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
