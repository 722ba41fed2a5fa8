/*
 * Builds the dialog for an approved supporting document, reusing the dialog_unverified layout. It
 * hides the second title and the first two hints, and puts the email stored in UserSession into
 * the explanation. Its resend and update buttons post VerifyActions through EventBus.send with the
 * value 7, while the dismiss button only closes the dialog.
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

public class UnVerifiedDocumentApprovedDialogFragment extends DialogFragment {

    /**
     * Public no-argument constructor, so the framework can re-create the fragment.
     */
    public UnVerifiedDocumentApprovedDialogFragment() {
    }

    public static UnVerifiedDocumentApprovedDialogFragment newInstance() {
        return new UnVerifiedDocumentApprovedDialogFragment();
    }

    /**
     * Posts the action with the value 7, the same value the other verification dialogs use.
     */
    private void dispatchAction(@NonNull VerifyAction action) {
        EventBus.send(7, action);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_unverified, null);
        TextView tvTitle1 = dialogView.findViewById(R.id.tv_title);
        TextView tvTitle2 = dialogView.findViewById(R.id.tv_title2);
        TextView tvExplanation = dialogView.findViewById(R.id.tv_explanation);
        TextView tvHint1 = dialogView.findViewById(R.id.tv_hint1);
        TextView tvHint2 = dialogView.findViewById(R.id.tv_hint2);
        TextView tvHint3 = dialogView.findViewById(R.id.tv_hint3);

        // GONE removes these views from the layout so they take no space, leaving the title, the
        // explanation and hint 3 as the visible text.
        tvHint1.setVisibility(View.GONE);
        tvHint2.setVisibility(View.GONE);
        tvTitle2.setVisibility(View.GONE);

        tvTitle1.setText(R.string.verify_document_approved_title);
        // The approved explanation format takes one argument, the email currently stored in
        // UserSession.
        tvExplanation.setText(
                String.format(
                        getResources().getString(R.string.verify_document_approved_explanation),
                        UserSession.from(getActivity().getApplication()).getEmail()
                )
        );

        // Add the hyperlinks to the notices & send to the end-user
        SpannableString hyperlinkedRejectCopy = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        // Links the email addresses in the text, and the movement method below lets taps on those
        // links be handled.
        Linkify.addLinks(hyperlinkedRejectCopy, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(hyperlinkedRejectCopy);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());

        alertDialogBuilder.setView(dialogView);
        // Sets three buttons. The positive one posts RESEND_PRO_EMAIL and the neutral one posts
        // SHOW_UPDATE_EMAIL_DIALOG. The negative one has an empty listener and relies on
        // AlertDialog closing the dialog after any button click.
        alertDialogBuilder
                .setPositiveButton(
                        getResources().getString(R.string.verify_dialog_btn_resend).toUpperCase(),
                        (dialog, which) -> {
                            dispatchAction(VerifyAction.RESEND_PRO_EMAIL);
                        }
                )
                .setNegativeButton(
                        getResources().getString(R.string.verify_dialog_btn_dismiss).toUpperCase(),
                        (dialog, which) -> {
                        }
                )
                .setNeutralButton(
                        getResources().getString(R.string.verify_dialog_btn_update).toUpperCase(),
                        (dialog, which) -> {
                            dispatchAction(VerifyAction.SHOW_UPDATE_EMAIL_DIALOG);
                        }
                );

        return alertDialogBuilder.create();
    }
}
