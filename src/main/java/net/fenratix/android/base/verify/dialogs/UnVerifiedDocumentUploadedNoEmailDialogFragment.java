/*
 * Builds the dialog shown after a supporting document has been uploaded for an account with no
 * email address. newInstance creates the fragment with an empty argument bundle. onCreateDialog
 * fills the shared dialog_unverified layout from string resources and the session's profession,
 * and offers a single button. Pressing that button posts VerifyAction.SHOW_ADD_EMAIL_DIALOG to the
 * EventBus instead of acting directly.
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

public class UnVerifiedDocumentUploadedNoEmailDialogFragment extends DialogFragment {
    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so callers
     * should use newInstance.
     */
    public UnVerifiedDocumentUploadedNoEmailDialogFragment() {
    }

    public static UnVerifiedDocumentUploadedNoEmailDialogFragment newInstance() {
        UnVerifiedDocumentUploadedNoEmailDialogFragment fragment = new UnVerifiedDocumentUploadedNoEmailDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog's button reports through here, passing the fixed id 7 unchanged to
     * EventBus.dispatch.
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
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        final TextView tvTitle2 = view.findViewById(R.id.tv_title2);
        final TextView tvExplanation = view.findViewById(R.id.tv_explanation);
        final TextView tvHint1 = view.findViewById(R.id.tv_hint1);
        final TextView tvHint2 = view.findViewById(R.id.tv_hint2);
        final TextView tvHint3 = view.findViewById(R.id.tv_hint3);

        // The shared layout's explanation line is not used by this dialog, so GONE removes it from
        // the layout flow.
        tvExplanation.setVisibility(View.GONE);
        tvTitle.setText(R.string.verify_supporting_document_uploaded_title);
        tvHint1.setText(R.string.verify_supporting_document_uploaded_hint_1);
        tvHint2.setText(R.string.verify_unverified_account_dialog_hint_2);

        String profession = UserSession.getInstance(getActivity().getApplication()).getProfession();
        String title2;
        // The default label is listed first and falls through, so every profession except
        // MEDICAL_STUDENT, unmatched values included, gets the workplace label; medical students
        // get the university label.
        switch (UserType.fromApiValue(profession)) {
            default:
            case HEALTHCARE_PROFESSIONAL:
            case DOCTOR:
            case NURSE:
            case DENTIST:
                title2 = getString(R.string.workplace);
                break;
            case MEDICAL_STUDENT:
                title2 = getString(R.string.university);
                break;
        }

        tvTitle2.setText(String.format(
                getString(R.string.verify_supporting_document_uploaded_no_email_title_2),
                title2));

        // Hyperlinks
        Spannable spannable = new SpannableString(
                getString(R.string.verify_supporting_document_uploaded_no_email_hint_3));
        // Linkify turns email addresses in the hint into clickable spans, and LinkMovementMethod
        // is what makes taps on them work; without it the links show but do nothing.
        Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(spannable);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());

        // create dialog
        builder.setView(view);
        builder.setPositiveButton(
                getResources().getString(R.string.verify_email_enter_an_email_address).toUpperCase(),
                (dialog, which) -> dispatchAction(VerifyAction.SHOW_ADD_EMAIL_DIALOG));

        return builder.create();
    }
}
