/*
 * Signs the user in by collecting a name and phone number, checking them, posting a login request
 * and moving to the home screen once a token is known. If a token is already stored, onCreate goes
 * straight to HomePageActivity. Otherwise, on a mobile connection, it asks a second REST client
 * for a token through MsisdnTokenCallback. After login, local "smsReceived" broadcasts reach both
 * smsReceiver and SmsCodeReceiver; both are registered on the first resume and removed in
 * onDestroy. The static helpers take the activity, so code outside it can call checkValidationCode
 * and fetchPhoneNumber.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.orange.heartbeats.contacts.DualRange;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;
import com.orange.heartbeats.rest.RestClientOrange;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginChooseActivity extends AppCompatActivity
{
  EditText nameEdit;
  EditText phoneEdit;
  Button loginButton;

  CheckBox termsCheckBox;
  private TextView termsText;

  ProgressBar progressBar;
  private LocalBroadcastManager broadcastManager;
  private TextView titleText;
  private Typeface typeface;
  UserPreferences userPrefs;
  /**
   * The default font given to Calligraphy in onCreate, for views that do not set their own
   * fontPath attribute.
   */
  private String fontPath = "fonts/HelvNeue55.ttf";

  /**
   * Guards onResume so the two receivers are registered only once across repeated resumes.
   */
  private Boolean smsReceiverRegistered = false;

  /**
   * On packetType 1 it stores the token from the intent and the name typed in the field, then
   * opens the home page. Other types, or a missing extra read as 0, are ignored. smsCodeReceiver
   * listens on the same action, so one broadcast reaches both.
   */
  private BroadcastReceiver smsReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      switch (intent.getIntExtra("packetType", 0)) { case 1:
        LoginChooseActivity.this.userPrefs.setUserToken(intent.getStringExtra("userToken"));
        LoginChooseActivity.this.userPrefs.setUsername(LoginChooseActivity.this.nameEdit.getText().toString());
        LoginChooseActivity.this.openHomePage();
        break;
      }
    }

  };
  private BroadcastReceiver smsCodeReceiver = new SmsCodeReceiver(this);
  View.OnClickListener loginClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      LoginChooseActivity.login(LoginChooseActivity.this);
    }
  };

  /**
   * Posts the phone saved in preferences with the code. login stores that phone before sending its
   * request, so this only has a number after login has passed its checks.
   */
  static void checkValidationCode(LoginChooseActivity activity, String code)
  {
    RestClient.post().checkValidationCode(activity.userPrefs.getPhone(), code, new ValidationCodeCallback(activity));
  }

  /**
   * Checks run in a fixed order, and the first failure shows its dialog and stops: telephony,
   * empty name, name under 3 characters, empty phone, phone under 10 characters, terms unchecked,
   * then network. Lengths count raw characters with no trimming, so a name of "Al " is 3 long and
   * passes. Only when every check passes are the values saved, the progress bar shown and the
   * request sent.
   */
  static void login(LoginChooseActivity activity)
  {
    // devices without telephony cannot receive the validation sms
    int hasTelephony;
    // PHONE_TYPE_NONE means the device has no radio for SMS.
    switch (((TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType())
    {
    case TelephonyManager.PHONE_TYPE_NONE:
      hasTelephony = 0;
      break;
    default:
      hasTelephony = 1;
      break;
    }
    if (hasTelephony != 0)
    {
      if (activity.nameEdit.getText().toString().length() == 0) {
        DualRange.showAlertDialog(activity, activity.getString(R.string.error_name_empty),
            activity.getString(R.string.ok_label), activity.isFinishing());
      } else if (activity.nameEdit.getText().toString().length() < 3) {
        DualRange.showAlertDialog(activity, activity.getString(R.string.error_name_length),
            activity.getString(R.string.ok_label), activity.isFinishing());
      } else if (activity.phoneEdit.getText().toString().length() == 0) {
        DualRange.showAlertDialog(activity, activity.getString(R.string.error_phone_empty),
            activity.getString(R.string.ok_label), activity.isFinishing());
      } else if (activity.phoneEdit.getText().toString().length() < 10) {
        DualRange.showAlertDialog(activity, activity.getString(R.string.error_phone_invalid),
            activity.getString(R.string.ok_label), activity.isFinishing());
      } else if (!activity.termsCheckBox.isChecked()) {
        DualRange.showAlertDialog(activity, activity.getString(R.string.error_checkbox_terms),
            activity.getString(R.string.ok_label), activity.isFinishing());
      } else if (Utils.isNetworkAvailable(activity.getApplicationContext())) {
        activity.userPrefs.setPhone(String.valueOf(activity.phoneEdit.getText()));
        activity.userPrefs.setUsername(String.valueOf(activity.nameEdit.getText()));
        activity.progressBar.setVisibility(View.VISIBLE);
        // Removing the listener stops a second tap from sending another login while the request
        // runs. The editor action's performClick then does nothing as well.
        activity.loginButton.setOnClickListener(null);
        RestClient.post()
            .loginUser(String.valueOf(activity.nameEdit.getText()), String.valueOf(activity.phoneEdit.getText()),
            "android", new LoginCallback(activity));
      } else {
        DualRange.showAlertDialog(activity, activity.getString(R.string.error_no_internet),
            activity.getString(R.string.ok_label), activity.isFinishing());
      }
    }
    else
    {
      DualRange.showAlertDialog(activity, activity.getString(R.string.sms_not_available),
          activity.getString(R.string.ok_label), activity.isFinishing());
    }
  }

  /**
   * Sends the token from the mobile-network request; DetectPhoneNumberCallback receives the
   * activity to use the reply.
   */
  static void fetchPhoneNumber(LoginChooseActivity activity, String token)
  {
    RestClient.post().userPhoneNumber(token, new DetectPhoneNumberCallback(activity));
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Calligraphy's default config is held statically, so setting it here also applies to screens
    // opened later, such as HomePageActivity.
    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(this.fontPath).setFontAttrId(R.attr.fontPath).build());

    // portrait only, keep the screen on
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_login_choose);

    ((ApplicationClass)getApplication()).getAnalyticsTracker().send(new HitBuilders.ScreenViewBuilder().setNewSession().build());

    this.loginButton = ((Button)findViewById(R.id.loginBtn));
    this.nameEdit = ((EditText)findViewById(R.id.nameEditText));
    this.phoneEdit = ((EditText)findViewById(R.id.phoneEditText));
    this.titleText = ((TextView)findViewById(R.id.topTitle));

    this.loginButton.setOnClickListener(this.loginClickListener);

    // An alpha of 178 out of 255 gives a background about 70% opaque. The view is then hidden.
    findViewById(R.id.registerHeaderProgress).getBackground().setAlpha(178);
    findViewById(R.id.registerHeaderProgress).setVisibility(View.GONE);

    this.userPrefs = new UserPreferences(getApplicationContext());

    this.termsCheckBox = ((CheckBox)findViewById(R.id.termsCheckbox));

    this.termsText = ((TextView)findViewById(R.id.termsTextView));
    // The terms text is HTML. With LinkMovementMethod its links open on tap, while the click
    // listener below toggles the checkbox.
    this.termsText.setText(Html.fromHtml(getString(R.string.terms_checkbox)), TextView.BufferType.SPANNABLE);

    this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
    // Starting from the root, every view that is not a text field gets a touch listener that hides
    // the keyboard.
    setupTouchToHideKeyboard(findViewById(R.id.rootLayout));

    this.termsText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        if (LoginChooseActivity.this.termsCheckBox.isChecked())
          LoginChooseActivity.this.termsCheckBox.setChecked(false);
        else
          LoginChooseActivity.this.termsCheckBox.setChecked(true);
      }
    });
    this.typeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-bold.ttf");
    this.titleText.setTypeface(this.typeface);

    this.phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      // Any editor action, including the keyboard's done key, takes the same path as tapping
      // login. Returning false leaves the default action to the system.
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
      {
        LoginChooseActivity.this.loginButton.performClick();
        return false;
      }
    });
    String userToken = this.userPrefs.getUserToken();
    // An empty token means there is no session yet. With a stored token, openHomePage calls
    // finish, but onCreate still runs to the end, so progressBar and broadcastManager are set
    // before onDestroy uses them.
    if (userToken.equals(""))
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

      // A device without a mobile radio has no MOBILE info.
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      String connectionType = "none";
      if (wifiInfo.isConnected()) {
        connectionType = "wifi";
      }
      else if (mobileInfo != null && mobileInfo.isConnected()) {
        connectionType = "mobile";
      }
      // Only a mobile connection starts the token request. Over wifi, or with no connection, the
      // user fills in the form by hand.
      if (connectionType.equals("mobile"))
      {
        // RestClientOrange is set up only on this path, right before its first use.
        RestClientOrange.setupRestClient();

        RestClientOrange.get().msisdnToken(new MsisdnTokenCallback(this));
      }
    } else {
      openHomePage();
    }

    // The progress bar stays hidden until login starts a request.
    this.progressBar = ((ProgressBar)findViewById(R.id.preloaderLogin));
    this.progressBar.setVisibility(View.GONE);

    this.broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
  }

  protected void attachBaseContext(Context newBase)
  {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onResume()
  {
    super.onResume();
    // Registers on the first resume only. The receivers are removed in onDestroy.
    if (!this.smsReceiverRegistered) {
      this.smsReceiverRegistered = true;

      this.broadcastManager.registerReceiver(this.smsReceiver, new IntentFilter("smsReceived"));
      this.broadcastManager.registerReceiver(this.smsCodeReceiver, new IntentFilter("smsReceived"));
    }
  }

  public void onStop() {
    super.onStop();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onPause()
  {
    super.onPause();
  }

  public void onDestroy()
  {
    super.onDestroy();
    this.broadcastManager.unregisterReceiver(this.smsReceiver);
    this.broadcastManager.unregisterReceiver(this.smsCodeReceiver);
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  /**
   * Walks the view tree depth first. Each view that is not an EditText gets a listener that hides
   * the keyboard, and the children of each ViewGroup are visited recursively, so a tap inside a
   * text field keeps the keyboard up. Returning false lets the touched view still handle the
   * event, so a button still clicks.
   */
  private void setupTouchToHideKeyboard(View view)
  {
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener()
      {
        public boolean onTouch(View touchedView, MotionEvent event) {
          LoginChooseActivity.hideKeyboard(LoginChooseActivity.this);
          return false;
        }
      });
    }

    if ((view instanceof ViewGroup))
    {
      for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
        View child = ((ViewGroup)view).getChildAt(i);
        setupTouchToHideKeyboard(child);
      }
    }
  }

  /**
   * Does nothing when no view has focus, because the window token is taken from the focused view.
   */
  public static void hideKeyboard(Activity activity)
  {
    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

    View focusedView = activity.getCurrentFocus();
    if (focusedView != null)
      inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
  }

  /**
   * CLEAR_TASK with NEW_TASK leaves the home screen as the only activity in the task, so Back
   * leaves the app instead of returning here.
   */
  final void openHomePage()
  {
    Intent intent = new Intent(this, HomePageActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(intent);
    finish();
  }
}
