/*
 * Callbacks for a submitted email address; the application and the address may both arrive null.
 */
package account

import android.app.Application

/**
 * Receives the address entered in the add-email and update-email dialogs.
 */
interface MediaHost {
    fun addEmail(application: Application?, email: String?)

    fun updateEmail(application: Application?, email: String?)
}
