/*
 * Keeps a consent form's button state in step with its first and last name inputs. onViewCreated
 * finds the two inputs, hooks the shared inputWatcher to each and stores it in inputFields; each
 * finished edit then calls the subclass's updateButtonState, which can ask isInputValid whether
 * any stored input is blank. isValidEmail checks an address against the platform email pattern for
 * forms that ask for one.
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
 * Base for the consent details forms. The required name inputs are gathered after the view is
 * created, first name at index 0 and last name at index 1, and every edit rechecks the button.
 */
public abstract class ConsentBaseFragment extends FenraTixBaseFragment {

    protected final List<EditText> inputFields = new ArrayList<>();

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Emptied first since a fragment can create its view more than once, and stale inputs
        // would otherwise stay in the check.
        inputFields.clear();
        for (int id : new int[]{R.id.etConsentFirstName, R.id.etConsentLastName}) {
            EditText input = view.findViewById(id);
            // A layout without one of the ids simply has fewer inputs to check.
            if (input != null) {
                input.addTextChangedListener(inputWatcher);
                inputFields.add(input);
            }
        }
        // Called once up front, because the watcher does not fire for text already in the inputs.
        updateButtonState();
    }

    protected boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Valid when none of the required inputs is blank.
     */
    public boolean isInputValid() {
        for (EditText input : inputFields) {
            // A field holding only spaces trims to empty and fails; an empty list passes.
            if (input.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public abstract void updateButtonState();
}
