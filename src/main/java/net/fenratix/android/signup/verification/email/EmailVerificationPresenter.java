/*
 * Drives the last signup verification step, where the user proves a university or workplace link
 * with an email address, an uploaded document image, or both. The presenter keeps an
 * EmailVerificationState seeded from the cached user and fills the screen once, choosing wording
 * by the user's type. On submit it either uploads the document and then validates the email, or
 * format-checks the email and validates it alone. A successful validation writes the email back to
 * the cached user before the view hears that verification is done.
 */
package net.fenratix.android.signup.verification.email;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.io.File;

import app.rx.ReplyObserver;

import mvp.ListPresenter;

import net.fenratix.android.R;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.feed.models.UploadDocumentReply;
import net.fenratix.android.feed.models.ValidateEmailReply;
import net.fenratix.android.signup.UserType;

import okhttp3.MediaType;
import okhttp3.RequestBody;

class EmailVerificationPresenter extends ListPresenter<EmailVerificationState, EmailVerificationView> {

    /**
     * Passed to validateEmail. The constructor also uses it once to read the cached user.
     */
    private final Application application;
    /**
     * Set by the first populateForm, so later onViewReady calls only refresh the document image
     * and leave what the view already shows.
     */
    private boolean formPopulated = false;

    EmailVerificationPresenter(Application application) {
        this.application = application;
        User user = UserRepository.getCachedUser2(application);
        // The professional email wins when it is non-empty; an empty or null one falls back to the
        // account email. A null cached user throws here.
        String email = TextUtils.isEmpty(user.getProfessionalEmail()) ? user.getEmail() : user.getProfessionalEmail();

        model = new EmailVerificationState(user, email);
    }

    private void populateForm() {
        formPopulated = true;
        // isUniversity is true for medical students, and it chooses university wording over
        // workplace wording all through the form.
        boolean isUniversity = model.getUser().isMedicalStudent();
        boolean isDental = model.getUser().isDental();
        // getView() is used without a null check up to the block below, so this relies on being
        // called from onViewReady with a view attached.
        String title = getView().getString(isUniversity ? R.string.signup_verification_final_step_university : R.string.signup_verification_final_step_workplace);
        getView().setTitle(title);

        getView().setEmail(model.getEmail());
        getView().setEmailLabel(getView().getString(isUniversity
                ? R.string.signup_verification_university_email_address
                : R.string.signup_verification_workplace_email_address));

        // The subject line is percent-encoded by Uri.encode before it is inserted into the
        // disclaimer format string.
        String encodedSubjectLine = Uri.encode(getView().getString(isUniversity
                ? R.string.signup_verification_email_subject_university
                : R.string.signup_verification_email_subject_workplace));

        String disclaimer = getView().getStringFormatted(R.string.signup_verification_disclaimer, encodedSubjectLine);
        getView().setDisclaimer(disclaimer);

        // getDocumentFile returns null when the stored file has been deleted, so a vanished file
        // shows no image.
        if (model.getDocumentFile() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(model.getDocumentFile().toString(), null);
            getView().setDocumentImage(bitmap);
        } else {
            getView().setDocumentImage(null);
        }

        if (getView() != null) {
            getView().setDocumentButtonVisibility(View.VISIBLE);
            String docTitle = getView().getString(isUniversity ? R.string.signup_verification_document_title_university : R.string.signup_verification_document_title_workplace);
            getView().setDocumentTitle(docTitle);

            String docSubtitle;
            String docSubSubtitle;
            // Order matters because dental is tested before the university flag. A dental user who
            // is also a medical student gets the dental-student subtitle with the university
            // sub-subtitle. DENTIST users who match neither flag get the dental pair, and everyone
            // else gets the workplace pair.
            if (isDental) {
                docSubtitle = getView().getString(R.string.signup_verification_document_subtitle_dental_student);

                docSubSubtitle = getView().getString(R.string.signup_verification_sub_subtitle_university);
            } else if (isUniversity) {
                docSubtitle = getView().getString(R.string.signup_verification_document_subtitle_university);
                docSubSubtitle = getView().getString(R.string.signup_verification_sub_subtitle_university);
            } else if (model.getUser().getUserKind() == UserType.DENTIST) {
                docSubtitle = getView().getString(R.string.signup_verification_document_subtitle_dental);
                docSubSubtitle = getView().getString(R.string.signup_verification_sub_subtitle_dental);
            } else {
                docSubtitle = getView().getString(R.string.signup_verification_document_subtitle_workplace);
                docSubSubtitle = getView().getString(R.string.signup_verification_sub_subtitle_workplace);
            }

            getView().setDocumentSubtitle(docSubtitle);
            getView().setDocumentSubSubtitle(docSubSubtitle);
        }
    }

