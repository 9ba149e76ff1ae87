/*
 * Tracks which rows of the heartbox list are visible and tells the fragment when that window
 * changes. Nothing happens until listReady is set.
 */
package com.orange.heartbeats;

import android.widget.AbsListView;

final class SoundListScrollListener implements AbsListView.OnScrollListener {

    private HeartboxFragment fragment;

    SoundListScrollListener(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleCount, int totalCount) {
        // The first event after the list is ready records the window and calls passThrough,
        // without checking for a hidden playing item.
        if (this.fragment.firstScroll && this.fragment.listReady) {
            fragment.firstScroll = false;
            fragment.firstVisiblePosition = firstVisibleItem;
            fragment.visibleCount = visibleCount;
            fragment.passThrough(totalCount);
        } else if (!fragment.firstScroll && this.fragment.listReady && (firstVisibleItem != fragment.firstVisiblePosition || visibleCount != fragment.visibleCount)) {
            // Later events act only on a change. A repeated first row 3 with 5 visible is ignored,
            // while moving to first row 4 records it, calls passThrough and then
            // stopIfPlayingItemHidden.
            fragment.firstVisiblePosition = firstVisibleItem;
            fragment.visibleCount = visibleCount;
            fragment.passThrough(totalCount);
            fragment.stopIfPlayingItemHidden();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
