/*
 * Collects a representative's first and last name, an optional email and a relationship, and hands
 * them to ConsentActivity as a Representative. The next button is enabled only while isInputValid
 * holds, meaning the base-class checks pass and a relationship other than the prompt is chosen.
 * That state is recomputed on spinner events and after layout passes. On next, a non-empty email
 * must pass isValidEmail or an error is shown. Otherwise the keyboard is dismissed and the
 * Representative is built from the trimmed inputs and the spinner's text. The menu's later item
 * reports NONE instead.
 */
package net.fenratix.android.consent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.views.AdvancedSpinner;
import net.fenratix.android.views.StringSpinnerAdapter;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class ConsentRepDetailsFragment extends ConsentBaseFragment {

    private ConsentActivity activity;
    protected Button nextButton;
    private ArrayAdapter spinnerAdapter;
    private AdvancedSpinner relationshipSpinner;
    private FenratixTextInputLayout emailLayout;
    private TextInputEditText emailInput;

    /**
     * Half alpha gives a visible cue to match the disabled state.
     */
    private void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
    }

    private void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    public static ConsentRepDetailsFragment newInstance() {
        return new ConsentRepDetailsFragment();
    }

    private void showEmailInvalid() {
        emailLayout.setError(getString(R.string.email_address_invalid));
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.frag_consent_rep_details, null);

        Toolbar toolbar = view.findViewById(R.id.tbConsentRep);
        activity.setUpToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            activity.onBackPressed();
        });

        nextButton = view.findViewById(R.id.btnConsentRepNext);
        nextButton.setOnClickListener(v -> {
            if (!emailInput.getText().toString().isEmpty() && !isValidEmail(emailInput.getText().toString().trim())) {
                showEmailInvalid();
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//Dismiss keyboard
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The first and last names come from the base class's inputFields at positions 0 and
            // 1, and are trimmed before use.
            String firstName = inputFields.get(0).getText().toString().trim();
            String lastName = inputFields.get(1).getText().toString().trim();
            // The selected display string is turned back into a type by fromDisplayName, so the
            // strings listed below must be ones it recognises.
            activity.onRepresentativeDetailsEntered(new Representative(firstName, lastName, emailInput.getText().toString().trim(),
                    Representative.RepresentationType.fromDisplayName((String) relationshipSpinner.getSelectedItem())));
        });

        // Position 0 is a prompt, not a relationship; isInputValid requires a selected id above 0,
        // which with ArrayAdapter's position-based ids means any real choice.
        ArrayList<String> niceNames = new ArrayList<>(Arrays.asList(
                getResources().getString(R.string.consent_select_a_relationship),
                getResources().getString(R.string.representative_parent),
                getResources().getString(R.string.representative_guardian),
                getResources().getString(R.string.representative_next_of_kin),
                getResources().getString(R.string.representative_legal),
                getResources().getString(R.string.representative_other)));

        spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.item_spinner_dropdown, niceNames);
        relationshipSpinner = view.findViewById(R.id.spConsentRep);
        relationshipSpinner.setAdapter(spinnerAdapter);

        relationshipSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Update the button state and move focus to the email field.
                updateButtonState();
                // Moving focus to the email field lets the user keep typing after picking a
                // relationship.
                emailInput.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateButtonState();
            }
        });

        // Open the spinner as soon as it gains focus.
        relationshipSpinner.setFocusable(true);
        relationshipSpinner.setFocusableInTouchMode(true);
        // Gaining focus, for example by moving from the name fields, opens the dropdown at once
        // through performClick.
        relationshipSpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                relationshipSpinner.performClick();
            }
        });

        emailLayout = view.findViewById(R.id.ilConsentRepDetailsEmail);
        // emailInput is assigned after the listeners that use it are set; this works because those
        // listeners only run later.
        emailInput = emailLayout.getWrappedEditText();

        setHasOptionsMenu(true);

        return view;
    }

    public String getScreenName() {
        return "Consent - representative details";
    }

    @Override
    public void updateButtonState() {
        if (isInputValid()) {
            enableNextButton();
        } else {
            disableNextButton();
        }
    }

    @Override
    public boolean isInputValid() {
        // Both checks must hold, so valid names alone still leave next disabled while the prompt
        // is selected.
        return super.isInputValid() && relationshipSpinner.getSelectedItemId() > 0;
    }

    @Override
    public void onAttach(Context context) {
        activity = (ConsentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_consent_disclosure, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_later) {
            activity.onConsentStatusSelected(ConsentStatus.NONE);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        AnalyticsTracker.logScreen(getActivity(), getScreenName());
        AnalyticsTracker.sanitizeScreenName(getActivity(), getScreenName());

        //Ensure the button is properly disabled when it should be on initialization.
        relationshipSpinner.getViewTreeObserver().addOnGlobalLayoutListener(this::updateButtonState);
    }
}
