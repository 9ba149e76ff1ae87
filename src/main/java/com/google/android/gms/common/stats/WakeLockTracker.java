package com.google.android.gms.common.stats;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.internal.zzmp;
import com.google.android.gms.internal.zzmv;

import java.util.List;

public final class WakeLockTracker
{
  /**
   * Logging level, read once by getLogLevel() on first use and then reused for every later call.
   */
  private static Integer logLevel;
  private static WakeLockTracker instance = new WakeLockTracker();
  private static String tag = "WakeLockTracker";

  /**
   * Reports a wake-lock event to the stats service. Nothing is sent when the cached level equals
   * zzd.LOG_LEVEL_OFF, when the key is empty, or when the event type is not 7, 8, 10 or 11.
   */
  public static void registerEvent(Context context, String key, int eventType, String name, String secondaryName, int lockType, List<String> callers, long timeout)
  {
    // the logging level is read once and cached
    if (logLevel == null)
      logLevel = getLogLevel();
    if (logLevel.intValue() != zzd.LOG_LEVEL_OFF)
    {
      if (TextUtils.isEmpty(key))
      {
        new StringBuilder("missing wakeLock key. ").append(key);
      }
      else
      {
        long now = System.currentTimeMillis();
        // only these event types are reported
        if ((7 == eventType) || (8 == eventType) || (10 == eventType) || (11 == eventType))
        {
          WakeLockEvent event = new WakeLockEvent(now, eventType, name, lockType, callers, key, SystemClock.elapsedRealtime(), zzmv.zzax(context), secondaryName, context.getPackageName(), zzmv.zzay(context), timeout);
          // Any failure to start the stats service is swallowed, so the caller's wake-lock
          // handling never fails because of this report.
          try
          {
            context.startService(new Intent().setComponent(zzd.zzanF).putExtra("com.google.android.gms.common.stats.EXTRA_LOG_EVENT", event));
          }
          catch (Exception ex)
          {
          }
        }
      }
    }
  }

  /**
   * Falls back to zzd.LOG_LEVEL_OFF, the level that disables reporting, when the check fails or a
   * SecurityException is thrown.
   */
  private static int getLogLevel()
  {
    int level;
    try
    {
      level = zzmp.zzkr() ? zzc.zzb.zzanz.get().intValue() : zzd.LOG_LEVEL_OFF;
    }
    catch (SecurityException ex)
    {
      level = zzd.LOG_LEVEL_OFF;
    }
    return level;
  }

  /**
   * The eventType argument is ignored. The event is always recorded as type 8 with a timeout of 0.
   */
  public final void registerEvent(Context context, String key, int eventType, String name, String secondaryName, int lockType, List<String> callers)
  {
    registerEvent(context, key, 8, name, secondaryName, lockType, callers, 0L);
  }

  /**
   * Shared single instance, created when the class loads.
   */
  public static WakeLockTracker getInstance()
  {
    return instance;
  }
}
