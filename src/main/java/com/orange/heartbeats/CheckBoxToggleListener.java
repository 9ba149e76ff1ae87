/*
 * Flips the login activity's terms checkbox on each click, so a checked box becomes unchecked and
 * an unchecked one becomes checked.
 */
package com.orange.heartbeats;

import android.view.View;

final class CheckBoxToggleListener implements View.OnClickListener{
   private LoginChooseActivity activity;

    CheckBoxToggleListener(LoginChooseActivity activity){

        this.activity=activity;
    }


    @Override
    public final void onClick(View view) {
        if (activity.termsCheckBox.isChecked()) {
            activity.termsCheckBox.setChecked(false);
        } else {
            activity.termsCheckBox.setChecked(true);

        }
    }
}
