/*
 * Dialog and message surface of the restricted-content flow. The confirm and add-email dialogs
 * take a trusted flag. Both restricted-content methods receive a PromoVerifyFlow instance.
 */
package app.feed.promo

/**
 * Shows the verification dialogs and messages of the restricted-content flow.
 */
interface VerifyView {
    fun showConfirmDialog(trusted: Boolean)

    fun showWarningDialog()

    fun showNotice()

    fun showAddEmailDialog(trusted: Boolean)

    fun showEmailUpdated(email: String)

    fun showVerifyDialog()

    fun startUploadDocument()

    fun showError(errorMessage: String)

    fun showRestrictedContentDialog(restrictedContentManager: PromoVerifyFlow)

    fun showRestrictedContentNotice(restrictedContentManager: PromoVerifyFlow)

    fun showEmailResent()

    fun showInfoDialog()
}
