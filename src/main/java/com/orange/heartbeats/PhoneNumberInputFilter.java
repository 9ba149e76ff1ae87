package com.orange.heartbeats;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into the phone field; the length cap is a separate filter.
 */
final class PhoneNumberInputFilter implements InputFilter {

    PhoneNumberInputFilter(SendRecording activity) {}

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted range is filtered, so pasting "0722 500" inserts "0722500". A deletion
        // has start == end, so the empty builder matches and null keeps it.
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (source.charAt(i) >= '0' && source.charAt(i) <= '9') {
                digits.append(source.charAt(i));
            }
        }
        // null keeps the input as typed when it is all digits.
        return digits.length() == end - start ? null : digits;
    }
}
