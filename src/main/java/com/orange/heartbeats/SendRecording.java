/*
 * Screen that sends a bpm value to a phone number or an e-mail address. onCreate reads the bpm
 * extra, wires the pick-contact and send buttons to a shared click listener and the editor
 * listeners, and limits the phone field with PhoneNumberInputFilter plus a 10-character cap.
 * Sending runs validateAndSend, then sendBpm, which posts the bpm through RestClient with exactly
 * one of phone or e-mail set, and SendRecordingCallback takes the reply. usePhoneNumber decides
 * both which field is checked and which one is sent. openShareScreen forwards its arguments to
 * ShareScreen and closes this screen.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orange.heartbeats.contacts.ContactLookup;
import com.orange.heartbeats.contacts.DualRange;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;

import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendRecording extends AppCompatActivity {
    private ActionBar actionBar;
    int bpm;
    EditText phoneNumberEditText;
    EditText emailEditText;
    private TextView bpmTextView;

    /**
     * True uses the phone field and false uses the e-mail field; onCreate shows only the phone
     * field.
     */
    Boolean  usePhoneNumber =true;
    Button pickContactButton;
    Button trimiteButton ;
    UserPreferences session;
    ProgressBar preloader;

    Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");



    /**
     * Shared by the pick and send buttons; sendBpm takes it off the send button while a request is
     * running.
     */
    View.OnClickListener clickListener = new SendRecordingClickListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_send_recording);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable( new ColorDrawable(getResources().getColor(R.color.white)) );
        actionBar.setTitle(getResources().getString(R.string.trimite_page_title));


        pickContactButton =(Button)findViewById(R.id.pickContactBtn);
        trimiteButton=(Button)findViewById(R.id.trimiteBtn);
        phoneNumberEditText=(EditText)findViewById(R.id.phoneNumberEditText);
        emailEditText=(EditText)findViewById(R.id.emailEditText);
        preloader = (ProgressBar) findViewById(R.id.preloaderTrimite);
        bpmTextView= (TextView)findViewById(R.id.bpmTextView);

        pickContactButton.setOnClickListener(clickListener);
        trimiteButton.setOnClickListener(clickListener);

        // Every non-EditText view under the root layout gets a touch listener that hides the
        // keyboard.
        setupKeyboardDismiss(findViewById(R.id.rootLayout));


        phoneNumberEditText.setOnEditorActionListener(new SendRecordingEditorListener(this));



        emailEditText.setOnEditorActionListener(new SendRecordingEditorActionListener(this));


        session = new UserPreferences(getApplicationContext());

        phoneNumberEditText.setVisibility(View.VISIBLE);
        emailEditText.setVisibility(View.GONE);

        preloader.setVisibility(View.GONE);
        // The launching intent must carry extras, since a null Bundle here throws; a missing "bpm"
        // key reads as 0.
        Bundle extras = getIntent().getExtras();
        bpm = extras.getInt("bpm");

        // Example: 72 shows "72bpm". A bpm of 0, which StartSendRecordingListener passes, shows
        // nothing instead of "0bpm".
        bpmTextView.setText(  String.valueOf(bpm).concat("bpm")   );

        if(bpm==0){
            bpmTextView.setText("");
        }
        // The filters run in array order on each edit, PhoneNumberInputFilter first and then the
        // 10-character cap. setFilters replaces any filters set in the layout.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new PhoneNumberInputFilter(this);
        filterArray[1] = new InputFilter.LengthFilter(10);
        phoneNumberEditText.setFilters(filterArray);

    }
    /**
     * Walks the view tree depth-first. Every non-EditText view, containers included, gets a
     * SendRecordingTouchListener, while EditTexts keep their own touch handling.
     */
    private void setupKeyboardDismiss(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new SendRecordingTouchListener(this));
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupKeyboardDismiss(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token; without a focused view,
     * nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        //check if no view has focus:
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null)
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    // Checks the phone number or the e-mail address, depending on the selected mode, before sending.
    void validateAndSend() {
        // Checks run in order, and each failure shows one alert and returns, so only the first
        // problem is reported. Example: a 9-digit number gets the invalid-phone alert. The network
        // check runs only in phone mode.
        if (usePhoneNumber) {
            if (phoneNumberEditText.getText().toString().length() == 0) {
                DualRange.showAlertDialog(this, getString(R.string.error_phone_empty2),
                        getString(R.string.ok_label), isFinishing());
                return;
            }
            // With the 10-character filter, this makes the phone number exactly 10 characters
            // long.
            if (phoneNumberEditText.getText().toString().length() < 10) {
                DualRange.showAlertDialog(this, getString(R.string.error_phone_invalid),
                        getString(R.string.ok_label), isFinishing());
                return;
            }
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                DualRange.showAlertDialog(this, getString(R.string.error_no_internet),
                        getString(R.string.ok_label), isFinishing());
                return;
            }
        } else {
            if (emailEditText.getText().toString().length() == 0) {
                DualRange.showAlertDialog(this, getString(R.string.error_email_empty),
                        getString(R.string.ok_label), isFinishing());
                return;
            }
            String emailAddress = String.valueOf(emailEditText.getText());
            // matches() requires the whole address to fit the pattern, not only a part of it.
            if (!emailPattern.matcher(emailAddress).matches()) {
                DualRange.showAlertDialog(this, getString(R.string.error_email_invalid),
                        getString(R.string.ok_label), isFinishing());
                return;
            }
        }
        sendBpm();
    }

    /**
     * Puts the bpm, database id, share URL and both sender flags under the keys ShareScreen reads.
     * It then finishes this screen, so back does not return here.
     */
    void openShareScreen(Integer sentBpm, String databaseId, String shareUrl, int senderHasMb, int senderHasVoucher) {
        Intent intent = new Intent(getApplicationContext(), ShareScreen.class);
        intent.putExtra("bpm", sentBpm);
        intent.putExtra("databaseID", databaseId);
        intent.putExtra("shareURL", shareUrl);
        intent.putExtra("sender_has_mb", senderHasMb);
        intent.putExtra("sender_has_voucher", senderHasVoucher);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the contacts app for a phone entry; the result comes back to onActivityResult under
     * request code 111.
     */
    void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, 111);
    }

    /**
     * Clears the saved user details and opens the login screen as a new task, with the old task
     * cleared.
     */
    void logout() {
        session.clearUserDetails();
        Intent intent = new Intent(getApplicationContext(), LoginChooseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void clearInputs() {
        emailEditText.setText("");
        phoneNumberEditText.setText("");
    }

    /**
     * Takes the listener off the send button and shows the preloader before posting, so more taps
     * on the send button cannot post again.
     */
    final void sendBpm(){
        trimiteButton.setOnClickListener(null);
        preloader.setVisibility(View.VISIBLE);



        String phoneNo=phoneNumberEditText.getText().toString();
        String emailAddress  = String.valueOf(emailEditText.getText());

        // The mode nulls the unused field, so the server receives exactly one of phone or e-mail.
        if(!usePhoneNumber){
            phoneNo=null;
        }else{
            emailAddress=null;
        }



        RestClient.post().saveBPM(bpm,
                phoneNo,
                emailAddress,new SendRecordingCallback(this));
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case 111:
                // A cancelled pick does not return RESULT_OK, so data is only read for a
                // successful pick.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();

                    // Removes spaces and keeps the last 10 characters. Example: "+12 345 678 901"
                    // becomes "+12345678901", which is 12 long, so it becomes "2345678901".
                    String phoneNo=String.valueOf(ContactLookup.getContactDetails(getApplicationContext(), contactData).get("number")).replace(" ","");

                    if(phoneNo.length()>10){
                        phoneNo=phoneNo.substring(phoneNo.length()-10,phoneNo.length());
                    }
                    phoneNumberEditText.setText(phoneNo);

                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back runs onBackPressed, then finish, and returns false; other keys go to the
        // superclass.
        boolean rc = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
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
        // The up arrow acts as back. Returning true reports every item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context through Calligraphy before the activity uses it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
