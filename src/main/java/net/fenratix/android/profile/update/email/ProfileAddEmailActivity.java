/*
 * Lets the user enter an email address and saves it through EmailSavePresenter. The user comes in
 * as JSON under PROFILE_JSON_KEY, written by createIntent. The server's updated user goes back the
 * same way as RESULT_OK data before the screen finishes. The Save button is enabled only while the
 * text matches Patterns.EMAIL_ADDRESS, and a click checks again before saving. The presenter is
 * created in onCreate and holds this view only between onResume and onPause.
 */
package net.fenratix.android.profile.update.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.User;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class ProfileAddEmailActivity extends FenraTixBaseActivity implements EmailAddView, TextWatcher {

    @BindView(R.id.tbProfileAddEmail)
    Toolbar tbProfileAddEmail;
    @BindView(R.id.pbProfileAddEmail)
    ProgressBar pbProfileAddEmail;
    @BindView(R.id.ilProfileAddEmail)
    FenratixTextInputLayout ilProfileAddEmail;
    @BindView(R.id.btnAddEmailSave)
    Button btnAddEmailSave;

    TextInputEditText emailInput;

    EmailSavePresenter presenter;
    User user;

    public static Intent createIntent(Activity activity, User user) {
        Intent emailIntent = new Intent(activity, ProfileAddEmailActivity.class);
        emailIntent.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, BaseRepository.getGson2().toJson(user));
        return emailIntent;
    }

    @Override
    public void showErrorMessage(String errorMessage){
        hideProgress();

        // The check is case-sensitive: "Invalid email" goes under the input field, while "Email
        // taken" or any other message is replaced by a generic error.
        if(errorMessage.contains("email")) showEmailError(errorMessage);
        else showError(getString(R.string.error_happened_try_again));
    }

    public void showEmailError(String errorMessage){
        ilProfileAddEmail.setError(errorMessage);
        pbProfileAddEmail.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        pbProfileAddEmail.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        pbProfileAddEmail.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle bundleSaved) {
        super.onCreate(bundleSaved);
        setContentView(R.layout.activity_profile_add_email);
        ButterKnife.bind(this);
        setSupportActionBar(tbProfileAddEmail);

        tbProfileAddEmail.setNavigationOnClickListener(v -> onBackPressed());
        // The user is read from the intent, which is kept across recreation.
        if(getIntent() != null && getIntent().getStringExtra(ProfileUpdateActivity.PROFILE_JSON_KEY) != null) {
            String payload = getIntent().getStringExtra(ProfileUpdateActivity.PROFILE_JSON_KEY);
            user = BaseRepository.getGson2().fromJson(payload, User.class);
        }

        emailInput = ilProfileAddEmail.getWrappedEditText();
        emailInput.addTextChangedListener(this);

        btnAddEmailSave.setOnClickListener( view -> {
            // The click checks the pattern itself instead of relying on the button state, which
            // afterTextChanged only sets after an edit.
            if(!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
                emailInput.setError(getResources().getString(R.string.email_address_invalid));
                return;
            }
            presenter.saveEmail(emailInput.getText().toString());
        });

        // Created after the click listener is set; the lambda reads this field only when clicked,
        // and onResume attaches the view later.
        presenter = new EmailSavePresenter(getApplication(), user);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.attachView(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        btnAddEmailSave.setEnabled(android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches());
    }

    @Override
    public void onProfileSaved(User user) {
        Intent resultData = new Intent();
        // Written under the same key with the same Gson instance, so it can be read back like the
        // extra that createIntent writes.
        resultData.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, BaseRepository.getGson2().toJson(user));
        setResult(RESULT_OK, resultData);
        finish();
    }
}
