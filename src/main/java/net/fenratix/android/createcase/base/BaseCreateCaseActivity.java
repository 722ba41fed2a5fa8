/*
 * Shared logic for the case-writing screens: the presenter owns the Case, and the title and
 * description watchers, the tag picker and submit all read or write that one object. onCreate
 * first restores a case saved by onSaveInstanceState, then inflates the layout, wires the tag
 * picker and submit, lets initCaseFields attach the watchers and calls onCaseRefresh to draw the
 * tags and rebuild the menu. Views come from the subclass through findCachedView, which can return
 * null, so the helpers check before using them. Submitting hands the case to CaseUploadReceiver
 * instead of uploading here.
 */
package net.fenratix.android.createcase.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.cases.CaseFactory;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.CaseUploadReceiver;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.media.MediaActivity;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.signup.SignupPreferences;
import net.fenratix.android.signup.SignupSpecialties;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.views.input.FenraTixEditText;

/**
 * Base of the create-case screens: the title and description fields, the tags and the verification
 * note, around a {@link CreateCasePresenter} that holds the case. The subclass sets the presenter
 * before onCreate.
 */
public abstract class BaseCreateCaseActivity extends FenraTixBaseActivity {

    /**
     * Must be set through setPresenter before onCreate runs, since onCreate and the watchers use
     * it with no null check.
     */
    private CreateCasePresenter presenter;

    /**
     * The request code the screen was started with, or -1; it decides where a saved case goes.
     */
    private int requestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored case replaces the presenter's before initCaseFields and onCaseRefresh run,
        // so both see it.
        if (savedInstanceState != null) {
            Case savedCase = savedInstanceState.getParcelable("net.fenratix.android.cases.CASE");
            if (savedCase != null) {
                presenter.setCase(savedCase);
            }
        }
        setContentView(R.layout.activity_create_case);
        setupToolbar((Toolbar) findCachedView(R.id.tbCreateCase));
        // The tag picker answers with request code 7 and the chosen specialties as JSON.
        findCachedView(R.id.cpnCreateCaseTags).setOnClickListener(v -> startActivityForResult(
                SpecialtiesActivity.createIntent(this,
                        BaseRepository.getGson2().toJson(SignupPreferences.getSpecialtyChoices(this, presenter.getCase().getCategory(), true)),
                        SpecialtiesActivity.AnalyticsContext.EDIT_CASE), 7));
        // The case is read at click time, so a case swapped in later through setCase is the one
        // submitted.
        findCachedView(R.id.btnCreateCaseSubmit).setOnClickListener(v -> submitCase(presenter.getCase()));
        initCaseFields();
        onCaseRefresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen keeps what was already written into the case; onCreate reads
        // it back under the same key.
        outState.putParcelable("net.fenratix.android.cases.CASE", presenter.getCase());
    }

    /**
     * The view with this id in the screen's layout, or null when the layout has none.
     */
    public abstract View findCachedView(int id);

    /**
     * Shows the case's tags (its specialties).
     */
    public abstract void updateTagsView();

    public CreateCasePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(CreateCasePresenter presenter) {
        this.presenter = presenter;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public FenraTixEditText getTitleEditText() {
        return (FenraTixEditText) findCachedView(R.id.etCreateCaseTitle);
    }

    public FenraTixEditText getDescriptionEditText() {
        return (FenraTixEditText) findCachedView(R.id.etCreateCaseDescription);
    }

    /**
     * The description typed goes straight into the case; the subclass fills the fields.
     */
    public void initCaseFields() {
        FenraTixEditText description = getDescriptionEditText();
        if (description != null) {
            description.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit overwrites the description with the field's exact text,
                    // untrimmed.
                    presenter.getCase().setDescription(s.toString());
                }
            });
        }
    }

    /**
     * Shows the presenter's case again.
     */
    public void onCaseRefresh() {
        updateTagsView();
        // invalidateOptionsMenu makes the system prepare the menu again, so the menu follows the
        // refreshed case.
        invalidateOptionsMenu();
    }

    /**
     * Lists the names of the case's specialties under the tags heading.
     */
    public void showTags() {
        TextView tags = (TextView) findCachedView(R.id.lblCreateCaseTags);
        if (tags != null) {
            // The category's specialties are resolved and formatted as HTML, then parsed in legacy
            // mode so the markup shows as styled text.
            StringBuilder html = SignupSpecialties.format(SignupSpecialties.resolve(presenter.getCase().getCategory(), false));
            tags.setText(HtmlCompat.fromHtml(html.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            tags.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unverified or unconfirmed user sees a note that the case is published once the account
     * is verified.
     */
    public void showVerificationStatus(NetworkMember.VerificationStatus verificationStatus) {
        TextView note = (TextView) findCachedView(R.id.lblCreateCaseVerification);
        if (note == null) {
            return;
        }
        // Only VERIFIED hides the note; UNCONFIRMED gets its own text, and any other status, null
        // included, gets the unverified text.
        if (verificationStatus == NetworkMember.VerificationStatus.VERIFIED) {
            note.setVisibility(View.GONE);
        } else {
            note.setText(verificationStatus == NetworkMember.VerificationStatus.UNCONFIRMED
                    ? R.string.create_case_verification_unconfirmed
                    : R.string.create_case_verification_unverified);
            note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the case on the device and starts its upload; the screen hears about it through
     * CaseUploadReceiver.
     */
    public void submitCase(Case aCase) {
        // The uploading user's id goes onto the case before it is scheduled.
        aCase.loadUploadingUserId(this);
        CaseUploadReceiver.scheduleUpload(getApplication(), aCase, 0);
        CaseUploadReceiver.uploadImmediately(aCase);
    }

    public void openCase(Case aCase) {
        startActivity(CaseDetailsActivity.Companion.createIntent(aCase, this));
    }

    /**
     * A case that is not on the server yet.
     */
    public boolean isNewCase() {
        return CaseFactory.isNewCase(presenter.getCase());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_images) {
            startActivityForResult(MediaActivity.createLoadIntent(this, presenter.getCase(), 0), 9);
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            // The screen finishes only when the server's reply arrives; an error leaves it open
            // and shows the error's message.
            CaseRepository.deleteCase(CaseRepository.getRemoteId(presenter.getCase()))
                    .subscribe(reply -> finish(), error -> showErrorMessage(error.getMessage()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the typed title into the presenter's case.
     */
    public class TitleTextWatcher implements TextWatcher {

        /**
         * The field whose text is copied into the case.
         */
        private final FenraTixEditText titleEditText;

        public TitleTextWatcher(FenraTixEditText titleEditText) {
            this.titleEditText = titleEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field's own text, and falls back to the changed Editable only when getText
            // returns null.
            presenter.getCase().setTitle(titleEditText.getText() != null ? titleEditText.getText().toString() : s.toString());
        }
    }
}
