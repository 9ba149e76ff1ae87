/*
 * Opens the system share chooser for the share screen's URL as plain text with a fixed subject.
 * Only the share button is handled.
 */
package com.orange.heartbeats;

import android.content.Intent;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    private ShareScreen screen;

    ShareClickListener(ShareScreen screen) {
        this.screen = screen;
    }


    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.shareBtn:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My Heart Beats");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, this.screen.shareUrl);
                // Wrapping the intent in createChooser shows the app picker each time instead of a
                // remembered default target.
                this.screen.startActivity(Intent.createChooser(sharingIntent, "Cum vrei sa share-uiesti ?"));
                break;
            default:
                break;
        }
    }
}
