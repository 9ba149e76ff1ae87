/*
 * Last screen after a send. It shows the sent bpm, offers a share button handled by
 * ShareClickListener, and swaps the main text when the sender has neither mb nor voucher left. All
 * values come from the launching intent's extras, under the keys SendRecording.openShareScreen
 * uses. Leaving by the back key or the up arrow first sends a local "reset" broadcast.
 */
package com.orange.heartbeats;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShareScreen extends AppCompatActivity {
    private ActionBar actionBar;
    private Button shareButton;
    private int bpm;
    private TextView bpmTextView;
    /**
     * Overwritten in onCreate by the "shareURL" extra, which becomes null when that extra is
     * missing.
     */
    String shareUrl="this is the static url/";
    private int senderHasMb;
    private int senderHasVoucher;

    private TextView mainTextView;

    /**
     * Built during field initialisation with this activity, before onCreate runs.
     */
    private View.OnClickListener shareClickListener = new ShareClickListener(this);
    private Typeface typeface;
    private TextView shareTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_share);

        actionBar = getSupportActionBar();



        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable( new ColorDrawable(getResources().getColor(R.color.white)) );
        actionBar.setTitle(getResources().getString(R.string.share_page_title));




        shareButton =(Button)findViewById(R.id.shareBtn);
        bpmTextView= (TextView)findViewById(R.id.bpmTextView);
        mainTextView=(TextView)findViewById(R.id.mainTextView);

        shareButton.setOnClickListener(shareClickListener);


        // The intent must carry extras. A missing int extra reads as 0, and a 0 in both flags
        // counts as no mb and no voucher below.
        Bundle extras = getIntent().getExtras();
        bpm = extras.getInt("bpm");

        extras.getString("databaseID");
        shareUrl=extras.getString("shareURL");
        senderHasMb=extras.getInt("sender_has_mb");
        senderHasVoucher=extras.getInt("sender_has_voucher");

        bpmTextView.setText(  String.valueOf(bpm).concat("bpm")   );
        shareTitleTextView=(TextView) findViewById(R.id.shareTitleTextView);
         // The font is loaded from assets on every onCreate; createFromAsset throws if the file is
         // missing.
         typeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-bold.ttf");
        shareTitleTextView.setTypeface(typeface);

        // Both flags must be 0 to show the after-limit text; a 1 in either flag keeps the layout's
        // own text.
        if(senderHasMb==0 && (senderHasVoucher==0)){
            mainTextView.setText(getString(R.string.share_text_after_limit));
        }
        // A bpm of 0 shows no figure instead of "0bpm".
        if(bpm==0){
            bpmTextView.setText("");
        }
    }

    /**
     * Sends a local "reset" broadcast through LocalBroadcastManager; receivers that registered for it can
     * clear their state when the user leaves this screen.
     */
    private void  sendResetBroadcast(){
        Intent intent = new Intent("reset");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean rc = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Sends the reset broadcast before leaving. Returning false reports the back key
                // as not handled.
                sendResetBroadcast();

                onBackPressed();
                this.finish();
                rc = false;
                break;
            default:
                rc = super.onKeyDown(keyCode, event);
                break;
        }
        return rc;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow does the same as the back key, reset broadcast first and then back; every
        // item returns true.
        if (item.getItemId() == android.R.id.home) {

            sendResetBroadcast();
            onBackPressed();
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
