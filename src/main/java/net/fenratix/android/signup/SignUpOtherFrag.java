/*
 * Runs the "other" sign-up contact form: the user enters name, email, phone, job title and a
 * message, and picks a field from a spinner. One TextWatcher per input writes into the shared
 * contactMessage and refreshes the send button; the spinner listener fills in the field. Sending
 * validates the form, posts the message through UserSession, refreshes the logged-in user, and
 * either collapses the form into a sent state or shows an error. Links in the terms text are
 * rewired to open TermsPrivacyFragment inside the app. The messageSent flag outlives the view, so
 * a recreated view comes back already collapsed.
 */
package net.fenratix.android.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fullstory.FS;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserSession;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.utils.Preconditions;
import net.fenratix.android.views.DropdownAdapter;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.input.FenratixTextInputLayout;

import listeners.ServerButtonListener;
import animation.ViewCollapser;
import app.rx.ReplyObserver;

/**
 * Sign-up contact form: collects the user's details and sends them as a contact message.
 */
public class SignUpOtherFrag extends FenraTixFragment implements ServerButtonListener {

    /**
     * Package-visible so FieldSelectionListener can focus it after a field is chosen.
     */
    TextInputEditText jobTitleInput;
    TextView fieldHintView;
    TextView fieldErrorView;
    Spinner fieldSpinner;
    /**
     * Shared target of all text watchers and the spinner listener; its isValid result drives the
     * send button.
     */
    ContactMessage contactMessage = new ContactMessage();
    /**
     * Set in onAttach only when the context is a FragmentActivity.
     */
    FragmentActivity hostActivity;

    private ArrayAdapter fieldAdapter;
    private ServerButton sendButton;
    private TextView aboutText;
    private TextInputEditText nameInput, emailInput, phoneInput, messageInput;
    /**
     * Once true it stays true; it keeps the send button disabled and restores the collapsed
     * layout.
     */
    private boolean messageSent = false;
    private View contentContainer;
    private View contactUsView;

