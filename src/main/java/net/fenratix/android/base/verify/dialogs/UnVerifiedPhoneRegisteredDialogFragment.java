/*
 * Builds the verification dialog for an unverified account that offers either uploading a
 * supporting document or adding an email address. onCreateDialog picks the second title,
 * explanation and first hint from the profession and sub-profession in UserSession, then fills the
 * shared dialog_unverified layout. Each of its two buttons posts a VerifyAction to the EventBus,
 * and whatever listens there handles the next step.
 */
package net.fenratix.android.base.verify.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import events.EventBus;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.feed.promo.BasePresenter.VerifyAction;

import net.fenratix.android.R;
import net.fenratix.android.api.UserSession;
import net.fenratix.android.signup.UserType;

public class UnVerifiedPhoneRegisteredDialogFragment extends DialogFragment {

    public UnVerifiedPhoneRegisteredDialogFragment() {
    }

    /**
     * The argument bundle is empty; everything the dialog shows is read from UserSession when it
     * is built.
     */
    public static UnVerifiedPhoneRegisteredDialogFragment newInstance() {
        UnVerifiedPhoneRegisteredDialogFragment fragment = new UnVerifiedPhoneRegisteredDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Both buttons report through here with the fixed id 7 passed to EventBus.dispatch.
     */
    private void dispatchAction(VerifyAction a){
        EventBus.dispatch(7, a);
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_unverified, null);

        // init dialog view elements
        final TextView tvTitle2 = view.findViewById(R.id.tv_title2);
        final TextView tvExplanation = view.findViewById(R.id.tv_explanation);
        final TextView tvHint1 = view.findViewById(R.id.tv_hint1);
        final TextView tvHint2 = view.findViewById(R.id.tv_hint2);
        final TextView tvHint3 = view.findViewById(R.id.tv_hint3);

        String title;
        String explanationThirdElement;
        String hint1;
        String title2;
        String profession = UserSession.getInstance(getActivity().getApplication()).getProfession();
        // The default label falls through to the healthcare-professional case, so unmatched
        // professions get that wording; only MEDICAL_STUDENT gets the student second title.
        switch (UserType.fromApiValue(profession)) {
            default:
            case HEALTHCARE_PROFESSIONAL:
            case DOCTOR:
            case NURSE:
                title = getString(R.string.verify_identity_professional);
                explanationThirdElement = getString(R.string.verify_practice_hcp);
                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
                break;
            case DENTIST:
                title = getString(R.string.verify_identity_professional);
                explanationThirdElement = getString(R.string.verify_practice_dentist);
                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_dentist);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
                break;
            case MEDICAL_STUDENT:
                title = getString(R.string.student);
                // Calling equals on the literal means a null sub-profession falls to the general
                // student text instead of throwing; only an exact "Dental student" picks the
                // dental wording.
                if ("Dental student".equals(UserSession.getInstance(getActivity().getApplicationContext()).getSubProfession())) {
                    explanationThirdElement = getString(R.string.verify_practice_student_dentist);
                } else {
                    explanationThirdElement = getString(R.string.verify_practice_student);
                }
                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_student);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2_student);
                break;
        }

        tvTitle2.setText(title2);
        // The explanation format takes the title then the practice text, e.g. a NURSE gets
        // verify_identity_professional followed by verify_practice_hcp.
        tvExplanation.setText(String.format(getString(R.string.verify_unverified_account_dialog_explanation), title, explanationThirdElement));
        tvHint1.setText(hint1);
        tvHint2.setText(R.string.verify_unverified_account_dialog_hint_2);

        // Hyperlink
        Spannable spannable = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        // Email addresses in the hint become clickable spans, and the LinkMovementMethod set after
        // it is needed for taps on them to respond.
        Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(spannable);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view);
        // The buttons hold no other logic: the positive one posts SHOW_UPLOAD_SUPPORTING_DOCUMENT,
        // the negative one posts SHOW_ADD_EMAIL_DIALOG, and a press on either also closes the
        // dialog.
        builder.setPositiveButton(
                getResources().getString(R.string.verify_dialog_btn_upload_supporting_document).toUpperCase(),
                (dialog, which) -> dispatchAction(VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT));
        builder.setNegativeButton(
                getResources().getString(R.string.verify_dialog_btn_add_an_email).toUpperCase(),
                (dialog, which) -> dispatchAction(VerifyAction.SHOW_ADD_EMAIL_DIALOG));
        return builder.create();
    }
}
