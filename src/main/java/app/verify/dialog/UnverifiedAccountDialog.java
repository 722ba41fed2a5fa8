/*
 * Builds a modal dialog telling an unverified user how to verify the account, with wording chosen
 * by the cached user's kind. onCreateDialog fills the dialog_unverified layout, and its two
 * buttons post BasePresenter.VerifyAction values on the event bus rather than acting themselves,
 * so the listener there decides what opens next.
 */
package app.verify.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import events.EventBus;

import net.fenratix.android.R;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.signup.UserType;

import app.feed.promo.BasePresenter;

public class UnverifiedAccountDialog extends DialogFragment {

    /**
     * No arguments are needed; the empty Bundle only gives the fragment an arguments object.
     */
    public static UnverifiedAccountDialog newInstance() {
        UnverifiedAccountDialog fragment = new UnverifiedAccountDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both buttons go through here, using the same key 7 as UnverifiedEmailDialog's sendEvent.
     */
    private void sendEvent(BasePresenter.VerifyAction action) {
        EventBus.send(7, action);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null root because the view is handed to the builder, which attaches it
        // to the dialog.
        View view = inflater.inflate(R.layout.dialog_unverified, null);
        TextView title2Tv = view.findViewById(R.id.tv_title2);
        TextView explanationTv = view.findViewById(R.id.tv_explanation);
        TextView hint1Tv = view.findViewById(R.id.tv_hint1);
        TextView hint2Tv = view.findViewById(R.id.tv_hint2);
        TextView hint3Tv = view.findViewById(R.id.tv_hint3);

        String identity = "";
        String practice = "";
        String title2 = "";
        String hint1 = "";
        String userType = UserRepository.getCachedUser2(getActivity().getApplication()).getKind();
        // Picks four strings per kind: doctors, nurses and other healthcare professionals share
        // one set, dentists get the dental practice and hint, students get the student texts, and
        // any other kind falls back to the healthcare professional set.
        switch (UserType.fromApiValue(userType)) {
            case DOCTOR:
            case NURSE:
            case HEALTHCARE_PROFESSIONAL:
                identity = getString(R.string.verify_identity_professional);
                practice = getString(R.string.verify_practice_hcp);
                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
                break;
            case DENTIST:
                identity = getString(R.string.verify_identity_professional);
                practice = getString(R.string.verify_practice_dentist);
                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_dentist);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
                break;
            case MEDICAL_STUDENT:
                identity = getString(R.string.student);

                // Calling equals on the literal keeps a null seniority name from throwing; null,
                // or any other name, selects the general student practice.
                if ("Dental student".equals(UserRepository.getCachedUser2(getActivity().getApplicationContext()).getSeniorityName())) {
                    practice = getString(R.string.verify_practice_student_dentist);
                } else {
                    practice = getString(R.string.verify_practice_student);
                }

                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_student);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2_student);
                break;
            default:
                identity = getString(R.string.verify_identity_professional);
                practice = getString(R.string.verify_practice_hcp);
                hint1 = getString(R.string.verify_unverified_dialogs_hint_1_or_2_hcp);
                title2 = getString(R.string.verify_unverified_account_dialog_title_2);
        }

        title2Tv.setText(title2);
        // The explanation template takes identity, then practice; for example, a dentist gets the
        // professional identity and the dentist practice string.
        explanationTv.setText(String.format(getString(R.string.verify_unverified_account_dialog_explanation), identity, practice));
        hint1Tv.setText(hint1);
        hint2Tv.setText(R.string.verify_unverified_account_dialog_hint_2);

        SpannableString ss = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        // Linkify turns email addresses in the hint into tappable spans, and LinkMovementMethod is
        // what makes those spans respond to taps inside the TextView.
        Linkify.addLinks(ss, Linkify.EMAIL_ADDRESSES);
        hint3Tv.setText(ss);
        hint3Tv.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view);

        // Button labels are upper-cased at runtime; the positive button asks for the supporting
        // document upload, the negative for the add-email dialog, and the dialog closes after
        // either.
        builder.setPositiveButton(getResources().getString(R.string.verify_dialog_btn_upload_supporting_document).toUpperCase(), (dialog, which) -> sendEvent(BasePresenter.VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT))
                .setNegativeButton(getResources().getString(R.string.verify_dialog_btn_add_an_email).toUpperCase(), (dialog, which) -> sendEvent(BasePresenter.VerifyAction.SHOW_ADD_EMAIL_DIALOG));

        return builder.create();
    }


}
