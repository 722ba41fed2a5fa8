/*
 * Submits the email and password through VerificationRepository.registerUser and publishes the
 * result to the user LiveData. Then, on the main thread, it either hands a successful result to
 * onUserResponse or logs the failure and clears the loading flag.
 */
package net.fenratix.android.launch.verification

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenratix.android.api.VerificationRepository
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.utils.Logger

internal suspend fun VerificationViewModel.login(
    context: Context,
    email: String,
    password: String,
) {
    val result = VerificationRepository.registerUser(context, email, password)

    // Posted before the status check, so observers also receive null or failed results.
    getUserLiveDataValue().postValue(result)
    withContext(Dispatchers.Main) {
        if (result != null && result.result === NetworkResult.ResultStatus.SUCCESS) {
            onUserResponse(result)
        } else {
            Logger.log("Login failed")
            getLoadingLiveData().postValue(false)
        }
    }
}
