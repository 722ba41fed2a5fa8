/*
 * Builds the dialog for an unverified email address, in one of two forms chosen by the trusted
 * flag. newInstance stores the flag in the argument bundle and onCreateDialog reads it back, so
 * the same form is rebuilt if the fragment is recreated. The flag decides which texts show, the
 * labels of the three buttons, and whether the negative button does anything. Each button action
 * is posted as a VerifyAction to the EventBus. onCreateDialog tags the content views for the FS
 * library, and onStart tags the buttons once they exist.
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import events.EventBus;

import com.fullstory.FS;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;

import app.feed.promo.BasePresenter.VerifyAction;

import net.fenratix.android.R;
import net.fenratix.android.api.UserSession;
import net.fenratix.android.signup.UserType;

public class UnVerifiedEmailDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog and read later by the negative-button listener, so it holds its
     * value before any click.
     */
    boolean trusted;

    public UnVerifiedEmailDialogFragment() {
    }

    public static UnVerifiedEmailDialogFragment newInstance(boolean trusted) {
        UnVerifiedEmailDialogFragment fragment = new UnVerifiedEmailDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("trusted", trusted);
        fragment.setArguments(args);
        return fragment;
    }

    private void dispatchAction(VerifyAction a){
        EventBus.dispatch(7, a);
    }

    @SuppressLint("WrongConstant")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments to have been set, as newInstance does; a bundle without the "trusted"
        // key reads as false, which selects the untrusted form.
        trusted = getArguments().getBoolean("trusted");
        int positiveBtnText;
        int negativeBtnText;
        int neutralBtnText;
        String title2;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_unverified, null);

        // init dialog view elements
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        final TextView tvTitle2 = view.findViewById(R.id.tv_title2);
        final TextView tvExplanation = view.findViewById(R.id.tv_explanation);
        final TextView tvHint1 = view.findViewById(R.id.tv_hint1);
        final TextView tvHint2 = view.findViewById(R.id.tv_hint2);
        final TextView tvHint3 = view.findViewById(R.id.tv_hint3);

        // This dialog never shows the first hint line.
        tvHint1.setVisibility(View.GONE);
        tvHint2.setText(String.format(getString(R.string.verify_unverified_email_dialog_explanation_confirm_email), UserSession.getInstance(getActivity().getApplication()).getEmail()));

        // Hyperlink
        Spannable spannable = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(spannable);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());


        builder.setView(view);
        // Trusted users see the verify-account explanation and the resend, dismiss and update
        // labels, with the second title and hint hidden; otherwise the explanation asks to confirm
        // the email, and the second title and hint depend on the profession.
        if (trusted) {
            tvExplanation.setText(String.format(getString(R.string.verify_unverified_email_dialog_explanation_verify_account), UserSession.getInstance(getActivity().getApplicationContext()).getEmail()));
            tvTitle2.setVisibility(View.GONE);
            tvHint2.setVisibility(View.GONE);
            positiveBtnText = R.string.verify_dialog_btn_resend;
            negativeBtnText = R.string.verify_dialog_btn_dismiss;
            neutralBtnText = R.string.verify_dialog_btn_update;
        } else {
            tvExplanation.setText(String.format(getString(R.string.verify_unverified_email_dialog_explanation_confirm_email), UserSession.getInstance(getActivity().getApplicationContext()).getEmail()));

            String title;
            String explanationThirdElement;
            String hint1;
            String profession = UserSession.getInstance(getActivity().getApplicationContext()).getProfession();
            // The default label falls through to the healthcare-professional texts, so unlisted
            // professions get that wording; dentists and medical students get their own.
            switch (UserType.fromApiValue(profession)) {
                default:
                case HEALTHCARE_PROFESSIONAL:
                case DOCTOR:
                case NURSE:
                    title = getString(R.string.verify_identity_professional);
                    explanationThirdElement = getString(R.string.verify_practice_hcp);
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                    break;
                case DENTIST:
                    title = getString(R.string.verify_identity_professional);
                    explanationThirdElement = getString(R.string.verify_practice_dentist);
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_dentist);
                    break;
                case MEDICAL_STUDENT:
                    title = getString(R.string.student);
                    String subProfession = UserSession.getInstance(getActivity().getApplication()).getSubProfession();
                    // Only a sub-profession exactly equal to "Dental student" picks the
                    // dental-student wording; a null or any other value gets the general student
                    // text.
                    if (subProfession != null && UserSession.getInstance(getActivity().getApplicationContext()).getSubProfession().equals("Dental student")) {
                        explanationThirdElement = getString(R.string.verify_practice_student_dentist);
                    } else {
                        explanationThirdElement = getString(R.string.verify_practice_student);
                    }
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_student);
                    break;
            }
            // The format takes two arguments in order, e.g. for a DENTIST the
            // verify_identity_professional text and then the verify_practice_dentist text.
            title2 = String.format(getString(R.string.verify_unverified_email_title_2), title, explanationThirdElement);

            tvTitle2.setText(title2);
            tvHint2.setText(hint1);
            positiveBtnText = R.string.verify_dialog_btn_resend_confirmation_email;
            negativeBtnText = R.string.verify_dialog_btn_upload_supporting_document;
            neutralBtnText = R.string.verify_dialog_btn_update_email;
        }

        // The positive action is RESEND_PRO_EMAIL in both forms; only its label differs.
        builder.setPositiveButton(getResources().getString(positiveBtnText).toUpperCase(),
                (dialog, which) -> dispatchAction(VerifyAction.RESEND_PRO_EMAIL));

        // In the trusted form this button is labelled dismiss and posts nothing, so a press only
        // closes the dialog; in the untrusted form it asks for a supporting-document upload.
        builder.setNegativeButton(getResources().getString(negativeBtnText).toUpperCase(),
                (dialog, which) -> {
                    if (!trusted) {
                        dispatchAction(VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT);
                    }
                });

        builder.setNeutralButton(getResources().getString(neutralBtnText).toUpperCase(),
                ((dialog, which) -> dispatchAction(VerifyAction.SHOW_UPDATE_EMAIL_DIALOG)));

        // The whole content view is tagged fs-unmask, while the explanation, which holds the
        // user's email in both forms, is tagged fs-mask.
        FS.addClass(view, "fs-unmask");
        FS.addClass(tvExplanation, "fs-mask");

        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();

        // AlertDialog creates its buttons only when shown, which happens in super.onStart, so the
        // tags must be added after that call rather than in onCreateDialog. The cast holds because
        // MaterialAlertDialogBuilder produces an androidx AlertDialog.
        FS.addClass(
                Objects.requireNonNull(((AlertDialog) getDialog()))
                        .getButton(AlertDialog.BUTTON_POSITIVE),
                "fs-unmask");

        FS.addClass(
                Objects.requireNonNull(((AlertDialog) getDialog()))
                        .getButton(AlertDialog.BUTTON_NEGATIVE),
                "fs-unmask");

        FS.addClass(
                Objects.requireNonNull(((AlertDialog) getDialog()))
                        .getButton(AlertDialog.BUTTON_NEUTRAL),
                "fs-unmask");
    }
}
