package com.orange.heartbeats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers of the app: network state, image scaling and the SMS validation code.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Whether a network connection is up.
     */
    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo gives null when no network is active, which reads as false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Decodes the image file scaled down by a power of two to about width x height, never below.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels, and it returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while the next halving still covers the target. For example, 1200x1000 towards
        // 600x500 gives 2, since 1200/4 is below 600.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The validation code in an SMS text: its first run of digits, or "" when it has none.
     */
    public static String extractCode(String smsText) {
        // \d+ takes the whole run at the first digit, so "cod 0482 valabil" gives "0482" with its
        // leading zero.
        Matcher matcher = Pattern.compile("\\d+").matcher(smsText);
        return matcher.find() ? matcher.group() : "";
    }
}
