/*
 * A holder may return null when its screen offers no verify dialogs.
 */
package feed

import app.feed.promo.VerifyDialogDelegate

/**
 * A feed row that can show the verification dialogs of its screen.
 */
interface FeedItemHolder {
    fun getVerifyDialogDelegate(): VerifyDialogDelegate?
}
