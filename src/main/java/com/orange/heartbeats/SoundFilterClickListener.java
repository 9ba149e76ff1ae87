/*
 * Switches the heartbox between its sent and received tabs. Each button highlights itself through
 * selectTab, records the tab name, points items at the matching list and refreshes the list view.
 */
package com.orange.heartbeats;

import android.view.View;

final class SoundFilterClickListener implements View.OnClickListener {
    private HeartboxFragment fragment;

    SoundFilterClickListener(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.trimiseBtn:
                this.fragment.selectTab("trimiseBtn");
                // SoundListCallback also reads currentTab to pick the list after a reload, so
                // these names must stay "sent" and "received".
                this.fragment.currentTab = "sent";
                // The sent tab shows sentItems.
                this.fragment.items = this.fragment.sentItems;
                this.fragment.refreshList();
                break;
            case R.id.primiteBtn:
                this.fragment.selectTab("primiteBtn");
                this.fragment.currentTab = "received";
                // The received tab shows receivedItems.
                this.fragment.items = this.fragment.receivedItems;
                this.fragment.refreshList();
                break;
            default:
                return;
        }
    }
}
