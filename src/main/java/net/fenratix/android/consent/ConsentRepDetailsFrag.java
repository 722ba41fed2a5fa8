/*
 * Collects a consent representative's name, optional email and relationship, and passes a
 * Representative to the hosting ConsentActivity. onAttach stores that activity before
 * createContentView uses it to wire the toolbar, the next button, the relationship spinner and the
 * email field. The next button stays disabled until isFormComplete holds. That check adds a chosen
 * relationship to the base class's own checks, and it runs again on spinner selection and after
 * each layout pass once the fragment is resumed. A menu action leaves the flow early with
 * ConsentStatus.NONE.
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

import com.fullstory.FS;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.views.AdvancedSpinner;
import net.fenratix.android.views.DropdownAdapter;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class ConsentRepDetailsFrag extends BaseConsentFrag {

	private ConsentActivity activity;

	private FenratixTextInputLayout emailLayout;
	private TextInputEditText emailField;

	protected Button nextButton;

	private AdvancedSpinner relationSpinner;
	private ArrayAdapter spinnerAdapter;

	public static ConsentRepDetailsFrag newInstance() {
		return new ConsentRepDetailsFrag();
	}

	/**
	 * Lowers the opacity to half as well as disabling the button, so the disabled state is
	 * visible; enableNextButton restores full opacity.
	 */
	private void disableNextButton() {
		nextButton.setEnabled(false);
		nextButton.setAlpha(0.5f);
	}

	private void enableNextButton() {
		nextButton.setEnabled(true);
		nextButton.setAlpha(1);
	}

	/**
	 * The message is set on the wrapping input layout, so it shows as that field's error.
	 */
	private void showEmailError() {
		emailLayout.setError(getString(net.fenratix.android.R.string.email_address_invalid));
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(net.fenratix.android.R.layout.frag_consent_rep_details, null);

		Toolbar tb = view.findViewById(net.fenratix.android.R.id.tbConsentRep);
		// activity is assigned in onAttach, which the fragment lifecycle runs before the view is
		// created, so it is set by this point.
		activity.setupToolbar(tb);
		tb.setNavigationOnClickListener(v -> {
			activity.onBackPressed();
		});

		//Set up a listener for the next button
		nextButton = view.findViewById(net.fenratix.android.R.id.btnConsentRepNext);
		nextButton.setOnClickListener(v -> {
			// An empty email is accepted; a non-empty one must pass isValidEmail after trimming,
			// otherwise the error is shown and nothing is submitted. editTexts belongs to the base
			// class; its first two entries are read as first and last name, and the spinner's
			// selected label is turned back into a RepresentationType.
			if (emailField.getText().toString().isEmpty() || isValidEmail(emailField.getText().toString().trim())) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String firstName = editTexts.get(0).getText().toString().trim();
				String lastName = editTexts.get(1).getText().toString().trim();
				activity.onRepresentativeEntered(new Representative(firstName, lastName, emailField.getText().toString().trim(),
						Representative.RepresentationType.fromLabel((String) relationSpinner.getSelectedItem())));
			} else {
				showEmailError();
			}
		});

		// The first entry is the prompt, so the actual relationships start at position 1.
		List<String> spinnerData = new ArrayList<>(Arrays.asList(
				getResources().getString(net.fenratix.android.R.string.consent_select_a_relationship),
				getResources().getString(net.fenratix.android.R.string.representative_parent),
				getResources().getString(net.fenratix.android.R.string.representative_guardian),
				getResources().getString(net.fenratix.android.R.string.representative_next_of_kin),
				getResources().getString(net.fenratix.android.R.string.representative_legal),
				getResources().getString(net.fenratix.android.R.string.representative_other)
		));
		spinnerAdapter = new DropdownAdapter(activity, net.fenratix.android.R.layout.item_spinner_dropdown, spinnerData);
		relationSpinner = view.findViewById(net.fenratix.android.R.id.spConsentRep);
		relationSpinner.setAdapter(spinnerAdapter);
		relationSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// After a choice, focus moves on to the email field so entry continues without an
				// extra tap.
				updateNextButtonState();
				emailField.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				updateNextButtonState();
			}
		});
		// Making the spinner focusable lets focus navigation land on it, and the listener below
		// then opens its dropdown.
		relationSpinner.setFocusable(true);
		relationSpinner.setFocusableInTouchMode(true);
		relationSpinner.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				relationSpinner.performClick();
			}
		});

		emailLayout = view.findViewById(R.id.ilConsentRepDetailsEmail);
		emailField = emailLayout.getWrappedEditText();

		setHasOptionsMenu(true);

		// The screen and toolbar get the unmask class while the email field gets the mask class.
		FS.addClass(view, "fs-unmask");
		{
			FS.addClass(tb, "fs-unmask");
			FS.addClass(emailField, "fs-mask");
		}

		return view;
	}

	public String getAnalyticsTitle() {
		return "Consent - representative details";
	}

	@Override
	public boolean isFormComplete() {
		// With the ArrayAdapter default of item id equal to position, id 0 is the prompt entry, so
		// the form stays incomplete until a real relationship is picked.
		return super.isFormComplete() && relationSpinner.getSelectedItemId() > 0;
	}

	@Override
	public void updateNextButtonState() {
		if (isFormComplete()) {
			enableNextButton();
		} else {
			disableNextButton();
		}
	}

	@Override
	public void onAttach(Context context) {
		// Stored before super.onAttach; a host that is not a ConsentActivity throws
		// ClassCastException here.
		this.activity = (ConsentActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_consent_disclosure, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_later:
				// Ends the consent flow without a representative, reporting ConsentStatus.NONE.
				activity.finishWithStatus(ConsentStatus.NONE);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.setScreen(getActivity(), getAnalyticsTitle());
		AnalyticsTracker.logScreenView(getActivity(), getAnalyticsTitle());
		// Re-evaluates the button after every global layout pass, so the enabled state follows
		// field contents even when no selection event fired.
		relationSpinner.getViewTreeObserver().addOnGlobalLayoutListener(this::updateNextButtonState);
	}
}
