/*
 * Decides whether a user action runs at once or is replaced by a verification dialog. It goes by
 * the promo registration state from FeedRepository, or, when no promo type is present, by the
 * cached user's verification status. routeOrRun is the entry point: it reads the state through a
 * caching getter and hands off to routeByState, which reads the promo again and maps each state to
 * one VerifyDialogDelegate dialog or to invoking the action.
 */
package app.feed.promo

import androidx.fragment.app.FragmentActivity
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.feed.models.FeedEntry
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.feed.repo.FeedRepository.Promo.RegistrationState
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger

object PromoRouter {

    /**
     * Last non-null promo type seen; it is kept when a later promo or its type is null, so a state
     * once known keeps routing.
     */
    private var cachedState: FeedRepository.Promo.RegistrationState? = null

    private val registrationState: FeedRepository.Promo.RegistrationState?
        get() {
            val promo = FeedRepository.getPromo()
            if (promo != null && promo.type != null) {
                cachedState = promo.type
            }

            return cachedState
        }

    /**
     * Route the user to the appropriate verification flow based on their registration state,
     * or run the action when no registration state is known.
     */
    fun routeOrRun(activity: FragmentActivity, action: () -> Unit): Any {
        // A null state means no promo type has ever been seen, so the action runs with no check.
        val registrationState = registrationState
        if (registrationState == null) {
            action.invoke()
            return Unit
        }
        // routeByState receives the lambda as Any, and the return value is Unit on both paths.
        routeByState(activity, action)
        return Unit
    }

    private fun routeByState(activity: FragmentActivity, action: Any?) {
        // Restricted targets are not routed
        val restrictedCase = action is FeedCase && action.canUnverifiedView == true
        val restrictedActivity = action is FeedEntry && action.target.canUnverifiedView == true

        if (restrictedCase || restrictedActivity) {
            return
        }

        // Lazy, so the delegate is built only on a branch that shows a dialog.
        val verify by lazy { VerifyDialogDelegate(activity) }

        val promo = FeedRepository.getPromo()
        // Reached when the cache still holds a state but the current promo has none; routing then
        // falls back to the cached user's verification status.
        if (promo == null || promo.type == null) {
            val hasEmail = UserRepository.getCachedUser2(App.getAppContext()).documentUrl != null
            val status = UserRepository.getCachedUser2(App.getAppContext()).verificationStatus

            if (status != NetworkMember.VerificationStatus.VERIFIED) {
                Logger.logException("Promo null, verification status is: " + status, Exception())

                // An unverified user gets the confirm dialog when UNCONFIRMED, the add-email
                // dialog when documentUrl is set, and the info dialog otherwise.
                if (status == NetworkMember.VerificationStatus.UNCONFIRMED) {
                    verify.showConfirmDialog(true)
                } else if (hasEmail) {
                    verify.showAddEmailDialog(false)
                } else {
                    verify.showInfoDialog()
                }
            } else {
                (action as? Function0<*>)?.invoke()
            }
            return
        }

        // States not listed fall through to else and run the action.
        when (promo.type) {
            RegistrationState.untrusted_unconfirmed_email_confirm -> {
                // A cached user with no email gets a warning rather than the confirm dialog.
                if (UserRepository.getCachedUser2(App.getAppContext()).email == null) {
                    verify.showWarningDialog()
                } else {
                    verify.showConfirmDialog(false)
                }
            }
            RegistrationState.unconfirmed_email_document_approved -> verify.showNotice()
            RegistrationState.document_rejected -> verify.showVerifyDialog()
            RegistrationState.trusted_email_confirm -> verify.showConfirmDialog(true)
            RegistrationState.untrusted_confirmed_email_document_pending -> verify.showAddEmailDialog(true)
            RegistrationState.untrusted_unconfirmed_email_document_pending -> verify.showAddEmailDialog(false)
            RegistrationState.untrusted_confirmed_email_upload_document -> verify.showInfoDialog()
            RegistrationState.verified_user_confirm -> verify.showConfirmDialog(true)
            else -> { (action as? Function0<*>)?.invoke() }
        }
    }
}
