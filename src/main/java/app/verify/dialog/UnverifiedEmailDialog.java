/*
 * Builds the unverified-email dialog in one of two modes chosen by the boolean passed to
 * newInstance. When trusted is true it shows only the account-verification text and offers resend,
 * dismiss and update; otherwise it adds a kind-specific title and hint and offers resend
 * confirmation, document upload and email update. Buttons post BasePresenter.VerifyAction values
 * on the event bus, and user details are read from UserRepository's cached user each time they are
 * needed.
 */
package app.verify.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;

import events.EventBus;

import net.fenratix.android.R;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.signup.UserType;

import app.feed.promo.BasePresenter;

public class UnverifiedEmailDialog extends DialogFragment {
    /**
     * Copied from the arguments in onCreateDialog and read later by the negative button's
     * listener.
     */
    boolean trusted;

    public static UnverifiedEmailDialog newInstance(boolean trusted) {
        UnverifiedEmailDialog fragment = new UnverifiedEmailDialog();
        Bundle args = new Bundle();
        // Kept in the fragment arguments, which the framework restores with the fragment, so the
        // mode survives re-creation.
        args.putBoolean("trusted", trusted);
        fragment.setArguments(args);
        return fragment;
    }

    private void sendEvent(BasePresenter.VerifyAction action) {
        EventBus.send(7, action);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        trusted = getArguments().getBoolean("trusted");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_unverified, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView title2Tv = view.findViewById(R.id.tv_title2);
        TextView explanationTv = view.findViewById(R.id.tv_explanation);

        TextView hint1Tv = view.findViewById(R.id.tv_hint1);
        TextView hint2Tv = view.findViewById(R.id.tv_hint2);
        TextView hint3Tv = view.findViewById(R.id.tv_hint3);

        // The first hint row is hidden in both modes; the kind-specific hint, when shown, goes
        // into the second row instead.
        hint1Tv.setVisibility(View.GONE);

        hint2Tv.setText(String.format(getString(R.string.verify_unverified_email_dialog_explanation_confirm_email), UserRepository.getCachedUser2(getActivity().getApplication()).getEmail()));
        SpannableString ss = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        Linkify.addLinks(ss, Linkify.EMAIL_ADDRESSES);
        hint3Tv.setText(ss);
        hint3Tv.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view);

        String title2;
        String hint1;

        int pos;
        int neg;
        int neutral;
        // When trusted is true, the explanation uses the verify-account template with the user's
        // email, and the second title and second hint are hidden.
        if (trusted) {
            explanationTv.setText(String.format(getString(R.string.verify_unverified_email_dialog_explanation_verify_account), UserRepository.getCachedUser2(getActivity().getApplicationContext()).getEmail()));

            title2Tv.setVisibility(View.GONE);
            hint2Tv.setVisibility(View.GONE);

            pos = R.string.verify_dialog_btn_resend;
            neg = R.string.verify_dialog_btn_dismiss;
            neutral = R.string.verify_dialog_btn_update;
        } else {
            // Otherwise the explanation uses the confirm-email template with the email, and the
            // title and hint depend on the user's kind.
            explanationTv.setText(String.format(getString(R.string.verify_unverified_email_dialog_explanation_confirm_email), UserRepository.getCachedUser2(getActivity().getApplicationContext()).getEmail()));

            String identity;
            String practice = "";
            String userType = UserRepository.getCachedUser2(getActivity().getApplicationContext()).getKind();
            // Same kind mapping as UnverifiedAccountDialog, but only identity, practice and hint
            // are chosen; unknown kinds fall back to the healthcare professional strings.
            switch (UserType.fromApiValue(userType)) {
                case DOCTOR:
                case NURSE:
                case HEALTHCARE_PROFESSIONAL:
                    identity = getString(R.string.verify_identity_professional);
                    practice = getString(R.string.verify_practice_hcp);
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                    break;
                case DENTIST:
                    identity = getString(R.string.verify_identity_professional);
                    practice = getString(R.string.verify_practice_dentist);
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_dentist);
                    break;
                case MEDICAL_STUDENT:
                    identity = getString(R.string.student);

                    // Check whether the student chose the "Dental student" profession
                    if (UserRepository.getCachedUser2(getActivity().getApplication()).getSeniorityName() != null && UserRepository.getCachedUser2(getActivity().getApplicationContext()).getSeniorityName().equals("Dental student")) {
                        practice = getString(R.string.verify_practice_student_dentist);
                    } else {
                        practice = getString(R.string.verify_practice_student);
                    }
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_student);
                    break;
                default:
                    identity = getString(R.string.verify_identity_professional);
                    practice = getString(R.string.verify_practice_hcp);
                    hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
            }

            // identity and practice fill the title template; for example, a student whose
            // seniority name is exactly Dental student gets the student identity with the student
            // dentist practice.
            title2 = String.format(getString(R.string.verify_unverified_email_title_2), identity, practice);

            title2Tv.setText(title2);
            hint2Tv.setText(hint1);

            pos = R.string.verify_dialog_btn_resend_confirmation_email;
            neg = R.string.verify_dialog_btn_upload_supporting_document;
            neutral = R.string.verify_dialog_btn_update_email;
        }

        // The positive button sends RESEND_PRO_EMAIL in both modes, whether its label reads resend
        // or resend confirmation email.
        builder.setPositiveButton(getResources().getString(pos).toUpperCase(), (dialog, which) -> sendEvent(BasePresenter.VerifyAction.RESEND_PRO_EMAIL))
                .setNegativeButton(getResources().getString(neg).toUpperCase(), (dialog, which) -> {
                    // When trusted is true the negative button is labelled dismiss and sends
                    // nothing, so tapping it only closes the dialog.
                    if (!trusted) {
                        sendEvent(BasePresenter.VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT);
                    }
                })
                .setNeutralButton(getResources().getString(neutral).toUpperCase(), (dialog, which) -> sendEvent(BasePresenter.VerifyAction.SHOW_UPDATE_EMAIL_DIALOG));

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        ((AlertDialog) Objects.requireNonNull(getDialog())).getButton(DialogInterface.BUTTON_POSITIVE);
        ((AlertDialog) Objects.requireNonNull(getDialog())).getButton(DialogInterface.BUTTON_NEGATIVE);
        ((AlertDialog) Objects.requireNonNull(getDialog())).getButton(DialogInterface.BUTTON_NEUTRAL);
    }
}
