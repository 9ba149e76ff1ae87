/*
 * Sets up process-wide services when the application starts: crash reporting, user preferences,
 * the REST client and an analytics tracker. onCreate stores the application context in a static
 * field, so getAppContext returns null until onCreate has run. getAnalyticsTracker builds the
 * tracker once and keeps it in a static field, and it is synchronized on the application object so
 * two first calls cannot build two trackers.
 */
package com.orange.heartbeats;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orange.heartbeats.preferences.UserPreferences;
import com.orange.heartbeats.rest.RestClient;

import io.fabric.sdk.android.Fabric;

public class ApplicationClass extends Application
{
  private static Context appContext;
  private static Tracker analyticsTracker;

  public static Context getAppContext() {
    return appContext;
  }

  public final synchronized Tracker getAnalyticsTracker()
  {
    // the tracker is created lazily from its xml configuration
    if (analyticsTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analyticsTracker = analytics.newTracker(R.xml.heartbeats_tracker);
      analytics.enableAutoActivityReports(this);
    }
    return analyticsTracker;
  }

  public void onCreate()
  {
    super.onCreate();

    // start crash reporting
    Fabric.with(this, new Crashlytics());
    new UserPreferences(getApplicationContext());
    appContext = getApplicationContext();
    RestClient.setupRestClient(getApplicationContext());
    // Calling the getter here builds the tracker at startup, so screens that ask for it later get
    // the cached instance.
    getAnalyticsTracker();

  }
}