    /**
     * Hides the soft keyboard, then either sends the message or marks each missing input.
     */
    private void sendMessage() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // Item 0 of the spinner counts as "no field chosen", so a valid message still needs a real
        // selection.
        if (contactMessage.isValid() && fieldSpinner.getSelectedItemPosition() != 0) {

            // The button shows its working state until the reply or error arrives.
            sendButton.setWorking(true);
            UserSession.sendContactMessage(contactMessage).subscribe(new ReplyObserver<Reply>() {
                @Override
                public void onNext(Reply reply) {
                    sendButton.setWorking(false);
                    Preconditions.log("getLoggedInUser - SignupOtherFrag doneButtonClicked");
                    // The logged-in user is re-fetched after every reply, successful or not. Only
                    // a SignupActivity host receives the updated user.
                    UserSession.getLoggedInUser(hostActivity.getApplication()).subscribe(new ReplyObserver<User>() {
                        @Override
                        public void onNext(User user) {
                            if (getActivity() instanceof SignupActivity) {
                                ((SignupActivity) getActivity()).updateUser(user);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    // Only a successful reply collapses the form; otherwise the reply's error is
                    // shown and the form stays editable.
                    if (reply.isSuccess()) {
                        showSentState(true);

                    } else {
                        showError(reply.getError());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    sendButton.setWorking(false);
                    showError(t.getLocalizedMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Each check is separate, so every empty input gets its own error at once; for
            // example, an empty name and phone both show "cannot be empty".
            if (TextUtils.isEmpty(contactMessage.getName()))
                nameInput.setError(getString(R.string.this_field_cannot_be_empty));
            if (TextUtils.isEmpty(contactMessage.getEmail()))
                emailInput.setError(getString(R.string.this_field_cannot_be_empty));
            if (TextUtils.isEmpty(contactMessage.getPhone()))
                phoneInput.setError(getString(R.string.this_field_cannot_be_empty));
            // The spinner has no error slot of its own, so the separate error label is shown
            // instead; FieldSelectionListener hides it again.
            if (fieldSpinner.getSelectedItemPosition() == 0) {
                fieldErrorView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(contactMessage.getMessage()))
                messageInput.setError(getString(R.string.this_field_cannot_be_empty));
            if (TextUtils.isEmpty(contactMessage.getJobTitle()))
                jobTitleInput.setError(getString(R.string.this_field_cannot_be_empty));
        }
    }

    /**
     * Returns an empty list when detached. Otherwise it copies the field names from resources into
     * a growable list, whose first entry acts as the placeholder.
     */
    private ArrayList<String> buildFieldList() {
        if (getActivity() == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.fields)));
    }

    private void bindInputs(View v) {
        nameInput = ((FenratixTextInputLayout) v.findViewById(R.id.ilSignupOtherName)).getWrappedEditText();
        emailInput = ((FenratixTextInputLayout) v.findViewById(R.id.ilSignupOtherEmail)).getWrappedEditText();
        phoneInput = ((FenratixTextInputLayout) v.findViewById(R.id.ilSignupOtherPhone)).getWrappedEditText();
        jobTitleInput = ((FenratixTextInputLayout) v.findViewById(R.id.ilSignupOtherYourJobTitle)).getWrappedEditText();
        messageInput = ((FenratixTextInputLayout) v.findViewById(R.id.ilSignupOtherLeaveAMessage)).getWrappedEditText();
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. A tap then
     * opens the in-app TermsPrivacyFragment, with the link's URL passed as the "terms_privacy_tab"
     * argument, instead of a browser.
     */
    private void makeTermsLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (getView() != null) {
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                Fragment selectedFragment = new TermsPrivacyFragment();
                Bundle arguments = new Bundle();
                arguments.putString("terms_privacy_tab", span.getURL());
                selectedFragment.setArguments(arguments);

                ((FenraTixActivity) hostActivity).showFragment(selectedFragment);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * With animate the form and contact views collapse smoothly; without it their heights are set
     * to 0 directly, as when restoring a recreated view.
     */
    private void showSentState(boolean animate) {
        messageSent = true;
        aboutText.setText(R.string.signup_other_message_sent);
        sendButton.setVisibility(View.GONE);
        if (animate) {
            ViewCollapser.collapse(contentContainer);
            ViewCollapser.collapse(contactUsView);
        } else {
            contentContainer.getLayoutParams().height = 0;
            contactUsView.getLayoutParams().height = 0;
        }
        // messageSent is already true here, so this turns the send button into its disabled state.
        updateSendButton();
    }


    private void setSendEnabled(boolean enabled) {
        // Skipped while no view is attached, since the button may not exist.
        if (!isAttachedWithView()) {
            return;
        }
        if (enabled) {
            sendButton.setEnabled(true);
            sendButton.setBackground(FS.Resources_getDrawable(getResources(), R.drawable.selector_primary_button_light_blue));
        } else {
            sendButton.setEnabled(false);
            sendButton.setBackgroundColor(getResources().getColor(R.color.fenratix_color_light_grey_3));
        }
    }

    private void attachTextWatchers() {
        nameInput.addTextChangedListener(new NameTextWatcher(this));
        emailInput.addTextChangedListener(new EmailTextWatcher(this));
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        messageInput.addTextChangedListener(new MessageTextWatcher(this));
        jobTitleInput.addTextChangedListener(new JobTitleTextWatcher(this));

        // The watchers are attached before the text is set, so pre-filling the account email also
        // stores it in contactMessage and refreshes the send button.
        emailInput.setText(UserSession.getCurrentAccount(hostActivity.getApplication()).getEmail());
    }

    private void setupTermsText(View v) {
        // The terms and privacy URLs are formatted into an HTML string, and Html.fromHtml turns
        // its links into URLSpans.
        String agreeTermsText = getString(R.string.signup_by_using_fenratix_you_agree_to_our_terms, UserSession.getTermsUrl(), UserSession.getPrivacyPolicyUrl());
        TextView termsTextView = (TextView) v.findViewById(R.id.signup_by_joining_you_agree_to_our_terms);
        // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence sequence = Html.fromHtml(agreeTermsText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeTermsLinkClickable(strBuilder, span);
        }
        termsTextView.setText(strBuilder);
        FS.addClass(termsTextView, "fs-unmask");
    }

    /**
     * Skipped when detached. After sending the button stays disabled; before that it follows
     * contactMessage.isValid, which does not check the spinner.
     */
    private void updateSendButton() {
        if (getActivity() == null) {
            return;
        }
        if (messageSent) {
            setSendEnabled(false);
        } else {
            setSendEnabled(contactMessage.isValid());
        }
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarConfig();

        config.leftButtonText = "{md-close}";
        config.titleText = getString(R.string.signup_who_are_you);
        return config;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup_other, container, false);
        contactUsView = view.findViewById(R.id.other_contact_us);
        contentContainer = view.findViewById(R.id.other_content_container);
        fieldSpinner = (Spinner) view.findViewById(R.id.spSignupOtherYourField);
        fieldHintView = (TextView) view.findViewById(R.id.lblSignupOtherYourFieldHint);
        fieldErrorView = (TextView) view.findViewById(R.id.lblSignupOtherYourFieldError);
        aboutText = (TextView) view.findViewById(R.id.other_about_fenratix);
        sendButton = (ServerButton) view.findViewById(R.id.other_send_button);
        // Finds the views, attaches watchers, restores the sent state, and sets up the terms text
        // and the spinner.
        sendButton.setOnClickListener((v) -> sendMessage());

        bindInputs(view);

        attachTextWatchers();

        // Restores the collapsed layout without animation when the view is rebuilt after a
        // successful send.
        if (messageSent) {
            showSentState(false);
        }

        setupTermsText(view);
        fieldAdapter = new DropdownAdapter(hostActivity, R.layout.item_spinner_dropdown, buildFieldList());

        fieldSpinner.setAdapter(fieldAdapter);
        // Starts on the placeholder entry, which sendMessage treats as no selection.
        fieldSpinner.setSelection(0);
        // Colors the hint to show the spinner is active, then returns false so the spinner still
        // handles the touch itself.
        fieldSpinner.setOnTouchListener((v, event) -> {
            fieldHintView.setTextColor(ContextCompat.getColor(hostActivity, R.color.fenratix_color_secondary));
            fieldSpinner.performClick();
            return false;
        });
        fieldSpinner.setOnItemSelectedListener(new FieldSelectionListener(this));

        FS.addClass(view.findViewById(R.id.ilSignupOtherName), "fs-unmask");
        FS.addClass(view.findViewById(R.id.ilSignupOtherYourJobTitle), "fs-unmask");
        FS.addClass(view.findViewById(R.id.ilSignupOtherLeaveAMessage), "fs-unmask");
        FS.addClass(fieldHintView, "fs-unmask");
        FS.addClass(fieldErrorView, "fs-unmask");
        FS.addClass(fieldSpinner, "fs-unmask");
        FS.addClass(view.findViewById(R.id.ilSignupOtherEmail), "fs-unmask");
        // The email and phone inputs are masked, while their wrapping layouts stay unmasked.
        FS.addClass(emailInput, "fs-mask");
        FS.addClass(view.findViewById(R.id.ilSignupOtherPhone), "fs-unmask");
        FS.addClass(phoneInput, "fs-mask");
        FS.addClass(view.findViewById(R.id.ilSignupOtherEmail), "fs-unmask");
        FS.addClass(aboutText, "fs-unmask");
        FS.addClass(contactUsView, "fs-unmask");
        FS.addClass(sendButton, "fs-unmask");
        return view;
    }

    @Override
    public void onRightActionClick(ServerButton button) {
        // no-op
    }

    @Override
    public void onTitleClick() {
        // no-op
    }

    public boolean isMessageSent() {
        return messageSent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.setScreen(getActivity(), "Other contact");
        AnalyticsTracker.logScreen(getActivity(), "Other contact");
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        // The close button in the action bar acts as a back press.
        hostActivity.onBackPressed();
    }

    /**
     * Inner class, so subclasses must call frag.super() to bind an enclosing fragment. Only
     * afterTextChanged acts: it passes the full new text to onFieldChanged, then refreshes the
     * send button from the updated contactMessage.
     */
    abstract class FieldTextWatcher implements TextWatcher {
        public abstract void onFieldChanged(String s);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            onFieldChanged(s.toString());
            updateSendButton();
        }
    }
}