    void onResume() {
    }

    void onPause() {
    }

    void onDocumentPicked(File result) {
        // A null or nonexistent file clears both the state and the preview. The state is updated
        // even with no view attached, and the bitmap is decoded only when a view exists.
        if (result == null || !result.exists()) {
            model.setDocumentFile(null);
            if (getView() != null) {
                getView().setDocumentImage(null);
            }
        } else {
            model.setDocumentFile(result);
            if (getView() != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(result.toString(), null);
                getView().setDocumentImage(bitmap);
            }
        }
    }

    @Override
    protected void onViewReady() {
        // The first call fills the whole form. Later calls, after the view is attached again, only
        // decode the stored document into the preview once more.
        if (!formPopulated) {
            populateForm();
        } else {
            if (model.getDocumentFile() != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(model.getDocumentFile().toString(), null);
                getView().setDocumentImage(bitmap);
            }
        }
    }

    void onEmailChanged(String email) {
        // Stored exactly as typed; the format is checked only at submit.
        model.setEmail(email);
    }

    private boolean isValidEmail(CharSequence target) {
        // Null or empty text fails before the regex runs, and Patterns.EMAIL_ADDRESS must match
        // the whole string.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    void onSubmit() {
        // With a document, the upload runs first and verifyEmail follows only after a successful
        // reply. The email format is not checked on this path.
        if (model.getDocumentFile() != null) {
            getView().setLoading(true);
            // The two multipart bodies are a plain-text "id" value and the document file sent as
            // image/jpeg.
            final RequestBody idRequestBody = RequestBody.create(MediaType.parse("text/plain"), "id");
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), model.getDocumentFile());

            disposables.add(UserRepository.uploadDocument(idRequestBody, requestBody)
                    .subscribeWith(new ReplyObserver<UploadDocumentReply>() {
                        @Override
                        public void onNext(UploadDocumentReply reply) {
                            // On success verifyEmail runs even with no view attached, since it
                            // gets the view itself.
                            if (reply.isSuccess()) {
                                verifyEmail();
                                return;
                            }

                            if (getView() == null) {
                                return;
                            }

                            // Reaching this point means the reply was not successful, so loading
                            // stops and the upload-failure message is shown.
                            if (!reply.isSuccess()) {
                                getView().setLoading(false);
                                getView().showError(getView().getString(R.string.signup_verification_failed_upload));
                                return;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() == null) {
                                return;
                            }

                            getView().setLoading(false);
                            getView().showError(e.getLocalizedMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    })
            );
        } else {

            if (isValidEmail(model.getEmail())) {
                // Loading and the request start only while a view is attached. An invalid address
                // only shows the invalid-email message and sends nothing.
                if (view != null) {
                    getView().setLoading(true);
                    verifyEmail();
                }
            } else {
                if (view != null) {
                    getView().showInvalidEmail();
                }
            }
        }
    }

    private void verifyEmail() {
        disposables.add(UserRepository.validateEmail(application, model.getEmail())
                .subscribeWith(new ViewObserver<ValidateEmailReply>(getView()) {
                    @Override
                    public void afterError(Throwable throwable) {
                        if (getView() != null) {
                            getView().setLoading(false);

                            // Even when the request fails, an address equal to the user's stored
                            // professional email is treated as already verified.
                            if (model.getEmail().equals(model.getUser().getProfessionalEmail())) {
                                getView().onEmailVerified();
                            }
                        }
                    }

                    @Override
                    protected void onReply(ValidateEmailReply reply) {
                        if (reply.isSuccess()) {
                            // On success the address becomes the professional email, and it also
                            // fills the main email if that was empty. The updated user is saved
                            // through UserRepository before the view is told.
                            model.getUser().setProfessionalEmail(model.getEmail());

                            if (TextUtils.isEmpty(model.getUser().getEmail())) {
                                model.getUser().setEmail(model.getEmail());
                            }

                            UserRepository.saveCachedUser(model.getUser());

                            getView().setLoading(false);
                            getView().onEmailVerified();
                        }
                    }
                }));
    }
}
