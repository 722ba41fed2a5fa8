/*
 * Collects a contact message (name, email, phone, job title, field and free text) and sends it
 * through UserRepository. Each text input has its own watcher class that copies the text into
 * message and refreshes the send button, and SpinnerSelectionListener stores the chosen field;
 * these classes reach package-visible fields directly. After a successful send the form collapses,
 * and messageSent keeps it collapsed if the view is rebuilt. Links in the terms text are rewired
 * to open TermsPrivacyFragment in-app on the matching tab. host, set in onAttach, is used for the
 * keyboard, colors, user lookups and back navigation.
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
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;

import listeners.ServerButtonListener;

import java.util.ArrayList;
import java.util.Arrays;

import app.rx.ReplyObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.StringSpinnerAdapter;
import net.fenratix.android.views.input.FenratixTextInputLayout;

import animation.ViewCollapser;

public class SignupOtherFragment extends FenraTixBaseFragment implements ServerButtonListener {

    private TextInputEditText nameInput;
    private TextInputEditText emailInput;
    private TextInputEditText phoneInput;
    /**
     * Package-visible so the watcher and listener classes in this package can reach these views
     * and the message.
     */
    Spinner fieldSpinner;
    TextView fieldHintText;
    TextView fieldErrorText;
    private TextInputEditText messageInput;
    TextInputEditText jobTitleInput;

    private ServerButton sendButton;
    private View contentContainer;
    FragmentActivity host;

    private TextView aboutText;
    private ArrayAdapter fieldAdapter;
    ContactMessage message = new ContactMessage();
    /**
     * Kept on the fragment rather than the view, so createContentView can restore the sent state.
     */
    private boolean messageSent = false;
    private View contactUsView;

    private void submitMessage() {
        if (getView() != null) {
            // The keyboard is hidden first so that field errors or the sent state are visible.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // Spinner position 0 counts as no field chosen. The send button only checks isValid, so a
        // tap with the spinner still at 0 lands in the else branch and shows the field error.
        if (message.isValid() && fieldSpinner.getSelectedItemPosition() != 0) {
            sendButton.setWorking(true);
            // setWorking(true) shows progress until the reply or an error arrives.
            UserRepository.sendContactMessage(message).subscribe(new ReplyObserver<Reply>(){
                @Override
                public void onNext(Reply reply) {
                    sendButton.setWorking(false);

                    Logger.log("getLoggedInUser - SignupOtherFrag doneButtonClicked");
                    // The current user is reloaded whatever the reply says, and errors from that
                    // reload are ignored. Only a SignupActivity host receives the loaded user.
                    UserRepository.getCurrentUser(host.getApplication()).subscribe(new ReplyObserver<User>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable error) {

                        }

                        @Override
                        public void onNext(User user) {
                            if(getActivity() instanceof SignupActivity) {
                                ((SignupActivity) getActivity()).onUserLoaded(user);
                            }
                        }
                    });
                    // A successful reply collapses the form; a failed one shows the server's error
                    // text.
                    if (reply.isSuccess()) {
                        showMessageSent(true);
                    }
                    else {
                        showError(reply.getError());
                    }
                }
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed request ends the working state and shows the exception's message.
                    sendButton.setWorking(false);
                    showError(e.getLocalizedMessage());
                }
            });

        }
        else {
            // Each empty field gets its own error so all problems show at once; only the field
            // choice uses a separate error label.
            if (TextUtils.isEmpty(message.getName())) {
                nameInput.setError(getString(R.string.this_field_cannot_be_empty));
            }
            if (TextUtils.isEmpty(message.getEmail())) {
                emailInput.setError(getString(R.string.this_field_cannot_be_empty));
            }
            if (TextUtils.isEmpty(message.getTelephone())) {
                phoneInput.setError(getString(R.string.this_field_cannot_be_empty));
            }
            if (fieldSpinner.getSelectedItemPosition() == 0) {
                fieldErrorText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(message.getMessage())) {
                messageInput.setError(getString(R.string.this_field_cannot_be_empty));
            }
            if (TextUtils.isEmpty(message.getJobTitle())) {
                jobTitleInput.setError(getString(R.string.this_field_cannot_be_empty));
            }
        }
    }

    /**
     * A non-static inner class, so subclasses are created with fragment.super(). afterTextChanged
     * forwards the full text and then re-evaluates the send button.
     */
    abstract class FieldTextWatcher implements TextWatcher {

        public abstract void onTextValueChanged(String newValue);
        @Override
        public void afterTextChanged(Editable text) {
            onTextValueChanged(text.toString());
            updateSendButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(getActivity(), "Other contact");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Other contact");
    }

    /**
     * Returns an empty list when detached; otherwise returns a mutable copy of the fields array
     * for the adapter.
     */
    private ArrayList<String> loadFieldOptions() {
        if (getActivity() == null) {
            return new ArrayList<>();
        }
        String[] fields = getResources().getStringArray(R.array.fields);
        return new ArrayList<>(Arrays.asList(fields));
    }

    private void bindInputFields(View layout) {
        nameInput = ((FenratixTextInputLayout) layout.findViewById(R.id.ilSignupOtherName)).getWrappedEditText();
        emailInput = ((FenratixTextInputLayout) layout.findViewById(R.id.ilSignupOtherEmail)).getWrappedEditText();
        phoneInput = ((FenratixTextInputLayout) layout.findViewById(R.id.ilSignupOtherPhone)).getWrappedEditText();
        jobTitleInput = ((FenratixTextInputLayout) layout.findViewById(R.id.ilSignupOtherYourJobTitle)).getWrappedEditText();
        messageInput = ((FenratixTextInputLayout) layout.findViewById(R.id.ilSignupOtherLeaveAMessage)).getWrappedEditText();
    }

    /**
     * Replaces a URLSpan with a ClickableSpan on the same range and flags. A tap then opens
     * TermsPrivacyFragment with the link's URL under "terms_privacy_tab" instead of leaving the
     * app.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (getView() != null) {
                    InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }

                TermsPrivacyFragment frag = new TermsPrivacyFragment();
                Bundle args = new Bundle();
                args.putString("terms_privacy_tab", span.getURL());
                frag.setArguments(args);
                ((FenraTixBaseActivity) host).showFragment(frag);
            }
        };
        // Range and flags are read before removal, because a removed span no longer has a
        // position.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Marks the message sent, swaps the intro text, hides the send button and collapses the form.
     * animated is false when the view is being rebuilt, and then heights are set to zero directly.
     */
    private void showMessageSent(boolean animated) {
        this.messageSent = true;
        aboutText.setText(R.string.signup_other_message_sent);
        sendButton.setVisibility(View.GONE);
        if (animated) {
            ViewCollapser.collapse(contentContainer);
            ViewCollapser.collapse(contactUsView);
        }
        else {
            contentContainer.getLayoutParams().height = 0;
            contactUsView.getLayoutParams().height = 0;
        }
        updateSendButton();
    }

    /**
     * Does nothing until the view is ready. Enabled uses the primary button background; disabled
     * uses a grey color.
     */
    private void setSendEnabled(boolean enabled) {
        if (!isViewReady()) {
            return;
        }
        if (enabled) {
            sendButton.setEnabled(true);
            sendButton.setBackground(getResources().getDrawable(R.drawable.selector_primary_button_light_blue));
        }
        else {
            sendButton.setEnabled(false);
            sendButton.setBackgroundColor(getResources().getColor(R.color.fenratix_color_light_grey_3));
        }
    }

    private void attachTextWatchers() {
        nameInput.addTextChangedListener(new NameWatcher(this));
        emailInput.addTextChangedListener(new EmailWatcher(this));
        phoneInput.addTextChangedListener(new PhoneWatcher(this));
        messageInput.addTextChangedListener(new MessageWatcher(this));
        jobTitleInput.addTextChangedListener(new JobTitleWatcher(this));
        // The watchers are attached first, so this prefilled email flows through EmailWatcher into
        // message and updates the send button.
        emailInput.setText(UserRepository.getCachedUser2(host.getApplication()).getEmail());
    }

    private void setupTermsText(View layout) {
        // The string embeds the terms and privacy URLs as HTML links, which Html.fromHtml turns
        // into URLSpans.
        String termsText = getString(R.string.signup_by_using_fenratix_you_agree_to_our_terms, UserRepository.getTermsPageUrl(), UserRepository.getPrivacyPageUrl());
        TextView txtTerms = (TextView) layout.findViewById(R.id.signup_by_joining_you_agree_to_our_terms);
        // Needed for the clickable spans to receive taps.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence sequence = Html.fromHtml(termsText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        txtTerms.setText(strBuilder);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.leftButtonText = "{md-close}";
        config.titleText = getString(R.string.signup_who_are_you);
        return config;
    }

    /**
     * Does nothing while detached. After sending, the button stays disabled; otherwise it follows
     * message.isValid(), which does not look at the spinner.
     */
    private void updateSendButton() {
        if (getActivity() == null) {
            return;
        }
        if (messageSent) {
            setSendEnabled(false);
            return;
        }
        setSendEnabled(message.isValid());
    }

    private ArrayAdapter fillFieldSpinner() {
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(host, R.layout.item_spinner_dropdown,loadFieldOptions());

        fieldAdapter = adapter;
        fieldSpinner.setAdapter(adapter);
        // Starts at position 0, which submitMessage treats as no field chosen.
        fieldSpinner.setSelection(0);
        return adapter;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View layout = inflater.inflate(R.layout.frag_signup_other, parent, false);
        contactUsView = layout.findViewById(R.id.other_contact_us);
        contentContainer = layout.findViewById(R.id.other_content_container);
        fieldSpinner = (Spinner) layout.findViewById(R.id.spSignupOtherYourField);
        fieldHintText = (TextView) layout.findViewById(R.id.lblSignupOtherYourFieldHint);
        fieldErrorText = (TextView) layout.findViewById(R.id.lblSignupOtherYourFieldError);
        aboutText = (TextView) layout.findViewById(R.id.other_about_fenratix);
        sendButton = (ServerButton) layout.findViewById(R.id.other_send_button);
        sendButton.setOnClickListener(v -> submitMessage());

        bindInputFields(layout);
        attachTextWatchers();

        // Restores the collapsed, sent layout without animation when the view is recreated.
        if (messageSent) {
            showMessageSent(false);
        }
        setupTermsText(layout);
        fillFieldSpinner();
        // Colors the hint on touch and returns false so the spinner still handles the touch
        // itself.
        fieldSpinner.setOnTouchListener((v, event) -> {
            fieldHintText.setTextColor(ContextCompat.getColor(host, R.color.fenratix_color_secondary));
            fieldSpinner.performClick();
            return false;
        });
        fieldSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        return layout;
    }

    @Override
    public void onRightActionClick(ServerButton button) {

    }

    @Override
    public void onTitleClick() {

    }

    /**
     * Lets the host ask whether the form was already sent.
     */
    public boolean isMessageSent() {
        return messageSent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host is assigned only for FragmentActivity contexts.
        if (context instanceof FragmentActivity) {
            host = (FragmentActivity) context;
        }
    }

    @Override
    public void onLeftActionClick(ServerButton backButton) {
        // The left close button goes back.
        host.onBackPressed();
    }
}
