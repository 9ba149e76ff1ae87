/*
 * Tests the heartbox screen of HomePageActivity against the server that Backend starts. beats()
 * seeds three accounts and their beats once through multipart POSTs, open() and load() show the
 * fragment for a chosen token, and the tests check rows, tab colors and listeners, playback and
 * the error paths of SoundListCallback. The static token fields are shared by all tests, and each
 * test rebuilds the REST client and the activity. Some tests call SoundListCallback directly with
 * made-up answers, or change the api root property for a while, so the rest of the app is tested
 * without the network.
 */
package com.orange.heartbeats;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;
import com.orange.heartbeats.restResponses.SoundListResponse;
import com.orange.heartbeats.restResponses.StatusResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartboxTest {
    private static String ana, cid;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity of the current test, kept so a test can pause or destroy it after open()
     * returns.
     */
    private ActivityController<HomePageActivity> home;

    @BeforeClass
    public static void beats() throws Exception {
        Backend.start();
        if (ana == null) {
            ana = Backend.server.logIn("Ana", "0722500001");
            String bob = Backend.server.logIn("Bob", "0722500002");
            cid = Backend.server.logIn("Cid", "0722500003");
            Backend.server.addSubscriber("0722500001");
            Backend.server.addSubscriber("0722500002");
            // Twelve sent beats of 60 to 71 bpm, plus the 123 bpm one below, give the first user
            // 13 sent rows; the last post is the one heartboxShowsBothTabsAndPlaysABeat expects at
            // the top of the list.
            for (int i = 0; i < 12; i++) {
                post(ana, "record", "bpm", "" + (60 + i), "phone", "0722500002");
            }
            post(ana, "record", "bpm", "123", "phone", "0722500002");
            // A 3x2 JPEG becomes the second user's photo; the received-tab check waits for a
            // bitmap 3 pixels wide to prove that this picture was loaded.
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            post(bob, "user/photobyte", "userfile", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
            // The only beat sent to the first user, which gives the received tab its single 50 bpm
            // row.
            post(bob, "record", "bpm", "50", "phone", "0722500001");
        }
    }

    /**
     * Sends parts as name, value pairs in a hand-built multipart body with boundary B and the
     * token in X-USER-HASH; for example post(t, "record", "bpm", "60", "phone", p) makes two
     * form-data parts. An odd count of parts throws ArrayIndexOutOfBoundsException.
     */
    private static void post(String token, String path, String... parts) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.server.root() + "/mb-of-love/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-USER-HASH", token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2) {
            b.append("--B\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"\r\n\r\n" + parts[i + 1] + "\r\n");
        }
        // The closing --B-- ends the body; asking for the output stream after setDoOutput(true)
        // turns the request into a POST.
        c.getOutputStream().write((b + "--B--\r\n").getBytes());
        // getInputStream throws for a 4xx or 5xx answer, so any failed seed call fails the whole
        // class before a test runs.
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"status\":true"));
    }

    /**
     * Saves the token, rebuilds the REST client, which aServerErrorShowsItsMessage relies on to
     * pick up a changed api root, creates and resumes the home activity and taps the heartbox
     * button. It returns the fragment before its list request has answered.
     */
    private HeartboxFragment open(String token) {
        new UserPreferences(app).setUserToken(token);
        RestClient.setupRestClient(app);
        home = Robolectric.buildActivity(HomePageActivity.class).setup();
        home.get().findViewById(R.id.heartboxBtn).performClick();
        // Runs the fragment transaction posted by the click, or findFragmentById would still find
        // the record screen.
        shadowOf(getMainLooper()).idle();
        return (HeartboxFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private HeartboxFragment load(String token) throws Exception {
        HeartboxFragment f = open(token);
        // The progress header turning GONE is taken as the sign that the list answer has arrived
        // and the rows exist.
        Backend.waitFor(() -> f.rootView.findViewById(R.id.registerHeaderProgress).getVisibility() == View.GONE);
        return f;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the play button's drawable was made from, so the play and pause icons can be
     * told apart.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.playBtn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The tab background as an ARGB int; in these tests the chosen tab is 0xffef6c00 and the other
     * one 0xffededed.
     */
    private static int color(View tab) {
        return ((ColorDrawable) tab.getBackground()).getColor();
    }

    @Test
    public void heartboxShowsBothTabsAndPlaysABeat() throws Exception {
        // Every source gets a 1000 ms length and no preparation delay, so a beat ends after one
        // second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Turns a descriptor into its offset string, so the expected asset source and the player's
        // source compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset);
        HeartboxFragment f = load(ana);
        ListView list = f.listView;
        // All 13 sent beats from beats().
        assertEquals(13, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Bob", text(row, R.id.nameOfUser));
        assertEquals(" 123bpm", text(row, R.id.bpmTextView));
        assertTrue(text(row, R.id.dateOfRecording).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The chosen tab is colored and has no click listener; only the other tab can be clicked.
        assertEquals(0xffef6c00, color(f.sentTab));
        assertFalse(f.sentTab.hasOnClickListeners());

        // Switching tabs swaps the colors and moves the click listener to the sent tab.
        f.receivedTab.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getCount());
        View received = list.getChildAt(0);
        assertEquals("Bob", text(received, R.id.nameOfUser));
        assertEquals(" 50bpm", text(received, R.id.bpmTextView));
        assertEquals(0xffef6c00, color(f.receivedTab));
        assertEquals(0xffededed, color(f.sentTab));
        assertTrue(f.sentTab.hasOnClickListeners());
        assertFalse(f.receivedTab.hasOnClickListeners());
        ImageView picture = received.findViewById(R.id.userPicture);
        // Each round moves looper time on by 200 ms and then looks for the 3-pixel-wide photo
        // seeded in beats().
        Backend.waitFor(() -> { // Picasso hands decoded pictures over in batches, 200 ms apart
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable() != null && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 3;
        });

        f.sentTab.performClick();
        shadowOf(getMainLooper()).idle();
        row = list.getChildAt(0);
        // Row 0 holds the 123 bpm beat, which plays heartbeats/125.mp3 because roundBpm rounds it
        // up to the next multiple of five.
        row.findViewById(R.id.playBtn).performClick();
        shadowOf(getMainLooper()).idle();
        AssetFileDescriptor expected = app.getAssets().openFd("heartbeats/125.mp3");
        assertEquals(DataSource.toDataSource(expected.getFileDescriptor(), expected.getStartOffset(), 0),
                shadowOf(f.mediaPlayer).getDataSource());
        expected.close();
        assertEquals(R.drawable.big_pause_button_selector_grey, icon(row));
        // Halfway through the one-second beat the line is moving; its private progress field is
        // read by reflection and must equal position / 10, so at 500 ms it is 50 out of 100.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Field progress = f.lineProgressView.getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        Backend.waitFor(() -> progress.get(f.lineProgressView).equals(f.mediaPlayer.getCurrentPosition() / 10));
        ViewGroup line = row.findViewById(R.id.lineProgress);
        // The progress view is attached inside the lineProgress container of the playing row.
        assertEquals(f.lineProgressView, line.getChildAt(0));
        // Another 500 ms reaches the end of the beat: the player is released and set to null, the
        // icon is back to play, the line is removed and row 0 is marked stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(f.mediaPlayer);
        assertEquals(R.drawable.big_play_button_selector_grey, icon(row));
        assertEquals(0, line.getChildCount());
        assertEquals("stopped", f.adapter.playbackStates.get(0));
    }

    /**
     * Taps the play button of a visible child and returns whatever player the fragment holds after
     * the looper has run.
     */
    private MediaPlayer tap(HeartboxFragment f, int child) {
        f.listView.getChildAt(child).findViewById(R.id.playBtn).performClick();
        shadowOf(getMainLooper()).idle();
        return f.mediaPlayer;
    }

    /**
     * Checks that a player was released (END), playingPosition is -1 and no row is marked playing;
     * a negative child skips the icon check when the row is no longer on screen.
     */
    private static void assertStopped(HeartboxFragment f, MediaPlayer player, int child) {
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(-1, (int) f.playingPosition);
        assertFalse(f.adapter.playbackStates.contains("playing"));
        if (child >= 0) {
            assertEquals(R.drawable.big_play_button_selector_grey, icon(f.listView.getChildAt(child)));
        }
    }

    /**
     * Playback must stop on a second tap of the same row, when another row starts, when the
     * playing row is scrolled away and when the activity pauses.
     */
    @Test
    public void playbackStopsOnTapAgainOtherRowScrollingAwayAndLeaving() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HeartboxFragment f = load(ana);
        MediaPlayer player = tap(f, 0);
        tap(f, 0);
        assertStopped(f, player, 0);
        player = tap(f, 0);
        // Starting row 1 while row 0 plays must release the first player and flip the row states.
        MediaPlayer other = tap(f, 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.big_play_button_selector_grey, icon(f.listView.getChildAt(0)));
        assertEquals("[stopped, playing]", f.adapter.playbackStates.subList(0, 2).toString());
        assertEquals(1, (int) f.playingPosition);
        assertEquals(R.drawable.big_pause_button_selector_grey, icon(f.listView.getChildAt(1)));
        // Selecting position 12 scrolls the playing row 1 out of view, which must stop playback.
        f.listView.setSelection(12);
        shadowOf(getMainLooper()).idle();
        assertStopped(f, other, -1);
        player = tap(f, 1);
        // After the scroll, child 1 is adapter position first visible + 1, so playingPosition
        // counts adapter positions, not child indexes.
        assertEquals(f.listView.getFirstVisiblePosition() + 1, (int) f.playingPosition);
        // Pausing the activity must also release the player and reset the icon of the playing row.
        home.pause();
        assertStopped(f, player, 1);
    }

    @Test
    public void beatsPlayTheFileRoundedUpToFiveWithin55To200() throws Exception {
        // Each pair is an input bpm and its expected file: values under 55 give 55, values over
        // 200 give 200, and the rest round up to a multiple of five, so 56 gives 60, 124 gives 125
        // and 196 gives 200.
        int[][] cases = {{1, 55}, {55, 55}, {56, 60}, {124, 125}, {196, 200}, {200, 200}, {201, 200}};
        for (int[] c : cases) {
            // A fragment that was never attached is enough, so roundBpm needs no view or context.
            int bpm = new HeartboxFragment().roundBpm(c[0]);
            assertEquals(c[1], bpm);
            // openFd throws when no asset has that name, so each rounded value must have its own
            // mp3.
            app.getAssets().openFd("heartbeats/" + bpm + ".mp3").close();
        }
    }

    /**
     * The third user sent nothing and was sent nothing in beats(), so both tabs are empty and each
     * shows its own message.
     */
    @Test
    public void emptyTabsSaySo() throws Exception {
        HeartboxFragment f = load(cid);
        assertEquals(app.getString(R.string.no_sent_beats), f.noDataTextView.getText().toString());
        // The text is checked without idling the looper after the click.
        f.receivedTab.performClick();
        assertEquals(app.getString(R.string.no_received_beats), f.noDataTextView.getText().toString());
        assertEquals(0, f.listView.getCount());
    }

    /**
     * An unknown token sends the user to LoginChooseActivity with a cleared task and an empty
     * token; after that, and after each error answer below, the received tab stays without a click
     * listener.
     */
    @Test
    public void errorAnswersLogOutOrShowTheMessageAndDisableTheTabs() throws Exception {
        HeartboxFragment f = open("expired");
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginChooseActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertEquals("", new UserPreferences(app).getUserToken());
        assertFalse(f.receivedTab.hasOnClickListeners());

        // From here the callback is driven by hand with made-up answers, so no request is needed.
        SoundListCallback callback = new SoundListCallback(f);
        f.selectTab("trimiseBtn");
        // A status false answer shows its message in a dialog rather than a toast.
        callback.success(new Gson().fromJson("{status:false,errCodes:['1202'],message:'Pulsul lipseste'}",
                SoundListResponse.class), null);
        assertEquals("Pulsul lipseste", Backend.dialogText());
        assertFalse(f.receivedTab.hasOnClickListeners());
        // A JSON body with a message shows that message in a toast; a body that is not JSON falls
        // back to R.string.ultimate_error.
        String[][] cases = {{"{message:'Eroare 500'}", "Eroare 500"}, {"<html>", app.getString(R.string.ultimate_error)}};
        for (String[] c : cases) {
            f.selectTab("trimiseBtn");
            callback.failure(serverError(c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(f.receivedTab.hasOnClickListeners());
        }
        // an answer that comes after the user has left is dropped
        home.pause().stop().destroy();
        // There is no assertion: this call must only finish without throwing once the activity is
        // destroyed.
        callback.failure(serverError("{}"));
    }

    /** A 500 answer with this body, as Retrofit hands it to a callback. */
    private static RetrofitError serverError(String body) {
        // A 500 answer whose body is converted with Gson into StatusResponse when the callback
        // asks for it; the url and reason are not checked.
        return RetrofitError.httpError("u", new Response("u", 500, "", Collections.emptyList(),
                new TypedByteArray("application/json", body.getBytes())), new GsonConverter(new Gson()), StatusResponse.class);
    }

    @Test
    public void aServerErrorShowsItsMessage() throws Exception {
        // Port 0 lets the system choose a free port; the handler answers every path with 503 and a
        // JSON message.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{message:'Eroare 503'}".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // The api root is changed before open(), whose setupRestClient call points the client at
        // this server.
        System.setProperty("heartbeats.api.root", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            open(ana);
            Backend.waitFor(() -> "Eroare 503".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so later tests in the same sandbox reach Backend's server again
            // even when waitFor fails.
            System.setProperty("heartbeats.api.root", Backend.server.root() + "/mb-of-love/");
            failing.stop(0);
        }
    }
}
