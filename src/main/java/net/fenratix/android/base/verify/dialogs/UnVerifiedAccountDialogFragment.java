/*
 * Builds the dialog for an account that isn't verified yet. It inflates the shared
 * dialog_unverified layout and fills its titles, explanation and hints with copy chosen from the
 * profession stored in UserSession. It offers two builder buttons, and each one only posts a
 * VerifyAction through EventBus.send with the value 7, as every dialog here does, so the listener
 * decides what to show next. The fragment keeps no state, and all copy is read from UserSession
 * when onCreateDialog runs.
 */
package net.fenratix.android.base.verify.dialogs;

import android.app.Dialog;
import android.os.Bundle;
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

/**
 * Account isn't verified message dialog
 */
public class UnVerifiedAccountDialogFragment extends DialogFragment {

    /**
     * Public no-argument constructor, so the framework can re-create the fragment after a
     * configuration change or process restart.
     */
    public UnVerifiedAccountDialogFragment() {
    }

    /**
     * Takes no arguments, so nothing goes into a Bundle; all copy is read from UserSession when
     * the dialog is built.
     */
    public static UnVerifiedAccountDialogFragment newInstance() {
        return new UnVerifiedAccountDialogFragment();
    }

    /**
     * Posts the chosen action with the same value 7 that the other verification dialogs use; the
     * dialog itself only reports the click.
     */
    private void dispatchAction(@NonNull VerifyAction action) {
        EventBus.send(7, action);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title1;
        String title2;
        String verifyIdentityType;
        String verifyPracticeType;
        String hint1Or2;

        String occupationType = UserSession.from(getActivity().getApplication()).getProfessionName();

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The root is null because the view is handed to the builder through setView, which
        // attaches it to the dialog's own container.
        View dialogView = inflater.inflate(R.layout.dialog_unverified, null);
        TextView tvTitle1 = dialogView.findViewById(R.id.tv_title);
        TextView tvTitle2 = dialogView.findViewById(R.id.tv_title2);
        TextView tvExplanation = dialogView.findViewById(R.id.tv_explanation);
        TextView tvHint1 = dialogView.findViewById(R.id.tv_hint1);
        TextView tvHint2 = dialogView.findViewById(R.id.tv_hint2);
        TextView tvHint3 = dialogView.findViewById(R.id.tv_hint3);

        tvTitle1.setText(R.string.verify_unverified_account_dialog_title);

        // Picks four pieces of copy from the profession. Doctors, nurses, healthcare professionals
        // and any unmatched type share the HCP wording. Dentists get the dentist practice and hint
        // text. Medical students get the student titles.
        switch (UserType.fromApiValue(occupationType)) {
            case DOCTOR:
            case HEALTHCARE_PROFESSIONAL:
            case NURSE: {
                title1 = getString(R.string.verify_identity_professional);
                verifyIdentityType = getString(R.string.verify_practice_hcp);
                hint1Or2 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
                break;
            }
            case DENTIST: {
                title1 = getString(R.string.verify_identity_professional);
                verifyIdentityType = getString(R.string.verify_practice_dentist);
                hint1Or2 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_dentist);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);

                break;
            }
            case MEDICAL_STUDENT: {
                title1 = getString(R.string.student);
                String specialty = UserSession.from(getActivity().getApplicationContext()).getSpecialty();
                // Only a specialty exactly equal to "Dental student" selects the dental student
                // wording; a null or any other specialty keeps the general student wording.
                verifyIdentityType = (specialty != null && specialty.equals("Dental student")) ? getString(R.string.verify_practice_student_dentist) : getString(R.string.verify_practice_student);
                hint1Or2 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_student);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2_student);
                break;
            }
            default: {
                title1 = getString(R.string.verify_identity_professional);
                verifyIdentityType = getString(R.string.verify_practice_hcp);
                hint1Or2 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
                break;
            }
        }

        tvTitle2.setText(title2);
        // The explanation format receives title1 and then verifyIdentityType, so for a dentist it
        // gets the professional identity string followed by the dentist practice string.
        tvExplanation.setText(String.format(getString(R.string.verify_unverified_account_dialog_explanation), title1, verifyIdentityType));
        tvHint1.setText(hint1Or2);
        tvHint2.setText(R.string.verify_unverified_account_dialog_hint_2);

        // Add the hyperlinks to the notices & send to the end-user
        SpannableString hyperlinkedRejectCopy = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        // Turns email addresses in the hint into mailto links; the LinkMovementMethod set below is
        // what makes those links respond to taps.
        Linkify.addLinks(hyperlinkedRejectCopy, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(hyperlinkedRejectCopy);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder
                .setPositiveButton(
                        getResources().getString(R.string.verify_dialog_btn_upload_supporting_document).toUpperCase(),
                        (dialog, which) -> {
                            // AlertDialog closes the dialog after a builder button's listener
                            // runs, so the listener only needs to report the choice.
                            dispatchAction(VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT);
                        }
                )
                .setNegativeButton(
                        getResources().getString(R.string.verify_dialog_btn_update_email).toUpperCase(),
                        (dialog, which) -> {
                            dispatchAction(VerifyAction.SHOW_UPDATE_EMAIL_DIALOG);
                        }
                );

        return alertDialogBuilder.create();
    }
}
