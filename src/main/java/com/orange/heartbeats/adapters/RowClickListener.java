/*
 * Turns a tap on a row's play button into an item click on the enclosing ListView, so the list's
 * own item-click listener handles it with the stored row view and position.
 */
package com.orange.heartbeats.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

final class RowClickListener implements View.OnClickListener {

    private int position;
    private View row;
    private ViewGroup parent;

    RowClickListener(SoundListAdapter soundListAdapter, ViewGroup parent, View row, int position) {
        this.parent = parent;
        this.row = row;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        final ListView listView = (ListView) parent;
        listView.performItemClick(row, position, listView.getAdapter().getItemId(position));
    }
}
