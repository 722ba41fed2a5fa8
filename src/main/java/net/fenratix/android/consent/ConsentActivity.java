/*
 * Runs the consent flow as a chain of fragments driven by callbacks from them. The case arrives in
 * the intent extra and is held in caseItem; onConsentStatusSelected either moves to the
 * representative form or finishes, onRepresentativeEntered wraps the representative in a Consent
 * and opens the disclosure, and the signing screen's answer arrives in onActivityResult. Every
 * path ends in finishWithStatus, which writes the status onto the case before returning it.
 */
package net.fenratix.android.consent;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import net.fenratix.android.cases.models.Case;
import net.fenratix.android.global.FenraTixBaseActivity;

/**
 * Hosts the consent flow for one case: the consent type picker, then for consent given in the app
 * the representative's details, the disclosure letter and the signature. The chosen status goes
 * back to the caller under "consentStatus", with the updated case.
 */
public class ConsentActivity extends FenraTixBaseActivity {

    private Case caseItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        caseItem = getIntent().getParcelableExtra("net.fenratix.android.cases.CASE");
        // Only on a fresh start; after recreation the fragments are restored by the system, so the
        // picker is not added a second time.
        if (savedInstanceState == null) {
            setRootFragment(new ConsentChooseTypeFragment());
        }
    }

    /**
     * The case the consent is for; null when the caller passed none.
     */
    public Case getCase() {
        return caseItem;
    }

    /**
     * The fragment's toolbar becomes the action bar, so their options menus show in it; the title
     * set in the layout is kept.
     */
    public void setupToolbar(Toolbar toolbar) {
        // The title is read first because setSupportActionBar can put the activity's own title on
        // the toolbar.
        CharSequence title = toolbar.getTitle();
        setSupportActionBar(toolbar);
        setTitle(title);
    }

    /**
     * Same as setupToolbar; both spellings lead to the same setup.
     */
    public void setUpToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    /**
     * Consent given in the app needs the representative's details before the disclosure; every
     * other status ends the flow at once.
     */
    public void onConsentStatusSelected(ConsentStatus consentStatus) {
        if (consentStatus == ConsentStatus.CONSENT_ON_FENRATIX) {
            showFragment(ConsentRepDetailsFragment.newInstance());
        } else {
            finishWithStatus(consentStatus);
        }
    }

    public void onRepresentativeDetailsEntered(Representative representative) {
        onRepresentativeEntered(representative);
    }

    public void onRepresentativeEntered(Representative representative) {
        // A new Consent is built on every entry, so going back and entering the details again
        // gives a fresh one.
        Consent consent = new Consent(new Consent.Patient(""), representative);
        showFragment(ConsentDisclosureFragment.newInstance(consent));
    }

    /**
     * Stores the status on the case and returns both to the caller. NO_IMAGE marks the post as text
     * only.
     */
    public void finishWithStatus(ConsentStatus consentStatus) {
        Intent result = new Intent();
        // Without a case only the status and the text-only flag go back; the caller gets no case
        // extra.
        if (caseItem != null) {
            caseItem.setConsentStatus(consentStatus);
            result.putExtra("net.fenratix.android.cases.CASE", caseItem);
        }
        result.putExtra("consentStatus", consentStatus);
        // True only for NO_IMAGE; e.g. NOT_NEEDED returns false.
        result.putExtra("isTextOnly", consentStatus == ConsentStatus.NO_IMAGE);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the signing screen; it uploads the signed consent and returns the saved
        // case.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // data can be null even with RESULT_OK; a missing case keeps the one passed in, and
            // the status is OBTAINED either way.
            Case signedCase = data != null ? data.getParcelableExtra("net.fenratix.android.cases.CASE") : null;
            if (signedCase != null) {
                caseItem = signedCase;
            }
            finishWithStatus(ConsentStatus.OBTAINED);
        }
    }
}
