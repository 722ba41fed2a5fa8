/*
 * Builds the dialog for a rejected supporting document, reusing the dialog_unverified layout.
 * Unlike the other dialogs, it uses the layout's own positive and negative buttons instead of
 * builder buttons. It also shows an image loaded with Glide. The second title and the negative
 * button label depend on whether UserSession reports a student, and each button click posts a
 * VerifyAction through EventBus.send with the value 7.
 */
package net.fenratix.android.base.verify.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.fragment.app.DialogFragment;

import events.EventBus;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.feed.promo.BasePresenter.VerifyAction;

import net.fenratix.android.R;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.UserSession;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DrawableTinter;

import images.ImageOptions;

/**
 * Document was rejected dialog
 */
public class UnVerifiedDocumentRejectedDialogFragment extends DialogFragment {

    /**
     * Public no-argument constructor, so the framework can re-create the fragment.
     */
    public UnVerifiedDocumentRejectedDialogFragment() {
    }

    public static UnVerifiedDocumentRejectedDialogFragment newInstance() {
        return new UnVerifiedDocumentRejectedDialogFragment();
    }

    /**
     * Posts the action with the value 7, the same value the other verification dialogs use.
     */
    private void dispatchAction(@NonNull VerifyAction action) {
        EventBus.send(7, action);
    }

    @NonNull
    @SuppressLint("RestrictedApi")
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
        Button btnPositive = dialogView.findViewById(R.id.btnUnverifiedPositive);
        Button btnNegative = dialogView.findViewById(R.id.btnUnverifiedNegative);
        ImageView imgRejectedDoc = dialogView.findViewById(R.id.iv_rejected_document);
        FrameLayout flRejectedDoc = dialogView.findViewById(R.id.fl_rejected_document);

        // Base dialog
        tvExplanation.setVisibility(View.VISIBLE);

        // Students get student-specific copy.
        boolean isStudent = UserSession.from(getActivity().getApplication()).isStudent();

        // Title & Explanation
        tvTitle1.setText(R.string.verify_document_rejected_title);
        // A string resource id is passed here, so this explanation has no format arguments, unlike
        // the account dialog.
        tvExplanation.setText(R.string.verify_document_rejected_explanation);

        // Hint 1
        // Add the hyperlinks to the notices & send to the end-user
        SpannableString hyperlinkedHint1Copy = new SpannableString(getString(R.string.verify_document_rejected_hint_1));
        // Hint 1 carries its own email link; Linkify together with LinkMovementMethod makes it
        // tappable, the same treatment hint 3 gets below.
        Linkify.addLinks(hyperlinkedHint1Copy, Linkify.EMAIL_ADDRESSES);
        tvHint1.setText(hyperlinkedHint1Copy);
        tvHint1.setMovementMethod(LinkMovementMethod.getInstance());

        // Hint 2
        tvHint2.setText(R.string.verify_unverified_account_dialog_hint_2);

        // Title 2 & Negative button
        int negativeButtonCopy;
        // The second title and the negative button label switch together, so students see student
        // copy in both places. negativeButtonCopy holds the resource id until the button is set
        // up.
        if (isStudent) {
            tvTitle2.setText(R.string.verify_document_rejected_title_2_student);
            negativeButtonCopy = R.string.verify_document_rejected_negative_button_student;
        } else {
            tvTitle2.setText(R.string.verify_document_rejected_title_2);
            negativeButtonCopy = R.string.verify_document_rejected_negative_button;
        }

        // Add the hyperlinks to the notices & send to the end-user
        SpannableString hyperlinkedRejectCopy = new SpannableString(getString(R.string.verify_unverified_email_hint_3));
        Linkify.addLinks(hyperlinkedRejectCopy, Linkify.EMAIL_ADDRESSES);
        tvHint3.setText(hyperlinkedRejectCopy);
        tvHint3.setMovementMethod(LinkMovementMethod.getInstance());

        // Attached Images
        flRejectedDoc.setVisibility(View.VISIBLE);

        // The image comes from the URL that UserSession returns from getAvatarUrl, rewritten by
        // ImageUrlSizer to the ORIGINAL size before loading.
        String imageUrl = UserSession.from(getActivity().getApplication()).getAvatarUrl();
        imageUrl = ImageUrlSizer.applySizeToUrl(imageUrl, ImageUrlSizer.ORIGINAL);

        // This icon, tinted red, is what Glide shows in place of the image if the load fails.
        final Drawable defaultImage = AppCompatDrawableManager.get().getDrawable(App.context(), R.drawable.ic_error_outline);
        Drawable error = DrawableTinter.tint(getContext(), defaultImage, R.color.fenratix_palette_red);

        Glide.with(requireContext())
                .load(imageUrl)
                .apply(ImageOptions.defaults())
                .error(error)
                .into(imgRejectedDoc);

        // Buttons
        btnPositive.setVisibility(View.VISIBLE);
        // The label is upper-cased, like every other button label in these dialogs.
        btnPositive.setText(getResources().getString(R.string.verify_document_rejected_positive_button).toUpperCase());
        // These are plain Buttons inside the custom view, not builder buttons. A click only posts
        // the action and does not close the dialog by itself.
        btnPositive.setOnClickListener(view -> {
            dispatchAction(VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT);
        });

        btnNegative.setVisibility(View.VISIBLE);
        // Uses the student or non-student label picked above.
        btnNegative.setText(getResources().getString(negativeButtonCopy).toUpperCase());
        btnNegative.setOnClickListener(view -> {
            dispatchAction(VerifyAction.SHOW_UPDATE_EMAIL_DIALOG);
        });

        // No builder buttons are set, so the in-layout buttons above are the dialog's only
        // actions.
        alertDialogBuilder.setView(dialogView);

        return alertDialogBuilder.create();
    }
}
