/*
 * Drives the login screen against a local server that is started once for the class. Each test
 * opens LoginChooseActivity with Robolectric, fills the name, phone and terms fields, and starts
 * login by a tap or by the keyboard's done action. It then reads the outcome from the dialog text,
 * the progress bar, the stored preferences and the next started activity. The SMS step is played
 * by broadcasting SMS_RECEIVED with a PDU: either the one the server produced for the login or one
 * built with a chosen sender and text.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.restResponses.LoginUserResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import retrofit.RetrofitError;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Static and started once in backend(), so the subscribers and line numbers one test sets stay
     * on this server for the later tests of the class.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        // Backend.start() hands back the server that the app talks to for login, code validation
        // and number lookup.
        server = Backend.start();
    }

    @Before
    public void forgetEarlierTestsReceivers() {
        // LocalBroadcastManager is a process-wide singleton: activities of earlier tests would
        // still answer the SMS broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        assertTrue(app instanceof ApplicationClass);
        // The launch intent comes from the package's manifest, so this checks which activity the
        // launcher entry really names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the views looked up
        // below exist.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof LoginChooseActivity);
        assertNotNull((EditText) activity.findViewById(R.id.nameEditText));
        assertNotNull((EditText) activity.findViewById(R.id.phoneEditText));
        assertNotNull((CheckBox) activity.findViewById(R.id.termsCheckbox));
        assertNotNull((Button) activity.findViewById(R.id.loginBtn));
    }

    @Test
    public void logsInWithTheCodeFromTheSms() throws Exception {
        // The number is registered first; an unregistered one gets the refusal shown in
        // loginAndCodeErrors.
        server.addSubscriber("0722111111");
        LoginChooseActivity activity = fill(open(), "Ana", "0722111111");
        // The done action on the phone field starts the same login as the button.
        activity.phoneEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // While the request is out the button has no click listener, so a second tap cannot send a
        // second login.
        assertNull(shadowOf(activity.loginButton).getOnClickListener());
        waitForDialog(activity.getString(R.string.login_wait_sms));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The name is already saved while the SMS is awaited, before any code arrives.
        assertEquals("Ana", activity.userPrefs.getUsername());

        // The delivered SMS is the one the server made for this login, so its code is right:
        // validation leads home and a token is saved.
        deliverSms(server.takeSms());
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.userPrefs.getUserToken().isEmpty());
    }

    @Test
    public void formChecksStopAtTheFirstFailure() throws Exception {
        LoginChooseActivity activity = open();
        // "phone" is the telephony service name; with PHONE_TYPE_NONE the form stops with the SMS
        // message even though every field is valid.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService("phone");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        fill(activity, "Ana", "0722111111");
        assertLoginShows(activity, R.string.sms_not_available);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Each case fills the other inputs with valid values, so only the named check can fail: an
        // empty name, a two-letter name where three letters pass, an empty phone, and six digits
        // where ten pass.
        assertLoginShows(fill(activity, "", "0722111111"), R.string.error_name_empty);
        assertLoginShows(fill(activity, "An", "0722111111"), R.string.error_name_length);
        assertLoginShows(fill(activity, "Ana", ""), R.string.error_phone_empty);
        assertLoginShows(fill(activity, "Ana", "072211"), R.string.error_phone_invalid);
        // fill checks the terms box, so it is unchecked only after the call returns.
        fill(activity, "Ana", "0722111111").termsCheckBox.setChecked(false);
        assertLoginShows(activity, R.string.error_checkbox_terms);
        activity.termsCheckBox.setChecked(true);
        // The fields from the line above are still valid and the box is checked again, so only the
        // missing network is left to fail.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        assertLoginShows(activity, R.string.error_no_internet);
        // No case got past the checks, so the phone was not stored.
        assertEquals("", activity.userPrefs.getPhone());
    }

    @Test
    public void loginAndCodeErrors() throws Exception {
        // 0799000000 is not registered on the server, so login is refused.
        LoginChooseActivity activity = fill(open(), "Ion", "0799000000");
        activity.loginButton.performClick();
        waitForDialog(activity.getString(R.string.error_not_orange_client));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // After the refusal the progress bar hides and the listener comes back, so the form can be
        // sent again.
        assertNotNull(shadowOf(activity.loginButton).getOnClickListener());
        // A response with status false puts the server's own message in the dialog, word for word.
        new LoginCallback(activity).success(new Gson().fromJson("{status: false, message: 'Incearca mai tarziu'}", LoginUserResponse.class), null);
        assertEquals("Incearca mai tarziu", Backend.dialogText());

        server.addSubscriber("0722222222");
        fill(activity, "Ion", "0722222222").loginButton.performClick();
        waitForDialog(activity.getString(R.string.login_wait_sms));
        // The real code is taken off the server and dropped; only the three messages below reach
        // the app.
        server.takeSms();
        int shown = ShadowDialog.getShownDialogs().size();
        // Three wrong messages: a six-digit number from a plain phone number, then, from a named
        // sender, a text with no digits and one with only five.
        deliverSms(StandInServer.deliverPdu("+40744000000", "Codul tau este 123456"));
        deliverSms(StandInServer.deliverPdu("Orange", "Codul tau vine curand"));
        deliverSms(StandInServer.deliverPdu("Orange", "Codul tau este 12345"));
        Backend.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        // The pause and the empty wait give a second answer time to show, so the count below
        // proves exactly one of the three messages led to a validation answer.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Codul de validare este gresit.", Backend.dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", activity.userPrefs.getUserToken());
        // A network failure of the validation call shows R.string.ultimate_error rather than any
        // server text.
        new ValidationCodeCallback(activity).failure(RetrofitError.networkError("u", new IOException()));
        assertEquals(activity.getString(R.string.ultimate_error), Backend.dialogText());
    }

    @Test
    public void detectsThePhoneNumberOnMobileData() throws Exception {
        // The server answers the activity's number lookup with this line number, and the field is
        // filled from it after opening.
        server.setLineNumber("0722333333");
        LoginChooseActivity activity = open();
        server.setLineNumber(null);
        Backend.waitFor(() -> activity.phoneEdit.getText().toString().equals("0722333333"));

        activity.phoneEdit.setText("");
        // With "unknown" as the second argument the lookup only logs under the Crashlytics tag and
        // leaves the field empty.
        LoginChooseActivity.fetchPhoneNumber(activity, "unknown");
        Backend.waitFor(() -> !ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        assertEquals("", activity.phoneEdit.getText().toString());
    }

    @Test
    public void withoutAMobileRadioTheFormIsFilledInByHand() {
        // With no mobile network info the progress bar stays hidden and the phone is left to be
        // typed by hand.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        LoginChooseActivity activity = open();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void storedLoginGoesStraightHome() {
        // A token saved before opening makes the login screen start home and finish at once.
        new UserPreferences(app).setUserToken("stored-token");
        LoginChooseActivity activity = open();
        assertEquals(HomePageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static LoginChooseActivity open() {
        return Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
    }

    /**
     * Returns the same activity so a fill can be chained into an assertion; the terms box is
     * checked on every call.
     */
    private static LoginChooseActivity fill(LoginChooseActivity activity, String name, String phone) {
        activity.nameEdit.setText(name);
        activity.phoneEdit.setText(phone);
        activity.termsCheckBox.setChecked(true);
        return activity;
    }

    private static void assertLoginShows(LoginChooseActivity activity, int message) {
        activity.loginButton.performClick();
        assertEquals(activity.getString(message), Backend.dialogText());
    }

    /**
     * Waits until the dialog on screen shows exactly this text.
     */
    private static void waitForDialog(String message) throws Exception {
        Backend.waitFor(() -> message.equals(Backend.dialogText()));
    }

    private void deliverSms(byte[] pdu) {
        // The "pdus" extra holds an array of raw PDUs, as the platform's SMS broadcast does; each
        // call sends a one-message array.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
    }
}
