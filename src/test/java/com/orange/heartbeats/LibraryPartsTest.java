/*
 * Checks four library parts: DualRange's defaults, custom values and reversed mode plus its alert
 * dialog; WakeLockTracker's choice of which events to report; WaveformView's drawing up to its
 * progress; and ContactLookup's reading of a contact row. The tests share only the application
 * context, and the tracker test restores the static log level it changes.
 */
package com.orange.heartbeats;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.common.stats.WakeLockTracker;
import com.orange.heartbeats.contacts.ContactLookup;
import com.orange.heartbeats.contacts.DualRange;
import com.orange.heartbeats.views.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The order is first value, second value, visible first and visible second.
     */
    private static void assertRange(DualRange r, int... values) {
        assertArrayEquals(values, new int[] {r.getFirstValue(), r.getSecondValue(), r.getVisibleFirst(), r.getVisibleSecond()});
    }

    @Test
    public void dualRangeKeepsDefaultsCustomValuesAndReversedModeAndShowsAnAlert() {
        DualRange r = new DualRange();
        r.setDefaults(1, 2);
        r.setReversed(true);
        assertRange(r, 1, 2, 2, 1);
        // With Integer.MIN_VALUE as the second value, reversed mode reports 1, 5 and normal mode
        // 5, 2, so the custom 5 moves to the other slot when the mode flips and a default fills
        // the gap.
        r.setValues(5, Integer.MIN_VALUE);
        assertRange(r, 1, 5, 5, 1);
        r.setReversed(false);
        assertRange(r, 5, 2, 5, 2);
        r.setReversed(true);
        assertRange(r, 1, 5, 5, 1);
        // Integer.MIN_VALUE in setDefaults keeps the old second default, so normal mode still
        // shows 2 after the first default becomes 7.
        r.setDefaults(7, Integer.MIN_VALUE);
        r.setReversed(true);
        assertRange(r, 7, 5, 5, 7);
        r.setReversed(false);
        assertRange(r, 7, 2, 7, 2);

        // Passing false shows a dialog with only the positive button; passing true below returns
        // null.
        AlertDialog dialog = DualRange.showAlertDialog(app, "Salut", "OK", false);
        assertEquals("Salut", Backend.dialogText());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(DualRange.showAlertDialog(app, "Salut", "OK", true));
    }

    /**
     * Runs the call and returns the event type of the service intent it started, or -1 when no
     * service was started.
     */
    private int reported(Runnable call) {
        call.run();
        Intent sent = shadowOf(app).getNextStartedService();
        if (sent == null) {
            return -1;
        }
        assertEquals("com.google.android.gms/.common.stats.GmsCoreStatsService", sent.getComponent().flattenToShortString());
        WakeLockEvent event = sent.getParcelableExtra("com.google.android.gms.common.stats.EXTRA_LOG_EVENT");
        return event.getEventType();
    }

    @Test
    public void wakeLockTrackerReportsOnlyWhenOnWithAKeyAndAKnownType() throws Exception {
        // logLevel is a static field set by reflection; null stops all reporting, and it is set
        // back to null at the end so other tests see it that way.
        Field level = WakeLockTracker.class.getDeclaredField("logLevel");
        level.setAccessible(true);
        level.set(null, null);
        assertEquals(-1, reported(() -> WakeLockTracker.registerEvent(app, "key", 7, "lock", null, 1, null, 0L)));
        level.set(null, 1);
        // Types 7, 8, 10 and 11 are reported as they are; an empty key and type 9 are not.
        for (int type : new int[] {7, 8, 10, 11}) {
            assertEquals(type, reported(() -> WakeLockTracker.registerEvent(app, "key", type, "lock", null, 1, null, 0L)));
        }
        assertEquals(-1, reported(() -> WakeLockTracker.registerEvent(app, "", 7, "lock", null, 1, null, 0L)));
        assertEquals(-1, reported(() -> WakeLockTracker.registerEvent(app, "key", 9, "lock", null, 1, null, 0L)));
        // The instance method reports type 8 when it is given 10.
        assertEquals(8, reported(() -> WakeLockTracker.getInstance().registerEvent(app, "key", 10, "lock", null, 1, null)));
        level.set(null, null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveformIsDrawnFromTheLeftUpToTheProgress() {
        WaveformView view = new WaveformView(app);
        for (int progress : new int[] {0, 30, 100}) {
            Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
            view.setProgress(progress);
            view.draw(new Canvas(bitmap));
            for (int x = 0; x < 200; x++) {
                assertEquals(progress + "% at " + x, x < progress * 2, Color.alpha(bitmap.getPixel(x, 30)) > 0);
            }
        }
    }

    @Test
    public void contactLookupReadsTheFirstRowOrGivesEmptyValues() {
        // The first of the two rows is read and the cursor is closed; an empty cursor gives four
        // empty strings, and TreeMap sorts the keys so the string is stable.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Arrays.asList("_id", "display_name", "data1", "data2"));
        rows.setResults(new Object[][] {{"7", "Ana", "0722500001", "2"}, {"8", "Bob", "0722500002", "1"}});
        shadowOf(app.getContentResolver()).setCursor(uri, rows);
        assertEquals("{contactID=7, mobileType=2, name=Ana, number=0722500001}",
                new TreeMap<>(ContactLookup.getContactDetails(app, uri)).toString());
        assertTrue(rows.getCloseWasCalled());
        rows.setResults(new Object[0][]);
        assertEquals("{contactID=, mobileType=, name=, number=}",
                new TreeMap<>(ContactLookup.getContactDetails(app, uri)).toString());
    }
}
