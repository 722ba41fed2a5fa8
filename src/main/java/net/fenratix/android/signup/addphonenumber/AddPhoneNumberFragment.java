/*
 * Lets the user choose a country and type a phone number, reformats the number as it is typed, and
 * submits it for verification. The country spinner holds entries such as "DE +49", and the first
 * two characters of the selected entry serve as the default region for parsing. A TextWatcher
 * enables the done button only for possible numbers and rewrites the field in national format,
 * moving the spinner when the parsed number belongs to another region. Pressing done, or the send
 * key while done is enabled, validates the number, rejects premium-rate and shared-cost numbers,
 * and hands the E.164 form to the presenter. The presenter is attached in onResume and detached in
 * onPause, and it answers through onVerificationStarted or handleFailure.
 */
package net.fenratix.android.signup.addphonenumber;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import listeners.ServerButtonListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.signup.SignupActivity;
import net.fenratix.android.signup.enteractivationcode.EnterActivationCodeFrag;
import net.fenratix.android.views.AdvancedSpinner;
import net.fenratix.android.views.HtmlTextView;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.StringSpinnerAdapter;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class AddPhoneNumberFragment extends FenraTixBaseFragment implements ServerButtonListener, AddPhoneNumberView {
    private ServerButton doneButton;
    private TextInputEditText phoneEditText;
    private FenratixTextInputLayout phoneInputLayout;
    private AddPhoneNumberPresenter presenter;
    private PhoneNumber phoneNumber;
    private TextView emailSignupLabel;
    private TextView titleLabel;
    private AdvancedSpinner countrySpinner;
    /**
     * Shares its entries with countryAdapter, so an index found here by indexOfCountry is also a
     * valid spinner position.
     */
    ArrayList<String> countryItems;
    private ArrayAdapter countryAdapter;
    /**
     * Set only while the watcher rewrites the field, so the nested afterTextChanged call skips
     * reformatting.
     */
    private boolean isUpdatingText;
    /**
     * Assigned in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private Activity activity;

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Takes the region code from the selected entry; for example "DE +49" gives "DE".
            String selectedCountry = countrySpinner.getSelectedItem().toString().substring(0, 2);
            try {
                PhoneNumber enteredPhone = PhoneNumberUtil.getInstance().parse(s.toString(), selectedCountry);
                // isPossibleNumber only checks the length, which is looser than the isValidNumber
                // check done on submit, so the button can be enabled for a number that is later
                // rejected.
                if (PhoneNumberUtil.getInstance().isPossibleNumber(enteredPhone)) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(false);
                }
            } catch (NumberParseException e) {
                doneButton.setEnabled(false);
            }

            // setText below triggers this watcher again
            if (isUpdatingText) {
                return;
            }
            isUpdatingText = true;
            // This may also change the spinner selection, and a parse failure inside it shows the
            // invalid-number error while the user is typing.
            String newText = formatNationalNumber(s.toString());
            phoneEditText.setText(newText);
            // setText leaves the cursor at the start, so it is moved to the end to let typing
            // continue.
            phoneEditText.setSelection(phoneEditText.getText().length());
            isUpdatingText = false;
        }
    };

    /**
     * Linear prefix search. It returns 0 (the alphabetically first region) when nothing matches,
     * and also for an empty code, because every entry starts with "".
     */
    private int indexOfCountry(ArrayList<String> countries, String isoCountryAbbrev) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).startsWith(isoCountryAbbrev)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds one entry per supported region in the form "region +calling code", sorted by region;
     * for example "GB" with calling code 44 gives "GB +44".
     */
    private ArrayList<String> buildCountryItems() {
        List<String> countryPrefixes = sortedCopy(PhoneNumberUtil.getInstance().getSupportedRegions());
        ArrayList<String> items = new ArrayList<>();
        for (String countryPrefix : countryPrefixes) {
            items.add(countryPrefix + " +" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryPrefix));
        }
        return items;
    }

    public <T extends Comparable<? super T>> List<T> sortedCopy(Collection<T> elements) {
        // Sorting a copy leaves the library's region set untouched.
        List<T> list = new ArrayList<>(elements);
        Collections.sort(list);
        return list;
    }

    /**
     * Swaps a link span for a clickable span over the same range and with the same flags, so
     * tapping the link opens an email composer instead of the default URL handling.
     */
    private void linkEmailSpan(SpannableStringBuilder disclaimerBuilder, final URLSpan span) {
        final int start = disclaimerBuilder.getSpanStart(span);
        final int end = disclaimerBuilder.getSpanEnd(span);
        final int flags = disclaimerBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MailTo mt = MailTo.parse(span.getURL());
                Intent email = new Intent(Intent.ACTION_SEND);
                // The recipient and subject come from the mailto URL of the original span.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                email.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                // This MIME type limits the chooser to email apps.
                email.setType("message/rfc822");

                try {
                    // A null result means no app can handle the intent; the catch shows the same
                    // message if the launch still fails.
                    if (email.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(email);
                    } else {
                        Toast.makeText(activity, R.string.signup_no_email_application, Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, R.string.signup_no_email_application, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The new span is set before the old one is removed, using the range read earlier, because
        // a removed span no longer reports its start or end.
        disclaimerBuilder.setSpan(clickable, start, end, flags);
        disclaimerBuilder.removeSpan(span);
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click is ignored once the view has been destroyed.
            if (getView() == null) {
                return;
            }
            // Returns null when neither parse succeeds; that case is rejected along with invalid
            // numbers.
            phoneNumber = getEnteredPhoneNumber();
            if (phoneNumber != null && PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)) {
                PhoneNumberType type = PhoneNumberUtil.getInstance().getNumberType(phoneNumber);
                // Every other type, including unknown ones, is submitted.
                switch (type) {
                    case PREMIUM_RATE:
                        phoneInputLayout.setError(getString(R.string.signup_add_phone_number_error_premium));
                        break;
                    case SHARED_COST:
                        phoneInputLayout.setError(getString(R.string.signup_add_phone_number_error_shared_cost));
                        break;
                    default:
                        // Shows progress on the button; showError and showPhoneError turn it off
                        // again.
                        doneButton.setWorking(true);
                        // For example, "(415) 555-0100" with US selected is sent as
                        // "+14155550100".
                        String formatted = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                        presenter.requestVerification(formatted);
                        break;
                }
            } else {
                phoneInputLayout.setError(getString(R.string.signup_add_phone_number_error_invalid));
            }
        }
    };

    /**
     * Requests focus at once, then again after 100 ms together with the soft keyboard, which gives
     * the window time to take focus first.
     */
    private void requestPhoneFocus() {
        phoneEditText.requestFocus();
        Activity activity = this.activity;
        if (activity != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            phoneEditText.postDelayed(() -> {
                phoneEditText.requestFocus();
                imm.showSoftInput(phoneEditText, 0);
            }, 100);
        }
    }

    /**
     * Parses the HTML copy, turns every link into an email span, and sets LinkMovementMethod so
     * those spans receive taps.
     */
    private void setDisclaimer(View view, String disclaimerCopy) {
        HtmlTextView disclaimer = view.findViewById(R.id.signup_verification_disclaimer_2);
        SpannableStringBuilder disclaimerBuilder = new SpannableStringBuilder(Html.fromHtml(disclaimerCopy));
        // The second parse yields text of the same length as the builder, so this range covers the
        // whole text.
        URLSpan[] spans = disclaimerBuilder.getSpans(0, Html.fromHtml(disclaimerCopy).length(), URLSpan.class);
        for (URLSpan span : spans) {
            linkEmailSpan(disclaimerBuilder, span);
        }
        disclaimer.setText(disclaimerBuilder);
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void setupPhoneInput(View view) {
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        String titleText = getString(R.string.signup_please_enter_your_phone_number);
        String disclaimerCopy = getString(R.string.signup_add_phone_number_disclaimer);
        setDisclaimer(view, disclaimerCopy);
        titleLabel.setText(titleText);
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void showError(String error) {
        super.showError(error);
        doneButton.setWorking(false);
    }

    /**
     * Errors that mention "phone" are shown on the input field; an empty error is replaced by a
     * generic retry message.
     */
    @Override
    public void handleFailure(String errorMsg) {
        if (errorMsg.contains("phone")) {
            showPhoneError(errorMsg);
        } else {
            showError(errorMsg.equals("") ? activity.getString(R.string.error_happened_try_again) : errorMsg);
        }
    }

    /**
     * Parses with region "ZZ" first, so a number typed with a leading "+" wins over the spinner;
     * for example, "+44 20 7946 0000" parses as GB whatever is selected. Otherwise it parses with
     * the spinner's region, and on failure it sets the field error and returns null.
     */
    PhoneNumber getEnteredPhoneNumber() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // "ZZ" (unknown region) only parses numbers entered with an international prefix
        try {
            return phoneUtil.parse(phoneEditText.getText().toString(), "ZZ");
        } catch (NumberParseException e) {
        }
        PhoneNumber parsedPhone = null;
        try {
            String selectedCountryPrefix = countrySpinner.getSelectedItem().toString().substring(0, 2);
            parsedPhone = phoneUtil.parse(phoneEditText.getText().toString(), selectedCountryPrefix);
        } catch (NumberParseException e) {
            phoneInputLayout.setError(getString(R.string.signup_add_phone_number_error_invalid));
        }
        return parsedPhone;
    }

    /**
     * Shows the error on the field and stops the progress state so the user can retry.
     */
    public void showPhoneError(String error) {
        phoneInputLayout.setError(error);
        doneButton.setWorking(false);
    }

    /**
     * Replaces this screen with the activation code screen, passing the reply's via value and the
     * E.164 number that was submitted; the host must be a SignupActivity.
     */
    @Override
    public void onVerificationStarted(String via, String phoneNumber) {
        ((SignupActivity) activity).showFragment(EnterActivationCodeFrag.newInstance(via, phoneNumber));
    }

    /**
     * Returns the input unchanged when it is empty or cannot be parsed. Otherwise it returns the
     * national format of the number read from the field and selects the matching country when the
     * regions differ; for example, typing "+33…" with "DE +49" selected switches the spinner to
     * "FR +33".
     */
    public String formatNationalNumber(String nationalNumber) {
        String newNationalNumber = nationalNumber;
        if (newNationalNumber.length() > 0) {
            PhoneNumber phoneNumber = this.getEnteredPhoneNumber();
            if (phoneNumber != null) {
                newNationalNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                String countryAbbrev = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneNumber.getCountryCode());
                if (!countryAbbrev.equals(countrySpinner.getSelectedItem().toString().substring(0, 2))) {
                    this.countrySpinner.setAdapter(countryAdapter);
                    int indexToSelect = indexOfCountry(countryItems, countryAbbrev);
                    this.countrySpinner.setSelection(indexToSelect);
                }
            }
        }
        return newNationalNumber;
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.titleText = getString(R.string.phone_number);
        return config;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so the field is already set during the base class's attach
        // work.
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onPause() {
        // Detaching first means the presenter finds no view when a reply arrives while the screen
        // is paused.
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
        AnalyticsTracker.logScreen(getActivity(), "Setup profile - professional email");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Setup profile - professional email");
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        activity.onBackPressed();
    }

    @Override
    public void onRightActionClick(ServerButton button) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so that focus is requested after the field has been laid out.
        phoneEditText.post(() -> requestPhoneFocus());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_phone_number, container, false);
        phoneInputLayout = view.findViewById(R.id.ilSignupProfessionalPhoneNumber);
        phoneEditText = phoneInputLayout.getWrappedEditText();

        emailSignupLabel = (TextView) view.findViewById(R.id.lblAddPhoneNumberSignupWithEmail);
        // Outside the signup flow there is no email alternative to go back to, so the label is
        // hidden.
        if (activity instanceof SignupActivity) {
            emailSignupLabel.setOnClickListener((view1) -> activity.onBackPressed());
        } else {
            emailSignupLabel.setVisibility(View.GONE);
        }
        countrySpinner = view.findViewById(R.id.spAddPhoneNumber);
        doneButton = view.findViewById(R.id.btnAddPhoneNumberDone);
        doneButton.setOnClickListener(doneClickListener);
        titleLabel = view.findViewById(R.id.lblAddPhoneNumberTitle);

        countryItems = buildCountryItems();
        countryAdapter = new StringSpinnerAdapter(activity, R.layout.item_spinner_dropdown, countryItems);
        // Preselects the device locale's country, for example "FR" gives "FR +33", with index 0 as
        // the fallback.
        int countryIndex = indexOfCountry(countryItems, Locale.getDefault().getCountry());
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(countryIndex);
        // Fires even when the same country is selected again, so focus and the keyboard return to
        // the number field.
        countrySpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                requestPhoneFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setupPhoneInput(view);
        presenter = new AddPhoneNumberPresenter();
        // The send key submits only while done is enabled; returning false otherwise leaves the
        // key to default handling.
        phoneEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (doneButton.isEnabled()) {
                    doneButton.callOnClick();
                    return true;
                }
                return false;
            }
            return false;
        });

        return view;
    }
}
