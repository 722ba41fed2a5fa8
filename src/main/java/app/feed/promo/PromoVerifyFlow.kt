/*
 * Decides what happens when the user opens restricted feed content: the content is either passed
 * back to the host, or a verification dialog is shown that fits the promo's registration state or
 * the cached user's verification status. The view passed to attach is held between calls.
 * handleEvent either routes an event at once or stores it for resumePendingEvent. Bus actions
 * received after attach open email dialogs, start a document upload or re-send the professional
 * email. Email requests go through UserRepository and are added to a CompositeDisposable that
 * detach clears, and their results come back to the view as toasts.
 */
package app.feed.promo

import android.app.Application
import account.MediaHost
import events.EventBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.Reply
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.feed.models.FeedEntry
import net.fenratix.android.feed.models.ValidateEmailReply
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger

/**
 * Routes events for restricted content to the matching verification dialog,
 * keeps an event pending until it can be resumed, and updates or re-sends
 * the professional email.
 */
class PromoVerifyFlow : MediaHost {

    /**
     * Holds the subscriptions of every updateEmail and validateEmail request, so that clearing it
     * in detach disposes all of them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only by attach. Routing and both observers' onError dereference it with !!, so attach
     * must run before any event is routed.
     */
    private var view: VerifyHost? = null
    /**
     * Kept apart from hasPendingEvent because a null event can be stored too, and the flag is what
     * tells a stored null apart from nothing stored.
     */
    private var pendingEvent: Any? = null
    private var hasPendingEvent: Boolean = false

    /**
     * With no promo, or with a case_comment promo, no bus subscription is made, and only the
     * stored view changes.
     */
    fun attach(view: VerifyHost) {
        this.view = view
        val promo = FeedRepository.getPromo()
        if (promo != null && promo.type != FeedRepository.Promo.RegistrationState.case_comment) {
            // The lambda uses the view passed to this call, so a later attach with a new view
            // re-subscribes with that view.
            EventBus.subscribe(7, this) { action ->
                if (action is BasePresenter.VerifyAction) {
                    try {
                        when (action) {
                            // Both email dialogs get this flow, so the dialog can call back into
                            // addEmail or updateEmail as the MediaHost.
                            BasePresenter.VerifyAction.SHOW_UPDATE_EMAIL_DIALOG -> {
                                view.verifyView.showRestrictedContentDialog(this)
                            }
                            BasePresenter.VerifyAction.SHOW_ADD_EMAIL_DIALOG -> {
                                view.verifyView.showRestrictedContentNotice(this)
                            }
                            BasePresenter.VerifyAction.SHOW_UPLOAD_SUPPORTING_DOCUMENT -> {
                                view.verifyView.startUploadDocument()
                            }
                            BasePresenter.VerifyAction.RESEND_PRO_EMAIL -> {
                                // A null email makes ValidateEmailObserver show the "email resent"
                                // toast rather than the "email updated" one.
                                validateEmail(App.getInstance(), null)
                            }
                        }
                    } catch (e: IllegalStateException) {
                        // These exceptions are logged and not rethrown, so a failure to show a
                        // dialog does not escape the bus handler.
                        Logger.error("Related issues: DROID-393, Fabric #755, #760 and #780",
                                e)
                    } catch (e: NullPointerException) {
                        Logger.error("Related issues: DROID-393, Fabric #755, #760 and #780",
                                e)
                    }
                }
            }
        }
    }

    /**
     * When routing is deferred, a later deferred call overwrites the stored event, so at most one
     * event waits.
     */
    fun handleEvent(event: Any?, attemptToRouteEventIfEligible: Boolean) {
        if (attemptToRouteEventIfEligible) {
            routeEvent(event)
        } else {
            hasPendingEvent = true
            pendingEvent = event
        }
    }

    /**
     * The view reference and any pending event are kept, and only the bus subscription and the
     * running requests end.
     */
    fun detach() {
        EventBus.unsubscribe(this)
        disposables.clear()
    }

