/*
 * Handles the reply to a password change. On success it ends the save button's busy state and
 * passes the accepted password to the activity. On failure it ends the busy state and shows an
 * error message.
 */
package net.fenratix.android.profile.update.password

import io.reactivex.observers.DisposableObserver
import net.fenratix.android.api.BaseRepository
import retrofit2.HttpException

/**
 * Receives the password the server accepted, then stores it as the account's credential, which
 * also closes the screen. A failure stops the save button and shows the server's message.
 */
class PasswordSaveCallback(private val activity: ProfileChangePasswordActivity) : DisposableObserver<String>() {

    override fun onNext(password: String) {
        activity.btnChangePasswordSave.setWorking(false)
        activity.saveCredentials(password)
    }

    override fun onError(e: Throwable) {
        activity.btnChangePasswordSave.setWorking(false)
        // Only an HTTP error that carries a body has its message read from that body; any other
        // failure falls back to the exception's own localized message.
        val body = (e as? HttpException)?.response()?.errorBody()
        val message = if (body != null) BaseRepository.parseErrorMessage(body) else e.localizedMessage
        // If that message is also null, the generic try-again string is shown.
        activity.showErrorMessage(message ?: activity.getString(net.fenratix.android.R.string.error_happened_try_again))
    }

    override fun onComplete() {
    }
}
