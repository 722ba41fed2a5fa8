/*
 * Gates an action of type M behind the user's verification state. dispatchOrDefer either runs the
 * gate at once or stores the argument until deliverPending is called. The gate reads the promo
 * from FeedRepository first and maps its registration state to a verification dialog; without a
 * promo it uses the current user's verification status and document URL. Only the verified paths
 * call onVerified. While attached, the presenter may listen on EventBus for dialog actions, while
 * validateEmail and updateEmail keep their subscriptions in disposables and report back through
 * the view's dialogs.
 */
package net.fenratix.android.base.verify;

import androidx.annotation.NonNull;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.User;
import net.fenratix.android.api.ApiSession;
import net.fenratix.android.recycler.BasePresenter;
import events.EventBus;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.feed.models.ValidateEmailReply;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DebugLog;

public abstract class VerifyPresenter<M, VV extends VerifyView> extends BasePresenter<VV> {

  /**
   * Actions received over EventBus while attached; each one maps to one case of the switch in
   * attach.
   */
  public enum UNVERIFIED_DIALOG_ACTIONS {
    RESEND_PRO_EMAIL,
    SHOW_UPDATE_EMAIL_DIALOG,
    SHOW_UPLOAD_SUPPORTING_DOCUMENT,
    SHOW_ADD_EMAIL_DIALOG
  }

  /**
   * Holds at most one deferred dispatch: a second deferral before delivery overwrites the earlier
   * argument.
   */
  private boolean hasPending = false;
  private M pendingArgument;

  @Override
  protected void deliverPending() {
    // Clearing the flag before dispatching means a stored argument is delivered only once;
    // pendingArgument itself keeps its value.
    if (hasPending) {
      hasPending = false;
      dispatchToView(pendingArgument);
    }
  }

  @Override
  public void attach(@NonNull VV v) {
    super.attach(v);

    // No subscription is made when there is no promo or its type is case_comment, so dialog
    // actions posted in those cases are not handled by this presenter.
    if (FeedRepository.getPromo() != null && FeedRepository.getPromo().getType() != FeedRepository.Promo.RegistrationState.case_comment) {
      EventBus.subscribe(5, this, (o) -> {
        // Events of any other type reach this handler but are ignored.
        if (o instanceof UNVERIFIED_DIALOG_ACTIONS) {
          try {
            switch ((UNVERIFIED_DIALOG_ACTIONS) o) {
              case RESEND_PRO_EMAIL:
                // A null email marks this as a resend, so the reply shows onProEmailResent rather
                // than onEmailSent.
                validateEmail(null);
                break;
              case SHOW_UPDATE_EMAIL_DIALOG:
                getView().getVerificationDialogs().showUpdateEmailDialog(this);
                break;
              case SHOW_UPLOAD_SUPPORTING_DOCUMENT:
                getView().getVerificationDialogs().showUploadSupportingDocument();
                break;
              case SHOW_ADD_EMAIL_DIALOG:
                getView().getVerificationDialogs().showAddEmailDialog(this);
                break;
              default:
                break;
            }
          } catch (IllegalStateException | NullPointerException e) {
            DebugLog.logException("Related issues: DROID-393, Fabric #755, #760 and #780", e);
          }
        }
      });
    }
  }

  @Override
  public void detach() {
    super.detach();

    // Removes what attach subscribed, so dialog actions posted after detach no longer reach this
    // presenter.
    EventBus.unsubscribe(this);
  }


  /**
   * Requests a validation email; a null email means resend to the address on record, otherwise the
   * given address is used and echoed back in onEmailSent.
   */
  public void validateEmail(String email) {
    disposables.add(ApiSession.sendValidationEmail(email)
        .subscribeWith(new DisposableObserver<ValidateEmailReply>() {
          public void onComplete() {
          }

          @Override
          public void onNext(ValidateEmailReply original) {
            handleReply(original);
          }

          public void handleReply(ValidateEmailReply reply) {
            try {
              if (email == null) {
                getView().getVerificationDialogs().onProEmailResent();
              } else {
                getView().getVerificationDialogs().onEmailSent(email);
              }
            } catch (IllegalStateException | NullPointerException e) {
              DebugLog.logException("DROID-419, fabric #788", e);
            }
          }

          // The exception's localized message is shown only when a view is attached; with no view
          // the error is dropped.
          public void onError(Throwable e) {
            if (getView() != null) {
              getView().getVerificationDialogs().showError(e.getLocalizedMessage());
            }
          }
        }));
  }


