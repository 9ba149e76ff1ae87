/*
 * Forwards clicks to SendRecording: the send button runs validateAndSend and the pick-contact
 * button runs pickContact. Clicks from any other view are ignored.
 */
package com.orange.heartbeats;

import android.view.View;

final class SendRecordingClickListener implements View.OnClickListener {
    private SendRecording activity;

    SendRecordingClickListener(SendRecording activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.trimiteBtn:
                activity.validateAndSend();
                break;
            case R.id.pickContactBtn:
                activity.pickContact();
                break;
            default:
                return;
        }
    }
}
