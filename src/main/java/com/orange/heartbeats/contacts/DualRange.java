package com.orange.heartbeats.contacts;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.orange.heartbeats.R;

/**
 * The class DualRange is intended to help in managing two candidate values which can be swapped or overridden by programmers or users.
 */
public class DualRange {

    /**
     * Integer.MIN_VALUE in the Set fields means "not set by anyone", so that value can never be
     * stored as a real choice.
     */
    private int firstValue = 0; // current values
    private int secondValue = 0;
    private int firstSet = Integer.MIN_VALUE; // values set by programmers or users
    private int secondSet = Integer.MIN_VALUE;
    private int firstDefault = 0; // default values
    private int secondDefault = 0;
    private boolean reversed = false; // are the values swapped?
    private boolean customSet = false; // were some values set?

    /**
     * Permet d'afficher une alerte avec un bouton Ok avec du texte personnalisé
     */
    public static AlertDialog showAlertDialog(Context context, String message, String button_text, Boolean finishing) {
        AlertDialog alertDialog = null;
        if (!finishing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(message).setCancelable(false).setPositiveButton(button_text, new CancelClickListener());
            alertDialog = builder.create();
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Get the value of the first widget
     */
    public int getFirstValue() {
        return firstValue;
    }

    /**
     * Get the value of the second widget
     */
    public int getSecondValue() {
        return secondValue;
    }

    /**
     * Get the value that should be shown in the first widget
     */
    public int getVisibleFirst() {
        if (reversed)
            return secondValue;
        else
            return firstValue;
    }

    /**
     * Get the value that should be shown in the second widget
     */
    public int getVisibleSecond() {
        if (reversed)
            return firstValue;
        else
            return secondValue;
    }

    /**
     * Set the values of the widgets if possible (they may be currently swapped!)
     */
    public void setValues(int first, int second) {
        // The raw arguments are remembered unswapped so setReversed can reapply them in either
        // order.
        firstSet = first;
        secondSet = second;
        customSet = true;
        // While reversed, the first argument lands in the second slot and vice versa; MIN_VALUE
        // leaves that slot unchanged.
        if (reversed) {
            if (second != Integer.MIN_VALUE)
                firstValue = second;
            if (first != Integer.MIN_VALUE)
                secondValue = first;
        } else {
            if (first != Integer.MIN_VALUE)
                firstValue = first;
            if (second != Integer.MIN_VALUE)
                secondValue = second;
        }
    }

    /**
     * Register default values for the widgets
     */
    public void setDefaults(int first, int second) {
        // Registering defaults discards custom values for later reversal, though stored Set fields
        // remain.
        customSet = false;
        if (first != Integer.MIN_VALUE)
            firstValue = firstDefault = first;
        if (second != Integer.MIN_VALUE)
            secondValue = secondDefault = second;
    }

    /**
     * Set reverse mode for the widgets
     */
    public void setReversed(boolean reverse) {
        // Values are recomputed only on an actual change of mode; repeating the same mode keeps
        // current values.
        if (reverse != reversed) {
            reversed = reverse;
            // apply the new values
            if (customSet) {
                if (reverse) {
                    // E.g. firstSet 5, secondSet unset, firstDefault 1: reversing gives firstValue
                    // 1 and secondValue 5.
                    firstValue = (secondSet != Integer.MIN_VALUE ? secondSet : firstDefault);
                    secondValue = (firstSet != Integer.MIN_VALUE ? firstSet : secondDefault);
                } else {
                    firstValue = (firstSet != Integer.MIN_VALUE ? firstSet : firstDefault);
                    secondValue = (secondSet != Integer.MIN_VALUE ? secondSet : secondDefault);
                }
            } else {
                firstValue = firstDefault;
                secondValue = secondDefault;
            }
        }
    }
}