  /**
   * Changes the email, then for each reply fetches the logged-in user; only after that fetch does
   * the view get onEmailSent and the analytics profile get updated.
   */
  public void updateEmail(String email) {
    disposables.add(ApiSession.changeEmail(email)
        .flatMap((reply) -> ApiSession.getLoggedInUser()).subscribeWith(new DisposableObserver<User>() {
          public void onComplete() {
          }

          @Override
          public void onNext(User original) {
            handleUser(original);
          }

          public void handleUser(User user) {
            if (getView() != null) {
              getView().getVerificationDialogs().onEmailSent(email);
            }
            DebugLog.log("getLoggedInUser - updateEmail");
            // Runs even when no view is attached, so analytics still see the new user data.
            AnalyticsTracker.updateUser(App.getContext(), user);
          }

          public void onError(Throwable e) {
            if (getView() != null) {
              // Unlike validateEmail, a failure here shows a generic unknown-error string rather
              // than the exception's message.
              getView().getVerificationDialogs().showError(App.getContext().getString(R.string.error_unknown));
            }
          }
        }));
  }


  /**
   * If there's a view attached, we hit right there, if there isn't, we deliver later
   */
  public void dispatchOrDefer(M argument) {
    if (isViewAttached()) {
      dispatchToView(argument);
    } else {
      hasPending = true;
      pendingArgument = argument;
    }
  }

  /**
   * Chooses a dialog or onVerified. Example: promo state document_rejected shows the rejected
   * dialog and the argument is not used; any promo state not listed falls through to
   * onVerified(argument).
   */
  private void dispatchToView(M argument) {
    if (FeedRepository.getPromo() != null) {
      FeedRepository.Promo.RegistrationState state = FeedRepository.getPromo().getType();
      // The new Exception only gives the log a stack trace; nothing is thrown.
      DebugLog.logException("Promo not null, registration state is: " + state, new Exception());

      if (state == FeedRepository.Promo.RegistrationState.unconfirmed_email_document_approved) {
        getView().getVerificationDialogs().showDocumentApprovedDialog();
      } else if (state == FeedRepository.Promo.RegistrationState.document_rejected) {
        getView().getVerificationDialogs().showDocumentRejectedDialog();
      } else if (state == FeedRepository.Promo.RegistrationState.trusted_email_confirm) {
        getView().getVerificationDialogs().showConfirmEmailDialog(true);
      } else if (state == FeedRepository.Promo.RegistrationState.untrusted_confirmed_email_document_pending) {
        getView().getVerificationDialogs().showDocumentPendingDialog(true);
      } else if (state == FeedRepository.Promo.RegistrationState.untrusted_unconfirmed_email_document_pending) {
        getView().getVerificationDialogs().showDocumentPendingDialog(false);
      } else if (state == FeedRepository.Promo.RegistrationState.untrusted_confirmed_email_upload_document) {
        getView().getVerificationDialogs().showUploadDocumentDialog();
      } else if (state == FeedRepository.Promo.RegistrationState.untrusted_unconfirmed_email_confirm) {
        // In this state a user with no email on record is asked to enter one instead of confirming
        // it.
        if (ApiSession.getCurrentUser().getEmail() == null) {
          getView().getVerificationDialogs().showEnterEmailDialog();
        } else {
          getView().getVerificationDialogs().showConfirmEmailDialog(false);
        }
      } else if (state == FeedRepository.Promo.RegistrationState.verified_user_confirm) {
        // Leads to the same dialog call as trusted_email_confirm.
        getView().getVerificationDialogs().showConfirmEmailDialog(true);
      } else {
        getView().onVerified(argument);
      }
    } else {
      // Without a promo, a user who has sent a document but is neither verified nor unconfirmed
      // sees the pending-document dialog; one without a document is asked to upload one.
      boolean documentSent = ApiSession.getCurrentUser().getDocumentUrl() != null;
      NetworkMember.VerificationStatus verificationStatus = ApiSession.getCurrentUser().getVerificationStatus();

      // Order matters: VERIFIED is checked first, then UNCONFIRMED, and only then documentSent.
      // For example, UNCONFIRMED with a document URL set gives showConfirmEmailDialog(true).
      if (verificationStatus == NetworkMember.VerificationStatus.VERIFIED) {
        getView().onVerified(argument);
      } else {
        DebugLog.logException("Promo null, verification status is: " + verificationStatus, new Exception());
        if (verificationStatus == NetworkMember.VerificationStatus.UNCONFIRMED) {
          getView().getVerificationDialogs().showConfirmEmailDialog(true);
        } else if (documentSent) {
          getView().getVerificationDialogs().showDocumentPendingDialog(false);
        } else {
          getView().getVerificationDialogs().showUploadDocumentDialog();
        }
      }
    }
  }
}
