/*
 * openProfile takes Any?, so each implementation decides which id types it accepts and how it
 * handles null.
 */
package jh

import app.feed.promo.VerifyDialogDelegate

/**
 * What the connections screen offers to the rows it hosts: the verify dialogs and opening a
 * profile.
 */
interface ConnectionsHost {
    val verifyDelegate: VerifyDialogDelegate

    fun openProfile(userId: Any?)
}
