/*
 * Builds the dialog shown after a supporting document is uploaded, in one of two forms chosen by
 * the emailConfirmed flag given to newInstance. With a confirmed email, it shows the confirmed
 * copy and a single dismiss button. Otherwise it formats the stored email into hint 2 and offers
 * resend and update-email buttons. Those buttons post VerifyActions through EventBus.send with the
 * value 7.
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

public class UnVerifiedDocumentUploadedDialogFragment extends DialogFragment {
    /**
     * Set from the arguments in onCreateDialog and used there to choose the copy and the buttons.
     */
    private boolean isEmailConfirmed;

    /**
     * Public no-argument constructor, so the framework can re-create the fragment.
     */
    public UnVerifiedDocumentUploadedDialogFragment() { }

    /**
     * Stores the flag in the arguments Bundle, so it survives the fragment being re-created; a
     * constructor parameter would not.
     */
    public static UnVerifiedDocumentUploadedDialogFragment newInstance(boolean emailConfirmed) {
        UnVerifiedDocumentUploadedDialogFragment f = new UnVerifiedDocumentUploadedDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("emailConfirmed", emailConfirmed);
        f.setArguments(args);
        return f;
    }

    private void dispatchAction(@NonNull VerifyAction action) {
        EventBus.send(7, action);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        // Reads the flag set by newInstance; Bundle.getBoolean returns false for a missing key,
        // which selects the unconfirmed form.
        isEmailConfirmed = getArguments().getBoolean("emailConfirmed");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Starts at 0 because only the unconfirmed branch assigns a negative label, and only that
        // branch uses it.
        int dialogTextNegative = 0;
        int dialogTextPositiveMain;

        View dialogView = inflater.inflate(R.layout.dialog_unverified, null);
        TextView tvTitle1 = dialogView.findViewById(R.id.tv_title);
        TextView tvTitle2 = dialogView.findViewById(R.id.tv_title2);
        TextView tvExplanation = dialogView.findViewById(R.id.tv_explanation);
        TextView tvHint1 = dialogView.findViewById(R.id.tv_hint1);
        TextView tvHint2 = dialogView.findViewById(R.id.tv_hint2);
        TextView tvHint3 = dialogView.findViewById(R.id.tv_hint3);

        // Both forms hide the explanation, so the titles and hints carry all the text.
        tvExplanation.setVisibility(View.GONE);

        if (isEmailConfirmed) {
            tvTitle1.setText(R.string.verify_supporting_document_uploaded_email_confirmed_title);
            tvHint1.setText(R.string.verify_supporting_document_uploaded_email_confirmed_hint_1);
            // The confirmed form hides the second title; the unconfirmed form fills it in and
            // formats the stored email into hint 2.
            tvTitle2.setVisibility(View.GONE);
            tvHint2.setText(getString(R.string.verify_supporting_document_uploaded_email_confirmed_hint_2));

            dialogTextPositiveMain = R.string.verify_dialog_btn_dismiss;
        } else {
            tvTitle1.setText(R.string.verify_supporting_document_uploaded_title);
            tvHint1.setText(R.string.verify_supporting_document_uploaded_hint_1);
            tvTitle2.setText(R.string.verify_supporting_document_uploaded_title_2);
            String userEmail = UserSession.from(getActivity().getApplicationContext()).getEmail();
            tvHint2.setText(
                    String.format(
                            getString(R.string.verify_supporting_document_uploaded_hint_2),
                            userEmail
                    )
            );

            dialogTextPositiveMain = R.string.verify_dialog_btn_resend_confirmation_email;
            dialogTextNegative = R.string.verify_dialog_btn_update_email;
        }

        // Add the hyperlinks to the notices & send to the end-user
        SpannableString hyperlinkedRejectCopy = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        Linkify.addLinks(hyperlinkedRejectCopy, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(hyperlinkedRejectCopy);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());

        alertDialogBuilder.setView(dialogView);
        // The confirmed form gets one dismiss button, whose empty listener relies on AlertDialog
        // closing after a click. The other form gets the resend and update-email buttons.
        if (isEmailConfirmed) {
            alertDialogBuilder.setPositiveButton(
                    getResources().getString(dialogTextPositiveMain).toUpperCase(),
                    (dialog, which) -> { }
            );
        } else {
            alertDialogBuilder
                    .setPositiveButton(
                            getResources().getString(dialogTextPositiveMain).toUpperCase(),
                            (dialog, which) -> {
                                // Posts RESEND_PRO_EMAIL; the label on this button is the resend
                                // confirmation email string.
                                dispatchAction(VerifyAction.RESEND_PRO_EMAIL);
                            }
                    )
                    .setNegativeButton(
                            getResources().getString(dialogTextNegative).toUpperCase(),
                            (dialog, which) -> {
                                // Posts SHOW_UPDATE_EMAIL_DIALOG, the same action the other
                                // dialogs' update buttons send.
                                dispatchAction(VerifyAction.SHOW_UPDATE_EMAIL_DIALOG);
                            }
                    );
        }

        return alertDialogBuilder.create();
    }
}
