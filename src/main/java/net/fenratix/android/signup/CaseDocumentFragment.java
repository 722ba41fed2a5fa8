/*
 * Reuses the profile-photo review screen to review a case document. A static factory stores the
 * case file and the add/edit mode on a new fragment, and two overrides adjust the action bar and
 * content view after the parent has built them. When the case file is a MutableCaseFile, its file
 * becomes the photo under review.
 */
package net.fenratix.android.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class CaseDocumentFragment extends ProfilePhotoReviewFragment {

    /**
     * Fields are assigned directly on the new instance. photoFile keeps the parent's default
     * unless caseFile is a MutableCaseFile, and a null caseFile also fails that instanceof test.
     */
    public static CaseDocumentFragment newInstance(CaseFile caseFile, boolean addMode) {
        CaseDocumentFragment fragment = new CaseDocumentFragment();
        fragment.caseFile = caseFile;
        fragment.addMode = addMode;

        if (caseFile instanceof MutableCaseFile) {
            fragment.photoFile = ((MutableCaseFile) caseFile).getFile();
        }

        return fragment;
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        // Add mode gets the supporting-document review title; edit mode gets the edit-photo title.
        config.titleText = getString(addMode ? R.string.verify_supporting_document_review_title : R.string.signup_edit_your_photo);
        config.rightButtonText = "{md-delete}";
        return config;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout first so the save button exists; only then is its label
        // changed to send.
        View view = super.createContentView(inflater, container, savedInstanceState);
        ((ServerButton) view.findViewById(R.id.save_button)).setText(R.string.send);
        return view;
    }
}
