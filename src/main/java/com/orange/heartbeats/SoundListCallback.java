/*
 * Handles the heartbox sound list reply. A true status splits the returned items by type into the
 * sent and received lists, resets the scroll-tracking flags and shows the list for the current
 * tab. A false status or a failed request disables both tab buttons, and certain error codes log
 * the user out or show the server message. Successful replies that arrive after the fragment has
 * left its activity are ignored.
 */
package com.orange.heartbeats;

import android.widget.Toast;

import com.orange.heartbeats.restResponses.SoundListResponse;
import com.orange.heartbeats.restResponses.StatusResponse;
import com.orange.heartbeats.contacts.DualRange;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SoundListCallback implements Callback {
    private HeartboxFragment fragment;

    SoundListCallback(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void success(Object object, Response response) {
        SoundListResponse soundListResponse = (SoundListResponse) object;
        if (this.fragment.getActivity() != null) {
            if (soundListResponse.getStatus()) {
                // allItems is replaced, but matching entries are appended to the existing sent and
                // received lists rather than replacing them.
                this.fragment.allItems = soundListResponse.getData();
                int size = this.fragment.allItems.size();
                int i = 0;
                while (i < size) {
                    // Type "sent" goes into sentItems and "received" into receivedItems; other
                    // types are skipped.
                    if (this.fragment.allItems.get(i).getType().equals("sent")) {
                        fragment.sentItems.add(this.fragment.allItems.get(i));
                    } else if (this.fragment.allItems.get(i).getType().equals("received")) {
                        fragment.receivedItems.add(this.fragment.allItems.get(i));
                    }
                    i += 1;
                }
                // firstScroll true with listReady false makes the scroll listener ignore events
                // until ListReadyRunnable marks the list ready. The first event after that records
                // the visible window.
                this.fragment.firstScroll = true;
                this.fragment.listReady = false;
                // Clearing the adapter empties the list view before refreshList runs.
                this.fragment.listView.setAdapter(null);

                // The tab name picks the list: "sent" shows sentItems and "received" shows
                // receivedItems.
                if (this.fragment.currentTab.equals("sent")) {
                    this.fragment.items = this.fragment.sentItems;
                } else if (this.fragment.currentTab.equals("received")) {
                    this.fragment.items = this.fragment.receivedItems;
                }
                this.fragment.refreshList();
            } else {
                // Tab switching is disabled on a false status, the same as on a failed request.
                this.fragment.sentTab.setOnClickListener(null);
                this.fragment.receivedTab.setOnClickListener(null);
                // Only the first error code is checked: 1203 logs out and 1202 shows the server
                // message. A null list, an empty list or any other code shows nothing.
                if ((soundListResponse.getErrCodes() != null) && ( soundListResponse.getErrCodes().length != 0)) {
                    if (soundListResponse.getErrCodes()[0].equals("1203")) {
                        this.fragment.logout();
                    } else if (soundListResponse.getErrCodes()[0].equals("1202")) {
                        DualRange.showAlertDialog(this.fragment.getActivity(), soundListResponse.getMessage(), this.fragment.getString(R.string.ok_label), this.fragment.getActivity().isFinishing());

                    }
                }
            }
        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.fragment.sentTab.setOnClickListener(null);
        this.fragment.receivedTab.setOnClickListener(null);
        // hideProgress runs even when the fragment is detached, because it comes before the
        // activity check below.
        this.fragment.hideProgress();
        // Without an HTTP response, as on a network error, or once the fragment has left its
        // activity, no error state or toast is shown.
        if (retrofitError.getResponse() != null && this.fragment.getActivity() != null) {
            try {
                StatusResponse response = (StatusResponse)retrofitError.getBodyAs(StatusResponse.class);
                Toast.makeText(this.fragment.getActivity().getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.fragment.getResources().getString(R.string.ultimate_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
