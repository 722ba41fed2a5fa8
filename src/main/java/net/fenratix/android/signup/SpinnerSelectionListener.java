/*
 * Handles a field choice on the contact form: moves focus to the job title, stores the selected
 * item's text in the message, hides the field error and resets the hint color. Any position,
 * including 0, is stored; submitMessage rejects position 0 separately.
 */
package net.fenratix.android.signup;

import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import net.fenratix.android.R;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    private final SignupOtherFragment fragment;

    public SpinnerSelectionListener(SignupOtherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.jobTitleInput.requestFocus();
        fragment.message.setField(fragment.fieldSpinner.getSelectedItem().toString());
        fragment.fieldErrorText.setVisibility(View.INVISIBLE);
        fragment.fieldHintText.setTextColor(ContextCompat.getColor(fragment.host, R.color.fenratix_color_text_primary));
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
