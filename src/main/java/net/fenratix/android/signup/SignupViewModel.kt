/*
 * Holds the email, password and user entered during signup, and sends the registration request.
 * sendSignUpRequest caches the user, checks the email format and marks the button as working. It
 * then calls VerificationRepository in viewModelScope and, on the main thread, passes success or
 * the error message to SignupActivity and clears the working state. It returns false only when the
 * email check fails.
 */
package net.fenratix.android.signup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.branch.referral.Branch
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.fenratix.android.R
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.utils.Logger
import net.fenratix.android.views.ServerButton
import android.view.View

class SignupViewModel : ViewModel() {
    private val emailLiveData = MutableLiveData<String>()
    /**
     * Exposes the same instance as the private field; the form must set a value here before
     * sendSignUpRequest reads it.
     */
    val email: MutableLiveData<String> = emailLiveData

    private val passwordLiveData = MutableLiveData<String>()
    private val userLiveData = MutableLiveData<User>()

    val user: MutableLiveData<User> = userLiveData

    val password: MutableLiveData<String> = passwordLiveData

    fun sendSignUpRequest(activity: FragmentActivity, newUser: User, view: View?): Boolean {
        // The user is cached before validation, so an invalid email still leaves newUser cached.
        UserRepository.saveCachedUser(newUser)

        // Strips every character up to and including space, control characters among them, from
        // both ends. The result is null if no email was set.
        val email = emailLiveData.value?.trim { it <= ' ' }
        // Only needs something, an @, then something: "a@b" and "a@b@c" match, but "@b", "a@" and
        // a null email (checked as "") do not.
        val pattern: Pattern = Pattern.compile("^.+@.+$", Pattern.CASE_INSENSITIVE)
        val matcher: Matcher = pattern.matcher(email ?: "")

        if (!matcher.find()) {
            (activity as SignupActivity).showError(activity.getString(R.string.signup_Invalid_email))
            return false
        }
        (view as ServerButton).setWorking(true)
        viewModelScope.launch {
            val result = VerificationRepository.registerUser(activity, email ?: "", password.value ?: "")
            withContext(Dispatchers.Main) {
                // A null result counts as failure and shows "Unknown error".
                if (result?.result == NetworkResult.ResultStatus.SUCCESS) {
                    val userResult = result.response as User
                    try {
                        // If setting the Branch identity fails, the error is logged but the
                        // success callback still runs.
                        userResult.id?.let { Branch.getInstance().setIdentity(it) }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().log("Error setting branch user id")
                        Logger.logError("Error setting branch user id", e)
                    }
                    (activity as SignupActivity?)?.onSignupSuccess(userResult)
                    view.setWorking(false)

                } else {
                    val errorMsg = result?.message ?: "Unknown error"
                    (activity as SignupActivity?)?.showError(errorMsg)
                    view.setWorking(false)
                }
            }
        }
        // True means only that the request was started, not that it succeeded.
        return true
    }
}
