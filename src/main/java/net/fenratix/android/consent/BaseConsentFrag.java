/*
 * Keeps the Next button of a consent details form in step with its name inputs. After the view
 * exists, onViewCreated attaches one shared watcher to each name input it finds and records that
 * input, and every finished edit calls the subclass's updateNextButtonState. isFormComplete gives
 * the answer the subclass can use to enable the button, and isValidEmail serves forms that also
 * take an email.
 */
package net.fenratix.android.consent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.global.FenraTixBaseFragment;

/**
 * Base for the consent details forms. It collects the required name fields of the layout, first
 * name at index 0 and last name at index 1, and rechecks the form whenever one of them changes.
 */
public abstract class BaseConsentFrag extends FenraTixBaseFragment {

    protected final List<EditText> editTexts = new ArrayList<>();

    private final TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first because onViewCreated runs again whenever the view is recreated, and
        // inputs from an old view would otherwise stay in the check.
        editTexts.clear();
        for (int id : new int[]{R.id.etConsentFirstName, R.id.etConsentLastName}) {
            EditText editText = view.findViewById(id);
            // An id missing from the subclass layout is skipped, so the list can hold fewer than
            // two inputs.
            if (editText != null) {
                editText.addTextChangedListener(formWatcher);
                editTexts.add(editText);
            }
        }
        // Sets the button once for the starting text, since the watcher only fires on later edits.
        updateNextButtonState();
    }

    protected boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Complete when every required field holds more than whitespace.
     */
    public boolean isFormComplete() {
        for (EditText editText : editTexts) {
            // An input of only spaces trims to empty and fails; with no inputs collected the loop
            // is skipped and the form counts as complete.
            if (editText.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public abstract void updateNextButtonState();
}
