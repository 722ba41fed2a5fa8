/*
 * Drives the verification screen from a model built on the cached user. bindView fills the view
 * with the disclaimer, the document preview and labels chosen by user kind. Results from the
 * picker update the model and preview, and uploadDocument either sends the picked image as two
 * request bodies or, with no document, skips the upload; both paths end by saving the cached user
 * and finishing. Network callbacks run after the view may have been detached, so they check for it
 * before touching the UI.
 */
package net.fenratix.android.signup.verification.phone;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import net.fenratix.android.R;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.feed.models.UploadDocumentReply;
import net.fenratix.android.signup.UserType;

import app.rx.ReplyObserver;
import mvp.ListPresenter;
import okhttp3.MediaType;
import okhttp3.RequestBody;

class PhoneVerificationPresenter extends ListPresenter<PhoneVerificationModel, PhoneVerificationView> {
    PhoneVerificationPresenter(Application application) {
        User user = UserRepository.getCachedUser2(application);
        // The professional email wins whenever it is non-empty; for example, a user with an empty
        // professional email gets their account email instead.
        String email = TextUtils.isEmpty(user.getProfessionalEmail()) ? user.getEmail() : user.getProfessionalEmail();
        this.model = new PhoneVerificationModel(user, email);
    }

    /**
     * The user is saved even when no view is attached, but the screen is only finished when one
     * is.
     */
    private void saveUserAndFinish(){
        UserRepository.saveCachedUser(this.model.getUser());

        if (this.view != null) {
            getView().finishWithSuccess();
        }
    }

    @Override
    protected void bindView() {
        boolean isMedicalStudent = this.model.getUser().isMedicalStudent();
        boolean isDental = this.model.getUser().isDental();

        // The subject string is URL-encoded before formatting, so characters such as spaces become
        // escapes like %20; MailTo.parse in the activity reads it back from the link.
        Object[] replacements = {Uri.encode(getView().getStringResource(isMedicalStudent ? R.string.signup_verification_email_subject_university : R.string.signup_verification_email_subject_workplace))};
        this.getView().showDisclaimer(getView().getFormattedString(R.string.verify_phone_message_bottom, replacements));

        // getDocument also drops a file that has since been deleted; if decodeFile cannot read the
        // file it returns null, and the view falls back to showing the pick button.
        if (model.getDocument() != null) {
            Bitmap myBitmap = BitmapFactory.decodeFile(model.getDocument().toString(), null);
            this.getView().showDocumentImage(myBitmap);
        } else {
            this.getView().showDocumentImage(null);
        }

        String docSubtitle;
        String docSubSubtitle;

        // Order matters: a user flagged both dental and medical student gets the dental-student
        // text, and the DENTIST kind is only checked when neither student flag is set.
        if (isDental) {
            docSubtitle = getView().getStringResource(R.string.signup_verification_document_subtitle_dental_student);
            docSubSubtitle = getView().getStringResource(R.string.signup_verification_sub_subtitle_university);
        } else if (isMedicalStudent) {
            docSubtitle = getView().getStringResource(R.string.signup_verification_document_subtitle_university);
            docSubSubtitle = getView().getStringResource(R.string.signup_verification_sub_subtitle_university);
        } else if (this.model.getUser().getUserKind() == UserType.DENTIST) {
            docSubtitle = getView().getStringResource(R.string.signup_verification_document_subtitle_dental);
            docSubSubtitle = getView().getStringResource(R.string.signup_verification_sub_subtitle_dental);
        } else {
            docSubtitle = getView().getStringResource(R.string.signup_verification_document_subtitle_workplace);
            docSubSubtitle = getView().getStringResource(R.string.signup_verification_sub_subtitle_workplace);
        }

        getView().showDocumentSubtitle(docSubtitle);
        // The second string goes to the view's title label and the first to its subtitle label.
        getView().showDocumentTitle(docSubSubtitle);
    }

    void uploadDocument() {

        if (this.model.getDocument() != null) {
            getView().setSubmitting(true);
            // The upload sends a plain-text body holding "id" and the file declared as image/jpeg,
            // whatever the file's real format.
            RequestBody typeBody = RequestBody.create(MediaType.parse("text/plain"), "id");
            RequestBody data = RequestBody.create(MediaType.parse("image/jpeg"), model.getDocument());

            // The subscription is kept in the presenter's disposables set rather than left
            // unreferenced.
            this.disposables.add(
                UserRepository.uploadDocument(
                    typeBody,
                    data
                )
                        .subscribeWith(new ReplyObserver<UploadDocumentReply>() {
                            @Override
                            public void onNext(UploadDocumentReply value) {
                                if (value.isSuccess()) {
                                    saveUserAndFinish();
                                } else {
                                    // A failed reply only resets the button and shows the error
                                    // text when a view is still attached; otherwise it is dropped.
                                    if (getView() == null) return;
                                    getView().setSubmitting(false);
                                    getView().showError(getView().getStringResource(R.string.signup_verification_failed_upload));
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (getView() == null) return;
                                getView().setSubmitting(false);
                                getView().showError(e.getLocalizedMessage());
                            }
                        })
            );

        } else {
            // With no document, or one whose file has disappeared, nothing is uploaded and the
            // screen finishes directly.
            saveUserAndFinish();
        }
    }

    void onDocumentPicked(File file) {
        // A null or missing file clears any earlier choice and shows the pick button again.
        if (file == null || !file.exists()) {
            model.setDocument(null);
            if (this.getView() != null) {
                this.getView().showDocumentImage(null);
            }

        } else {
            // The model is updated even without an attached view, so the next bindView still shows
            // the picked document.
            model.setDocument(file);
            if (this.getView() != null) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.toString(), null);
                this.getView().showDocumentImage(myBitmap);
            }
        }
    }

    /**
     * A cancelled or empty pick keeps whatever document was chosen before.
     */
    void onDocumentPickCancelled() {
        // Do nothing.
    }

    void onDocumentPickEmpty() {
        // Do nothing.
    }
}
