/*
 * Handles a choice in the field spinner: it copies the chosen item's text into the shared contact
 * message, hides the field error label, and turns the hint back from the color the spinner's touch
 * listener gave it to the primary text color. It then moves focus to the job title input.
 */
package net.fenratix.android.signup;

import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import net.fenratix.android.R;

class FieldSelectionListener implements AdapterView.OnItemSelectedListener {
    final SignUpOtherFrag frag;

    FieldSelectionListener(final SignUpOtherFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        frag.jobTitleInput.requestFocus();
        frag.contactMessage.setField(frag.fieldSpinner.getSelectedItem().toString());
        frag.fieldErrorView.setVisibility(View.INVISIBLE);
        frag.fieldHintView.setTextColor(ContextCompat.getColor(frag.hostActivity,R.color.fenratix_color_text_primary));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
