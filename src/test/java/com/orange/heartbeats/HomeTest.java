/*
 * Tests HomePageActivity: the drawer's user details and screen switching, picking and uploading a
 * profile photo, logout, and reloading the record screen after the share screen. home() fills the
 * preferences as after a login, rebuilds the REST client, and waits for the server's record count
 * before returning. The helpers read the content fragment and drawer icons and poll for a loaded
 * bitmap by moving the clock on. prefs is static and set by home(), so tests and their lambdas
 * read the same preferences.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static UserPreferences prefs;

    /** A logged-in user as ValidationCodeCallback leaves it, then the home page once GET /api/record/count has answered. */
    static ActivityController<HomePageActivity> home() throws Exception {
        Backend.start();
        prefs = new UserPreferences(RuntimeEnvironment.getApplication());
        prefs.setUsername("Ana");
        prefs.setPhone("0722000111");
        prefs.setUserToken(Backend.server.logIn("Ana", "0722000111"));
        // 7 is set first so the wait below can see the server's 0 replace it; a preset 0 would let
        // the wait pass at once.
        prefs.setRecordNumber(7);
        RestClient.setupRestClient(RuntimeEnvironment.getApplication());
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        Backend.waitFor(() -> prefs.getRecordNumber() == 0); // the stand-in's count for a new user
        return home;
    }

    static Object content(HomePageActivity a) {
        // Applies the replace posted by a click, so the lookup sees the new screen.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    static int icon(HomePageActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a blank ARGB bitmap as a quality 90 JPEG; only its size is checked later.
     */
    static void jpeg(int width, int height, OutputStream out) {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Picasso hands its results over in batches 200 ms apart on the looper clock, so this moves the clock on. */
    static boolean shows(ImageView view, int width, int height) {
        // Each poll moves the clock 50 ms, so four polls of waitFor cover one 200 ms batch.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        // Any drawable that is not a bitmap, such as a placeholder, counts as not shown yet.
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return shown != null && shown.getWidth() == width && shown.getHeight() == height;
    }

    @Test
    public void homeShowsTheUserAndSwapsScreens() throws Exception {
        // A 40x30 photo file is saved as the image path before home() runs, so the drawer must
        // load it from that file URI at its full size.
        File photo = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            jpeg(40, 30, out);
        }
        new UserPreferences(RuntimeEnvironment.getApplication()).setImagePath(Uri.fromFile(photo).toString());
        HomePageActivity a = home().get();
        TextView title = a.findViewById(R.id.toolbarTitle);
        // The toolbar title uses a font loaded from the app's assets.
        assertEquals("fonts/helvetica-neue-bold.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Ana", ((TextView) a.findViewById(R.id.usernameTextView)).getText().toString());
        assertEquals("0722000111", ((TextView) a.findViewById(R.id.phoneNumberTextView)).getText().toString());
        Backend.waitFor(() -> shows(a.profileImage, 40, 30));
        // The record screen is the content shown first.
        assertTrue(content(a) instanceof RecordFragment);

        a.findViewById(R.id.heartboxBtn).performClick();
        assertTrue(content(a) instanceof HeartboxFragment);
        // Only the icon of the current screen is in its selected form.
        assertEquals(R.drawable.icon_drawer_inregistrare, icon(a, R.id.recordIconDrawer));
        assertEquals(R.drawable.icon_drawer_heartbox_selected, icon(a, R.id.heartboxIconDrawer));
        a.findViewById(R.id.recordBtn).performClick();
        assertTrue(content(a) instanceof RecordFragment);
        assertEquals(R.drawable.icon_drawer_inregistrare_selected, icon(a, R.id.recordIconDrawer));
        assertEquals(R.drawable.icon_drawer_heartbox, icon(a, R.id.heartboxIconDrawer));
    }

    @Test
    public void profilePhotoIsPickedScaledUploadedAndShown() throws Exception {
        HomePageActivity a = home().get();
        // The change-picture view opens ACTION_PICK on external images with REQUEST_PICK_IMAGE.
        a.findViewById(R.id.changeProfilePictureImageView).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(HomePageActivity.REQUEST_PICK_IMAGE, pick.requestCode);
        // a cancelled pick does nothing
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        // The drawer's profile picture is a second way to start the same pick.
        a.findViewById(R.id.profilePictureDrawer).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult();
        // the picked image, as the media store holds it
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (OutputStream out = a.getContentResolver().openOutputStream(picked)) {
            // A 1200x1000 image is written through the content resolver as the picked file.
            jpeg(1200, 1000, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The path is set only after the upload has answered; the server names the first upload
        // /photos/1.jpg.
        Backend.waitFor(() -> !prefs.getImagePath().isEmpty());
        assertEquals(Backend.server.root() + "/photos/1.jpg", prefs.getImagePath());
        // the stand-in keeps only the upload, so the shown photo is the picked one scaled by 2
        Backend.waitFor(() -> shows(a.profileImage, 600, 500));

        // a document picked from a provider whose rows hold no file path is not uploaded
        MatrixCursor document = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
        document.addRow(new Object[] {"me.jpg"});
        // Registers a provider for the documents authority whose query returns a cursor with a
        // name column and no file path column.
        ShadowContentResolver.registerProviderInternal("documents", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return document; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Cleared so that an upload of this document would show up as a new path.
        prefs.setImagePath("");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/1")));
        // A closed cursor shows the activity queried the picked URI and closed the result.
        assertTrue(document.isClosed());
        // The sleep and one looper idle (waitFor with a condition that is always true) give any
        // upload time to answer before the path is checked.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals("", prefs.getImagePath());
    }

    @Test
    public void logoutEndsTheSessionAndLeavesOnlyTheLoginScreen() throws Exception {
        HomePageActivity a = home().get();
        String token = prefs.getUserToken();
        a.findViewById(R.id.logoutTextView).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(a.isFinishing());
        assertEquals("", prefs.getUserToken());
        assertEquals("", prefs.getUsername());
        // Polled because the logout request is sent without waiting for it; a request with the old
        // token must then get an answer that contains 1203.
        Backend.waitFor(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.server.root() + "/api/record/count").openConnection();
            c.setRequestProperty("X-USER-HASH", token);
            return new String(c.getInputStream().readAllBytes()).contains("1203");
        });
    }

    @Test
    public void backFromSharingShowsTheRecordScreenAgain() throws Exception {
        ActivityController<HomePageActivity> home = home();
        HomePageActivity a = home.get();
        Object shown = content(a);
        // The home page is paused and stopped as the share screen covers it.
        home.pause().stop();
        ShareScreen share = Robolectric.buildActivity(ShareScreen.class,
                new Intent().putExtra("bpm", 72).putExtra("shareURL", Backend.server.root() + "/share/1")).setup().get();
        // Back on the share screen finishes it; idling lets whatever it posts run before the home
        // page comes back.
        share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(share.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // On restart the record screen is replaced by a new fragment, and its drawer icon is
        // selected.
        home.restart().resume();
        Object reloaded = content(a);
        assertTrue(reloaded instanceof RecordFragment && reloaded != shown);
        assertEquals(R.drawable.icon_drawer_inregistrare_selected, icon(a, R.id.recordIconDrawer));
        // A second pause and resume must keep the same fragment, so the reload happens only once.
        home.pause().resume(); // once only
        assertTrue(content(a) == reloaded);

        home.pause().stop().destroy();
        // sendBroadcastSync delivers at once to any registered receiver; after destroy the reset
        // broadcast must not mark a reload as pending.
        LocalBroadcastManager.getInstance(a).sendBroadcastSync(new Intent("reset").putExtra("packetType", 1));
        assertFalse(a.reloadPending);
    }
}
