/*
 * Dialog button handler that cancels the dialog it belongs to, closing it.
 */
package com.orange.heartbeats.contacts;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