    private fun routeEvent(event: Any?) {
        // The comparisons with true make a null canUnverifiedView count as not viewable. Any event
        // that is neither a FeedCase nor a FeedEntry always goes on to the verification checks.
        val isCaseEligible = event is FeedCase && event.canUnverifiedView == true
        val isFeedEligible = event is FeedEntry && event.target.canUnverifiedView == true
        if (isCaseEligible || isFeedEligible) {
            view!!.consumeEvent(event)
        } else {
            val promo = FeedRepository.getPromo()
            // A promo with a null type is handled as if there were no promo, and falls through to
            // the cached user's verification status.
            if (promo?.type != null) {
                val type = promo.type!!
                // A new Exception is passed only so that the log carries a stack trace for each
                // blocked event.
                Logger.error("Promo not null, registration state is: $type", Exception())
                // Registration states that are not listed let the event through to consumeEvent.
                // For example, document_rejected shows the verify dialog and does not open the
                // content.
                when (type) {
                    FeedRepository.Promo.RegistrationState.trusted_email_confirm -> {
                        view!!.verifyView.showConfirmDialog(true)
                    }
                    FeedRepository.Promo.RegistrationState.unconfirmed_email_document_approved -> {
                        view!!.verifyView.showNotice()
                    }
                    FeedRepository.Promo.RegistrationState.document_rejected -> {
                        view!!.verifyView.showVerifyDialog()
                    }
                    FeedRepository.Promo.RegistrationState.untrusted_unconfirmed_email_confirm -> {
                        // With no cached email, the warning dialog is shown. With an email, the
                        // confirm dialog is shown with trusted set to false.
                        val hasEmail = UserRepository.getCachedUser2(App.getAppContext()).email != null
                        if (!hasEmail)
                            view!!.verifyView.showWarningDialog()
                        else
                            view!!.verifyView.showConfirmDialog(false)
                    }
                    FeedRepository.Promo.RegistrationState.untrusted_confirmed_email_document_pending -> {
                        view!!.verifyView.showAddEmailDialog(true)
                    }
                    FeedRepository.Promo.RegistrationState.untrusted_unconfirmed_email_document_pending -> {
                        view!!.verifyView.showAddEmailDialog(false)
                    }
                    FeedRepository.Promo.RegistrationState.untrusted_confirmed_email_upload_document -> {
                        view!!.verifyView.showInfoDialog()
                    }
                    FeedRepository.Promo.RegistrationState.verified_user_confirm -> {
                        view!!.verifyView.showConfirmDialog(true)
                    }
                    else -> view!!.consumeEvent(event)
                }
            } else {
                val hasCachedDocument = UserRepository.getCachedUser2(App.getAppContext()).documentUrl != null
                val status =
                        UserRepository.getCachedUser2(App.getAppContext()).verificationStatus
                // Only VERIFIED opens the content. For any other status, the checks below run in
                // order: UNCONFIRMED first, then whether a document is cached, and the info dialog
                // last.
                if (status === NetworkMember.VerificationStatus.VERIFIED) {
                    view!!.consumeEvent(event)
                } else {
                    Logger.error("Promo null, verification status is: $status",
                            Exception())
                    if (status === NetworkMember.VerificationStatus.UNCONFIRMED) {
                        view!!.verifyView.showConfirmDialog(true)
                    } else if (hasCachedDocument) {
                        view!!.verifyView.showAddEmailDialog(false)
                    } else {
                        view!!.verifyView.showInfoDialog()
                    }
                }
            }
        }
    }

    /**
     * Sends the new email, then loads the current user again; that user is
     * what gets tracked for analytics.
     */
    /**
     * A new address is handled like a changed one.
     */
    override fun addEmail(application: Application?, email: String?) = updateEmail(application, email)

    /**
     * The observer's onNext reports the email given here, not the one on the reloaded user, and it
     * asserts that this email is non-null.
     */
    override fun updateEmail(app: Application?, email: String?) {
        disposables.add(UserRepository.updateEmail(email)
                .flatMap({ mapReply(app, it) })
                .subscribeWith(object : DisposableObserver<User>() {
                    override fun onNext(user: User) {
                        view?.verifyView?.showEmailUpdated(email!!)
                        Logger.log("getLoggedInUser - updateEmail")
                        // The user passed to the tracker is the one loaded after the update, and
                        // "Verification dialog" is recorded as the source.
                        AnalyticsTracker.trackEmailCaptured(user, "Verification dialog", null)
                    }

                    // Any failure of either the update or the user reload ends here, and it shows
                    // the generic unknown-error text.
                    override fun onError(e: Throwable) {
                        view!!.verifyView.showError(
                                App.getAppContext().getString(R.string.error_unknown))
                    }

                    override fun onComplete() {
                    }
                }))
    }


    /**
     * Passing a null email asks for a re-send. A non-null email is reported back as an update once
     * the request succeeds.
     */
    fun validateEmail(app: Application?, email: String?) {
        disposables.add(UserRepository.validateEmail(app, email).subscribeWith(
                ValidateEmailObserver(email, this)))
    }

    fun resumePendingEvent() {
        if (hasPendingEvent) {
            // The flag is cleared before routing, so each stored event is routed once at most,
            // even if routing throws.
            hasPendingEvent = false
            routeEvent(pendingEvent)
        }
    }


    /**
     * Holds the flow rather than the view, so that the view current at the time of the reply is
     * the one used.
     */
    class ValidateEmailObserver internal constructor(private val email: String?, private val flow: PromoVerifyFlow) : DisposableObserver<ValidateEmailReply>() {

        override fun onError(e: Throwable) {
            // Falls back to the unknown error text when the error has no localized message; the
            // text is unused because showError shows fixed text.
            flow.view?.verifyView?.showError(
                    e.localizedMessage ?: App.getAppContext().getString(R.string.error_unknown))
        }

        override fun onComplete() {
        }

        override fun onNext(validateEmailReply: ValidateEmailReply) {
            try {
                // The email given when the request started decides the message, and the reply's
                // own content is not read.
                if (email == null) {
                    flow.view!!.verifyView.showEmailResent()
                } else {
                    flow.view!!.verifyView.showEmailUpdated(email)
                }
            } catch (e: IllegalStateException) {
                Logger.error("DROID-419, fabric #788", e)
            } catch (e: NullPointerException) {
                Logger.error("DROID-419, fabric #788", e)
            }

        }
    }

    companion object {

        private fun mapReply(app: Application?, reply: Reply) =
            // The reply is ignored; the current user is loaded again.
            UserRepository.getCurrentUser(app)
    }
}
