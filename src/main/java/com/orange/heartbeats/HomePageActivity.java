/*
 * Hosts the main screen: a toolbar with a navigation drawer that swaps the record and heartbox
 * fragments into one container and shows the stored username, phone and profile photo. onCreate
 * attaches one click listener to the drawer views, and that listener dispatches by view id to
 * showFragment, pickProfileImage or logout. A picked image comes back through onActivityResult,
 * where it is scaled, compressed to JPEG, Base64-encoded and posted to the server. When
 * reloadPending is set, onResume clears it and reloads the record screen once. A HomeReceiver
 * registered for local "reset" broadcasts lives from onCreate to onDestroy.
 */
package com.orange.heartbeats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;

import de.hdodenhof.circleimageview.CircleImageView;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.io.ByteArrayOutputStream;

public class HomePageActivity extends AppCompatActivity
{
  /**
   * Set by HomeReceiver and consumed in onResume, so the record screen is reloaded at most once
   * per pending reset.
   */
  Boolean reloadPending = false;
  UserPreferences userPrefs;
  /**
   * Request code passed by pickProfileImage and checked in onActivityResult; the two must agree
   * for a picked image to be handled.
   */
  static int REQUEST_PICK_IMAGE = 111;
  private ImageView changePhotoIcon;
  private Toolbar toolbar;
  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;
  CircleImageView profileImage;
  private ImageView heartboxIcon;
  private ImageView recordIcon;
  private TextView logoutText;
  private LinearLayout recordButton;
  private LinearLayout heartboxButton;
  private LinearLayout friendsButton;
  private TextView usernameText;
  private TextView phoneText;
  private LocalBroadcastManager broadcastManager;
  private HomeReceiver homeReceiver;
  private TextView toolbarTitle;
  private Typeface typeface;

  private String tag = "HomePageActivity";

