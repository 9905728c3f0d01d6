package com.solmera.ngage.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled to within a few items of its end. Pages are
 * counted from 1: the first call passes page 1, the next page 2, and so on. After a call no
 * further call is made until the item count changes, so a page is asked for once. When the list
 * shrinks (e.g. it was refreshed) the page count starts again from the beginning.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many items may remain below the last visible one before the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 0;
    // Item count at the previous scroll event, to notice the list shrinking.
    private int mPreviousTotalItemCount = 0;
    // Item count when onLoadMore was last called; -1 when no page is pending.
    private int mLoadingItemCount = -1;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mLoadingItemCount = -1;
        }
        mPreviousTotalItemCount = totalItemCount;

        // The pending page has arrived once the count has changed.
        if (mLoadingItemCount != -1 && totalItemCount != mLoadingItemCount) {
            mLoadingItemCount = -1;
        }

        if (mLoadingItemCount == -1 && totalItemCount > 0
                && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            mCurrentPage++;
            mLoadingItemCount = totalItemCount;
            onLoadMore(mCurrentPage, totalItemCount, view);
        }
    }

    /**
     * Called with the page to load (1 for the first call) and the number of items shown now.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
