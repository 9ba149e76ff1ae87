/*
 * Covers sending a measured beat and sharing it. open() stores a login token, sets up the REST
 * client and starts SendRecording with a bpm extra. send() taps send, waits for the preloader to
 * hide and reads the dialog left on screen. A send that succeeds opens ShareScreen, whose extras
 * assertShareScreen checks against the server; form and server errors come back as dialogs.
 * ShareScreen is also built directly with chosen extras to test its text, the share chooser and
 * the reset broadcast on leaving.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendShareTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        // 0797000002 is the registered recipient that every successful send below uses.
        Backend.server.addSubscriber("0797000002");
    }

    private SendRecording open(int bpm, String token) {
        // The token is stored before the REST client is set up and before the activity starts.
        new UserPreferences(ctx).setUserToken(token);
        RestClient.setupRestClient(ctx);
        return Robolectric.buildActivity(SendRecording.class,
                new Intent(ctx, SendRecording.class).putExtra("bpm", bpm)).setup().get();
    }

    /** Taps send; returns the dialog it leads to (dismissed), or null. */
    private static String send(SendRecording a) throws Exception {
        a.trimiteButton.performClick();
        Backend.waitFor(() -> a.preloader.getVisibility() == View.GONE);
        String text = Backend.dialogText();
        // Dismissing matters: otherwise the next send would read this same dialog and could not
        // return null.
        if (text != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return text;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertShareScreen(SendRecording a, int bpm, int flags) {
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), share.getComponent().getClassName());
        assertEquals(bpm, share.getIntExtra("bpm", -1));
        // The share URL is the server root, then /share/, then the record's id.
        String url = Backend.server.root() + "/share/" + share.getStringExtra("databaseID");
        assertEquals(url, share.getStringExtra("shareURL"));
        assertEquals(flags, share.getIntExtra("sender_has_mb", -1));
        assertEquals(flags, share.getIntExtra("sender_has_voucher", -1));
        // Each test that calls this has made exactly one successful send, so the record count is
        // 1.
        assertEquals(1, new UserPreferences(ctx).getRecordNumber());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendsToThePickedContactAndOpensShare() throws Exception {
        SendRecording a = open(72, Backend.server.logIn("Ana", "0797000001"));
        assertEquals("72bpm", text(a, R.id.bpmTextView));
        a.pickContactButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The pick asks the contacts for a phone number entry.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("vnd.android.cursor.dir/phone_v2", pick.intent.getType());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        RoboCursor row = new RoboCursor();
        // As in the contacts provider's phone rows, data1 holds the number and data2 its type, 2
        // being mobile.
        row.setColumnNames(Arrays.asList("_id", "display_name", "data1", "data2"));
        row.setResults(new Object[][] {{"7", "Ioana", "+40 797 000 002", "2"}});
        shadowOf(ctx.getContentResolver()).setCursor(contact, row);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // "+40 797 000 002" becomes 0797000002: the spaces are dropped and the +40 prefix turns
        // into a leading 0.
        assertEquals("0797000002", a.phoneNumberEditText.getText().toString());

        // No dialog means the send went through.
        assertNull(send(a));
        assertShareScreen(a, 72, 1);
    }

    @Test
    public void formChecksShowTheirDialogs() throws Exception {
        SendRecording a = open(72, Backend.server.logIn("Ana", "0797000003"));
        // The field's filters keep only digits and at most ten of them: 07970000021234 is cut to
        // its first ten.
        a.phoneNumberEditText.setText("07a97-000 0021234");
        assertEquals("0797000002", a.phoneNumberEditText.getText().toString());
        a.phoneNumberEditText.setText("");
        // Each case leaves the other inputs valid, so only the named error shows.
        assertEquals(ctx.getString(R.string.error_phone_empty2), send(a));
        a.phoneNumberEditText.setText("079700");
        assertEquals(ctx.getString(R.string.error_phone_invalid), send(a));
        a.phoneNumberEditText.setText("0797000002");
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ctx.getString(R.string.error_no_internet), send(a));
        // None of the failed sends opened the share screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void serverErrorsAnswerAndSendingWorksAgain() throws Exception {
        String token = Backend.server.logIn("Ana", "0797000004");
        SendRecording a = open(1000, token);
        a.phoneNumberEditText.setText("0797000002");
        // The server refuses a bpm of 1000, and its own message is shown.
        assertEquals("Pulsul lipseste sau nu este valid.", send(a));

        a = open(72, token);
        // the field's filters keep out what the server's number check (1301) refuses
        a.phoneNumberEditText.setFilters(new InputFilter[0]);
        // Eleven digits get past the form but not the server, which answers with the invalid phone
        // text, and the field is cleared.
        a.phoneNumberEditText.setText("07970000021");
        assertEquals(ctx.getString(R.string.error_phone_invalid), send(a));
        assertEquals("", a.phoneNumberEditText.getText().toString());
        a.phoneNumberEditText.setText("0797000099");
        // An unregistered number switches the form to an e-mail address: the e-mail field appears,
        // and the phone field and contact button hide.
        assertTrue(send(a).startsWith("Numarul nu este in reteaua Orange."));
        assertEquals(View.VISIBLE, a.emailEditText.getVisibility());
        assertEquals(View.GONE, a.phoneNumberEditText.getVisibility());
        assertEquals(View.GONE, a.pickContactButton.getVisibility());
        assertEquals(ctx.getString(R.string.error_email_empty), send(a));
        a.emailEditText.setText("ana@orange");
        assertEquals(ctx.getString(R.string.error_email_invalid), send(a));
        a.emailEditText.setText("ana.pop@orange.ro");
        assertNull(send(a));
        assertShareScreen(a, 72, 1);

        // With a token the server does not know there is no dialog: the token is cleared and login
        // opens in a new task that clears the old one.
        a = open(72, "expired");
        a.phoneNumberEditText.setText("0797000002");
        assertNull(send(a));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginChooseActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", new UserPreferences(ctx).getUserToken());
    }

    private ShareScreen share(int bpm, int hasMb, int hasVoucher) {
        // The extras mirror those a successful send puts on the share intent.
        Intent intent = new Intent(ctx, ShareScreen.class).putExtra("bpm", bpm).putExtra("databaseID", "9")
                .putExtra("shareURL", "http://127.0.0.1/share/9")
                .putExtra("sender_has_mb", hasMb).putExtra("sender_has_voucher", hasVoucher);
        return Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
    }

    @Test
    public void shareOffersTheLink() {
        ShareScreen s = share(72, 1, 1);
        assertEquals("72bpm", text(s, R.id.bpmTextView));
        assertEquals("Distribuie si prietenilor bataia inimii tale.", text(s, R.id.mainTextView));
        s.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://127.0.0.1/share/9", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void limitTextBlankBpmAndLeavingSendsReset() throws Exception {
        // With bpm 72 and one flag at zero the usual text still shows; with all three at zero the
        // bpm is blank and the limit text shows.
        assertEquals("Distribuie si prietenilor bataia inimii tale.", text(share(72, 0, 1), R.id.mainTextView));
        ShareScreen s = share(0, 0, 0);
        assertEquals("", text(s, R.id.bpmTextView));
        assertEquals(ctx.getString(R.string.share_text_after_limit), text(s, R.id.mainTextView));

        // A one-element array lets the anonymous receiver count.
        int[] resets = {0};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets[0]++;
            }
        }, new IntentFilter("reset"));
        // Back and the toolbar's home item each send one "reset" local broadcast and finish the
        // screen.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Backend.waitFor(() -> resets[0] == 1);
        assertTrue(s.isFinishing());
        s = share(72, 1, 1);
        shadowOf(s).clickMenuItem(android.R.id.home);
        Backend.waitFor(() -> resets[0] == 2);
        assertTrue(s.isFinishing());
    }
}
