/*
 * Pairs an event consumer with the view that shows verification dialogs.
 */
package app.feed.promo

/**
 * A screen or row that opens content only once the user may see it: [PromoVerifyFlow] hands an
 * allowed event to [consumeEvent] and shows verification dialogs through [verifyView] otherwise.
 */
interface VerifyHost {
    val verifyView: VerifyView

    fun consumeEvent(any: Any?)
}