  /**
   * Marks a reload as pending when an intent carries packetType 1. Any other value, or a missing
   * extra read as 0, is ignored. While a reload is already pending, further intents are skipped.
   */
  private BroadcastReceiver resetReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      if (HomePageActivity.this.reloadPending) {
        return;
      }
      switch (intent.getIntExtra("packetType", 0))
      {
      case 1:
        HomePageActivity.this.reloadPending = true;
        break;
      }
    }
  };
  private View.OnClickListener clickListener;

  /**
   * The shared listener is built here so that every view wired in onCreate goes through one switch
   * on view id.
   */
  public HomePageActivity()
  {
    this.clickListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        switch (view.getId())
        {
        case R.id.recordBtn:
          HomePageActivity.this.showFragment("record");
          HomePageActivity.this.getSupportActionBar().show();
          break;

        case R.id.heartboxBtn:
          HomePageActivity.this.showFragment("heartbox");
          HomePageActivity.this.getSupportActionBar().show();
          break;

        // Both the camera icon and the drawer profile picture start the same image pick.
        case R.id.changeProfilePictureImageView:
          HomePageActivity.pickProfileImage(HomePageActivity.this);
          break;

        case R.id.logoutTextView:
          HomePageActivity.logout(HomePageActivity.this);
          break;
        case R.id.profilePictureDrawer:
          HomePageActivity.pickProfileImage(HomePageActivity.this);
        }
      }
    };
  }

  /**
   * The token is read for the request before clearUserDetails runs. Swapping these lines would
   * send whatever clearUserDetails leaves behind. The preferences are cleared without waiting for
   * the server reply, and the task is then replaced with the login screen.
   */
  static void logout(HomePageActivity activity)
  {
    RestClient.post().logout(activity.userPrefs.getUserToken(), new PersonalDetailsCallback(activity));
    activity.userPrefs.clearUserDetails();
    Intent intent = new Intent(activity.getApplicationContext(), LoginChooseActivity.class);
    // CLEAR_TASK together with NEW_TASK leaves the login screen as the only activity, so Back
    // cannot return here.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  /**
   * Resets the task to the login screen like logout, but without the server call and without
   * clearing preferences. It is static and takes the activity as its argument.
   */
  static void openLoginScreen(HomePageActivity activity)
  {
    Intent intent = new Intent(activity.getApplicationContext(), LoginChooseActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  /**
   * Opens the gallery on external-storage images. EXTRA_LOCAL_ONLY asks for items already on the
   * device. The result arrives in onActivityResult under REQUEST_PICK_IMAGE.
   */
  static void pickProfileImage(HomePageActivity activity)
  {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
  }

  /**
   * Maps a screen name to a fragment class, highlights the matching drawer icon and dims the other
   * one, replaces whatever is in flContent with a new instance, and closes the drawer. Each call
   * creates a fresh fragment, so the previous fragment's state is not kept. Only "record" and
   * "heartbox" are mapped.
   */
  final void showFragment(String screen)
  {
    Class fragmentClass;
    switch (screen) {
    case "record":
      fragmentClass = RecordFragment.class;

      this.recordIcon.setImageResource(R.drawable.icon_drawer_inregistrare_selected);
      this.heartboxIcon.setImageResource(R.drawable.icon_drawer_heartbox);
      break;
    case "heartbox":
      fragmentClass = HeartboxFragment.class;

      this.recordIcon.setImageResource(R.drawable.icon_drawer_inregistrare);
      this.heartboxIcon.setImageResource(R.drawable.icon_drawer_heartbox_selected);
      break;
    default:
      fragmentClass = null;
      break;
    }

    Fragment fragment = null;
    try
    {
      fragment = (Fragment)fragmentClass.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // commit schedules the replacement to run on the main thread later, not at once.
    getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    // close the navigation drawer
    this.drawerLayout.closeDrawers();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled picks or picks with no data are ignored.
    if ((requestCode == REQUEST_PICK_IMAGE) && (resultCode == RESULT_OK) && (data != null))
    {
      Uri imageUri = data.getData();
      // _data is the MediaStore column that holds the file path on disk. It is needed because
      // decodeSampledBitmap takes a path, not a URI.
      String[] projection = { "_data" };
      Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
      cursor.moveToFirst();
      int columnIndex = cursor.getColumnIndex(projection[0]);
      // A provider without the column, or without a row, gives no path, and nothing is uploaded.
      String imagePath = columnIndex == -1 || cursor.isAfterLast() ? null : cursor.getString(columnIndex);
      cursor.close();
      // decode the picked image scaled to 300x300
      Bitmap bitmap = imagePath == null ? null : Utils.decodeSampledBitmap(imagePath, 300, 300);
      // A failed decode also ends here, so no request is sent.
      if (bitmap == null) {
        return;
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Quality 80 out of 100 shrinks the upload. Base64 then grows it by about a third: 30,000
      // JPEG bytes become about 40,000 characters, plus the line breaks.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

      byte[] imageBytes = stream.toByteArray();

      // Base64.DEFAULT inserts line breaks into the encoded text.
      String strBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

      // ProfilePhotoCallback receives this activity to handle the server reply.
      RestClient.post().updateUserPhoto(strBase64, new ProfilePhotoCallback(this));
    }
  }

  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
    // activity.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);

    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The toggle turns the toolbar's home-as-up button into the drawer indicator and opens or
    // closes the drawer.
    this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close);
    // register the toggle as drawer listener
    this.drawerLayout.setDrawerListener(this.drawerToggle);

    this.recordIcon = ((ImageView)findViewById(R.id.recordIconDrawer));
    this.heartboxIcon = ((ImageView)findViewById(R.id.heartboxIconDrawer));
    this.logoutText = ((TextView)findViewById(R.id.logoutTextView));

    this.recordButton = ((LinearLayout)findViewById(R.id.recordBtn));
    this.heartboxButton = ((LinearLayout)findViewById(R.id.heartboxBtn));
    this.friendsButton = ((LinearLayout)findViewById(R.id.friendsBtn));

    this.profileImage = ((CircleImageView)findViewById(R.id.profilePictureDrawer));

    this.usernameText = ((TextView)findViewById(R.id.usernameTextView));
    this.phoneText = ((TextView)findViewById(R.id.phoneNumberTextView));
    this.changePhotoIcon = ((ImageView)findViewById(R.id.changeProfilePictureImageView));

    this.userPrefs = new UserPreferences(getApplicationContext());

    this.recordButton.setOnClickListener(this.clickListener);
    this.heartboxButton.setOnClickListener(this.clickListener);
    this.friendsButton.setOnClickListener(this.clickListener);
    this.logoutText.setOnClickListener(this.clickListener);
    this.changePhotoIcon.setOnClickListener(this.clickListener);
    this.profileImage.setOnClickListener(this.clickListener);

    // Record is the first screen shown. showFragment uses the drawer icons and drawerLayout found
    // above, so this call must stay after those lookups.
    showFragment("record");
    // An empty stored path means there is no photo yet, and the layout's default image stays.
    if (!this.userPrefs.getImagePath().equals(""))
    {
      Picasso.with(getApplicationContext()).load(this.userPrefs.getImagePath()).into(this.profileImage);
    }

    this.phoneText.setText(this.userPrefs.getPhone());
    this.usernameText.setText(this.userPrefs.getUsername());

    this.broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    // Listens for local "reset" broadcasts for as long as the activity lives; onDestroy unregisters it.
    this.homeReceiver = new HomeReceiver(this);
    this.broadcastManager.registerReceiver(this.homeReceiver, new IntentFilter("reset"));

    this.toolbarTitle = ((TextView)findViewById(R.id.toolbarTitle));
    this.typeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-bold.ttf");
    this.toolbarTitle.setTypeface(this.typeface);

    // Asks the server for the user's status. UserStatusCallback gets this activity to act on the
    // reply.
    RestClient.get().userStatus(new UserStatusCallback(this));
  }

  protected void onPause() {
    super.onPause();
  }

  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate, so the broadcast manager keeps no reference to the
    // destroyed activity.
    this.broadcastManager.unregisterReceiver(this.homeReceiver);
  }

  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Called after the state is restored, so the indicator matches whether the drawer is open.
    this.drawerToggle.syncState();
  }

  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    this.drawerToggle.onConfigurationChanged(newConfig);
  }

  public void onResume()
  {
    super.onResume();

    // The flag is cleared before reloading, so one pending reset causes one reload. showFragment
    // here also closes the drawer.
    if (this.reloadPending) {
      this.reloadPending = false;

      showFragment("record");
    }
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The toggle handles the home button to open or close the drawer; any other item goes to the
    // default handling.
    if (this.drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
