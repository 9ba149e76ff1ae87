/*
 * Shows the user's sent or received sounds in a list with play controls. onCreateView inflates the
 * layout, wires both tabs to one shared click listener, replaces the media player and requests the
 * list through RestClient with a SoundListCallback. refreshList later rebuilds the adapter from
 * items and attaches the scroll and item-click listeners. Playback state lives in playingPosition,
 * mediaPlayer, progressTimer and the adapter's playbackStates, which needs one entry per item so a
 * position can be set. stopPlayback undoes all of it and runs on pause, stop and destroy.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.heartbeats.adapters.SoundListAdapter;
import com.orange.heartbeats.objects.SoundListItem;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;
import com.orange.heartbeats.views.WaveformView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

public class HeartboxFragment extends Fragment {
    View rootView;
    RelativeLayout progressLayout;


    /**
     * One listener serves both tabs; selectTab detaches it from the selected tab, so only the
     * other tab reacts to a click.
     */
    private View.OnClickListener clickListener = new SoundFilterClickListener(this);

    ListView listView;
    SoundListAdapter adapter;
    ArrayList<SoundListItem> items;
    ArrayList<SoundListItem>sentItems;
    ArrayList<SoundListItem>receivedItems;
    ArrayList<SoundListItem> allItems;
    TextView sentTab;
    TextView receivedTab;
    TextView noDataTextView;
    int firstVisiblePosition;
    int visibleCount;



    /**
     * Adapter position of the row being played, or -1 when nothing plays; stopPlayback always puts
     * it back to -1.
     */
    Integer playingPosition =-1;

    Boolean firstScroll=true;
    Boolean listReady=false;
    MediaPlayer mediaPlayer= new MediaPlayer();


    Timer progressTimer;


     /**
      * refreshList compares this with "sent" and "received" to pick the empty-list message; any
      * other value leaves the message as it was.
      */
     String  currentTab="sent";

    View layoutView;

    WaveformView lineProgressView;

    int passThrough(int value) {
        return value;
    }

    // Clamps the value to 55..200 and rounds it up to a multiple of 5.
    int roundBpm(int value) {
        // Example: 73 gives ceil(14.6) = 15, so 75; 54 becomes 55; 198 rounds up to 200, and 201
        // is capped at 200.
        return value >= 55 ? value > 200 ? 200 : (int) (Math.ceil(value / 5.0) * 5.0) : 55;
    }

    /**
     * Opens the asset at path and replaces mediaPlayer with a new player that reads the asset's
     * offset and length. The descriptor is closed once the data source is set, then the player is
     * prepared synchronously and started. Illegal-state and I/O errors are only printed, and then
     * no sound plays.
     */
    void playSound(String path) {
        try {
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd(path);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new SoundCompletionListener(this));
            mediaPlayer.setOnPreparedListener(new SoundPreparedListener(this));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void refreshList() {
        // Stops any sound first, because the adapter and its playback states are replaced below.
        stopPlayback();
        if (items.size() > 0) {
            noDataTextView.setText("");
        } else if (currentTab.equals("sent")) {
            noDataTextView.setText(getString(R.string.no_sent_beats));
        } else if (currentTab.equals("received")) {
            noDataTextView.setText(getString(R.string.no_received_beats));
        }
        adapter = new SoundListAdapter(getActivity().getBaseContext(), items);
        listView.setAdapter(adapter);
        if (items != null) {
            // Adds one "stopped" state for each item the adapter shows.
            for (int i = 0; i < items.size(); i++) {
                adapter.playbackStates.add("stopped");
            }
        }
        // Records the visible window that stopIfPlayingItemHidden tests against; for example, rows
        // 3 to 8 on screen give first 3 and count 5.
        firstVisiblePosition = listView.getFirstVisiblePosition();
        visibleCount = listView.getLastVisiblePosition() - firstVisiblePosition;
        // Posted rather than run inline, so ListReadyRunnable runs on a later pass of the UI
        // thread's queue, after this method returns.
        listView.post(new ListReadyRunnable(this));
        listView.setOnScrollListener(new SoundListScrollListener(this));
        listView.setOnItemClickListener(new SoundListItemClickListener(this));
    }

    /**
     * Clears the stored user details and starts the login activity in a new task with the old task
     * cleared, so back cannot return here.
     */
    void logout() {
        session.clearUserDetails();
        Intent intent = new Intent(getActivity().getApplicationContext(), LoginChooseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void hideProgress() {
        rootView.findViewById(R.id.registerHeaderProgress).setVisibility(View.GONE);
    }

    // Stops playback when the playing item has scrolled out of the visible range.
    void stopIfPlayingItemHidden() {
        if (playingPosition != -1) {
            // Example: with first 3 and count 5, positions 3 through 8 keep playing, while
            // position 9 is stopped.
            if (playingPosition >= firstVisiblePosition && playingPosition <= firstVisiblePosition + visibleCount) {
                return;
            }
            stopPlayback();
        }
    }

    /**
     * Adds a new WaveformView to the lineProgress layout inside layoutView and runs
     * ProgressTimerTask every 50 ms with no initial delay. layoutView must be non-null before this
     * call. stopPlayback removes the view and cancels the timer.
     */
    void startProgress() {
        TextView bpmTextView = (TextView) layoutView.findViewById(R.id.bpmTextView);
        progressLayout = (RelativeLayout) layoutView.findViewById(R.id.lineProgress);
        lineProgressView = new WaveformView(getActivity().getApplicationContext());
        progressLayout.addView(lineProgressView);
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this, bpmTextView), 0L, 50L);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_heartbox, container, false);

        sentTab =(TextView)v.findViewById(R.id.trimiseBtn);
        receivedTab=(TextView)v.findViewById(R.id.primiteBtn);

        sentTab.setOnClickListener(clickListener);
        receivedTab.setOnClickListener(clickListener);

        listView =(ListView) v.findViewById(R.id.mainListView);
        noDataTextView=(TextView) v.findViewById(R.id.noDataTextView);
        // The fragment starts on the sent tab, which also takes the click listener off that tab.
        selectTab("trimiseBtn");

        rootView = v;
        // Releases the player made by the field initializer before replacing it.
        if(mediaPlayer!=null) {
            mediaPlayer.release();
        }
        mediaPlayer=new MediaPlayer();

        session = new UserPreferences(getActivity().getApplicationContext());

        // The header progress view stays visible with a fully transparent background until
        // hideProgress hides it.
        rootView.findViewById(R.id.registerHeaderProgress).getBackground().setAlpha(0);
        rootView.findViewById(R.id.registerHeaderProgress).setVisibility(View.VISIBLE);

        receivedItems=new ArrayList<>();

        sentItems=new ArrayList<>();


        // The request is asynchronous: the reply arrives later in SoundListCallback, so no list is
        // filled when this method returns.
        RestClient.get().mySounds(new SoundListCallback(this));



        return v;
    }

    /**
     * Tears down playback in a fixed order: waveform view, timer (cancel and purge so
     * ProgressTimerTask stops), player, the played row's button, its playback state, then
     * playingPosition. When nothing is playing, the null checks skip those steps.
     */
    final void  stopPlayback(){
        // Every exception here is swallowed, including the one from a null progressLayout when no
        // waveform was added, so the remaining steps still run.
        try{

            progressLayout.removeView(lineProgressView);
            progressLayout=null;
        }catch (Exception e) {}
        if(progressTimer!=null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer=null;
        }
        if(mediaPlayer!=null){
            // Only a playing player is stopped, but it is released either way and the field is
            // then set to null. A new player must therefore be created before the next use.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();

            }
            mediaPlayer.release();
            progressLayout=null;
        }

        mediaPlayer=null;

        // getChildAt takes an index among the visible children, so the adapter position is counted
        // from the first visible row; -1 or a hidden row gives null and the reset is skipped.
        View view = listView.getChildAt(playingPosition - listView.getFirstVisiblePosition());

        if(view!=null){
            ImageButton buton = (ImageButton) view.findViewById(R.id.playBtn);
            buton.setImageResource(R.drawable.big_play_button_selector_grey);
        }
        // Only a real position can index playbackStates; -1 means nothing was playing.
        if(playingPosition!=-1) {
            adapter.playbackStates.set(playingPosition, "stopped");
        }

        playingPosition=-1;


    }

    /**
     * Gives the chosen tab the highlight colours and greys the other. It moves the shared click
     * listener to the unselected tab, so tapping the selected one does nothing. Any other type
     * string changes nothing.
     */
    final void selectTab(String type){
           switch(type) {
               case "trimiseBtn":
                   sentTab.setBackgroundColor(Color.parseColor("#ef6c00"));
                   receivedTab.setBackgroundColor(Color.parseColor("#EDEDED"));
                   sentTab.setOnClickListener(null);
                   receivedTab.setOnClickListener(clickListener);

                   sentTab.setTextColor(Color.parseColor("#ffffff"));
                   receivedTab.setTextColor(Color.parseColor("#000000"));
                  break;
               case "primiteBtn":
                   sentTab.setBackgroundColor(Color.parseColor("#EDEDED"));
                   receivedTab.setBackgroundColor(Color.parseColor("#EF6C00"));
                   sentTab.setOnClickListener(clickListener);
                   receivedTab.setOnClickListener(null);


                   sentTab.setTextColor(Color.parseColor("#000000"));
                   receivedTab.setTextColor(Color.parseColor("#FFFFFF"));



                   break;

           }


    }


    UserPreferences session;

    @Override
    public void onDestroy() {
        // Pause, stop and destroy all call stopPlayback, so no sound or timer outlives the visible
        // fragment. Later calls find the fields already cleared.
        stopPlayback();

        super.onDestroy();
    }

    @Override
    public void onPause(){
        stopPlayback();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopPlayback();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

    }
}
