/*
 * Shows the screen where the user types the activation code sent to a phone number, and passes
 * typing and clicks to an EnterActivationCodePresenter. The channel ("sms" or anything else,
 * meaning a call) and the number come in as fragment arguments from newInstance, and they choose
 * the labels and the resend toast. When the sixth character is typed, the field locks and a
 * spinner shows while the presenter verifies the code. The presenter answers through the
 * EnterActivationCodeView callbacks, which hide the spinner and either hand off to SignupActivity
 * or unlock the field. The presenter's view is attached in onResume and detached in onPause.
 */
package net.fenratix.android.signup.enteractivationcode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import listeners.ServerButtonListener;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.signup.SignupActivity;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class EnterActivationCodeFrag extends FenraTixBaseFragment implements ServerButtonListener,EnterActivationCodeView{
    /**
     * Host activity, set in onAttach and cleared in onDetach. The click handlers, toasts, keyboard
     * code and onCodeVerified read it, so they need the fragment to be attached.
     */
    private Activity activity;
    /**
     * The edit text inside ilEnterCode, taken in createContentView after binding. codeWatcher
     * reads it and locks it.
     */
    TextInputEditText codeEditText;
    /**
     * Read from the arguments in createContentView. A via equal to "sms" selects SMS wording and
     * any other value selects call wording. A null via throws in setLabels and onCodeResent.
     */
    private String via, phoneNumber;
    private EnterActivationCodePresenter presenter;
    @BindView(R.id.lblEnterCodeTitle)
    TextView lblEnterCodeTitle;
    @BindView(R.id.lblEnterCodeEditNumber)
    TextView lblEnterCodeEditNumber;
    @BindView(R.id.lblEnterCodeResendCode)
    TextView lblEnterCodeResendCode;
    @BindView(R.id.ilEnterCode)
    FenratixTextInputLayout ilEnterCode;
    @BindView(R.id.pbEnterCode)
    ProgressBar pbEnterCode;

    public EnterActivationCodeFrag() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments bundle under the same keys createContentView reads.
     * Arguments survive the system recreating the fragment, while plain fields do not.
     */
    public static EnterActivationCodeFrag newInstance(String via, String phoneNumber) {
        EnterActivationCodeFrag fragment = new EnterActivationCodeFrag();
        Bundle args = new Bundle();
        args.putString("net.fenratix.android.signup.key_via", via);
        args.putString("net.fenratix.android.signup.key_phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void setLabels(String via, String phoneNumber){
        // Both title strings are format strings that take the phone number as their argument. Only
        // the exact value "sms" gets the SMS pair; everything else gets the landline and
        // call-me-again pair.
        if (via.equals("sms")){
            lblEnterCodeTitle.setText(String.format(getString(R.string.signup_enter_activation_code_mobile), phoneNumber));
            lblEnterCodeResendCode.setText(getString(R.string.signup_enter_activation_code_resend_code));
        }else {
            lblEnterCodeTitle.setText(String.format(getResources().getString(R.string.signup_enter_activation_code_landline), phoneNumber));
            lblEnterCodeResendCode.setText(getString(R.string.signup_enter_activation_code_call_me_again));
        }
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.titleText = getString(R.string.signup_enter_activation_code_title);
        return config;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller adds the returned view to the container.
        View view = inflater.inflate(R.layout.frag_enter_activation_code, container, false);
        // Must run before the next line, because ilEnterCode stays null until ButterKnife assigns
        // it.
        ButterKnife.bind(this, view);
        codeEditText = ilEnterCode.getWrappedEditText();
        codeEditText.addTextChangedListener(codeWatcher);
        // A fresh presenter for each content view. onResume and onPause call it without a null
        // check.
        presenter = new EnterActivationCodePresenter();
        via = getArguments().getString("net.fenratix.android.signup.key_via");
        phoneNumber = getArguments().getString("net.fenratix.android.signup.key_phone_number");
        setLabels(via, phoneNumber);
        // Captures the fragment so the lambdas can reach its fields; fragment.activity is the host
        // Activity.
        EnterActivationCodeFrag fragment = this;
        // The edit-number label just triggers back navigation on the host activity.
        lblEnterCodeEditNumber.setOnClickListener(v -> fragment.activity.onBackPressed());
        // Resend submits the same number again, and the result comes back through onCodeResent or
        // showError.
        lblEnterCodeResendCode.setOnClickListener(v -> fragment.presenter.resendCode(fragment.phoneNumber));
        return view;
    }

    @Override
    public void onLeftActionClick(ServerButton serverButton) {
        // The left action on a ServerButton behaves like the edit-number label.
        activity.onBackPressed();
    }

    @Override
    public void onRightActionClick(ServerButton serverButton) {
        // not used
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach. A context that is not an Activity throws
        // ClassCastException here.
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
        // Detaching first means presenter results that arrive while the fragment is paused find no
        // view and are dropped by their getView() checks.
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
        AnalyticsTracker.logScreen(getActivity(), "Setup profile - professional email");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Setup profile - professional email" );
    }

    @Override
    public void clearErrors() {
        // Not implemented
    }

    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Verification starts once the text is longer than five characters, for example on
            // typing the sixth digit of 123456. Disabling the field blocks further edits, and so a
            // second verify call, until an error callback enables it again. Clearing the text in
            // showErrorMessage also fires this watcher, but with length 0, so no request is sent.
            if(codeEditText.getText().toString().length() > 5) {
                pbEnterCode.setVisibility(View.VISIBLE);
                codeEditText.setEnabled(false);
                presenter.verifyCode(phoneNumber, codeEditText.getText().toString());
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Focus the code field and show the keyboard once the view has been laid out
        EnterActivationCodeFrag fragment = this;
        codeEditText.post(() -> {
            fragment.codeEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, so the keyboard is requested only when the service
            // exists.
            if (imm != null) {
                imm.showSoftInput(fragment.codeEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onCodeResent() {
        // The wording follows setLabels: "sms" means a text was sent again, and any other value
        // means a call is being placed.
        if (via.equals("sms")){
            Toast.makeText(activity, getResources().getString(R.string.signup_enter_activation_code_code_resent), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(activity, getResources().getString(R.string.signup_enter_activation_code_calling), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCodeVerified() {
        // The host must be a SignupActivity, or the cast throws. Signup continues with the user
        // that UserRepository has cached for the application.
        pbEnterCode.setVisibility(View.GONE);
        ((SignupActivity)activity).continueSignup(UserRepository.getCachedUser2(activity.getApplication()));
    }

    @Override
    public void showCodeError(String error) {
        pbEnterCode.setVisibility(View.GONE);
        // Unlocks the field so the user can fix the code. The message appears on the input layout,
        // not the edit text.
        codeEditText.setEnabled(true);
        ilEnterCode.setError(error);
    }

    @Override
    public void showError(String error) {
        // Failed requests (server errors, network, timeout) all end here, so the field is
        // re-enabled for another code.
        pbEnterCode.setVisibility(View.GONE);
        codeEditText.setEnabled(true);
        super.showError(error);
    }

    @Override
    public void showUnknownError() {
        // getString needs an attached fragment, so errors that arrive after the fragment is
        // removed are ignored.
        if (isAdded()) {
            pbEnterCode.setVisibility(View.GONE);
            // This calls this class's showError, which also re-enables the field.
            showError(getString(R.string.error_unknown));
        }
    }

    @Override
    public void showTimeoutError() {
        if (isAdded()) {
            pbEnterCode.setVisibility(View.GONE);
            showError(getString(R.string.error_timeout));
        }
    }

    @Override
    public void showErrorMessage(String error) {
        pbEnterCode.setVisibility(View.GONE);
        // Errors whose text contains "incorrect" or "expired" re-enable and clear the field so a
        // new code can be typed. Any other error re-enables it through showError.
        if(error.contains("incorrect") || error.contains("expired")) {
            codeEditText.setEnabled(true);
            codeEditText.setText("");
            // Here the message goes on the edit text itself, while showCodeError puts it on the
            // surrounding layout.
            codeEditText.setError(error);
        } else {
            showError(error);
        }
    }
}
