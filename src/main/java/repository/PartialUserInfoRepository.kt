/*
 * Suspends while the API service's updatePreferences call sends the settings map, and returns that
 * call's reply as it is.
 */
package repository

import net.fenratix.android.api.ApiClient
import net.fenratix.android.api.responses.Reply

/**
 * Sends the user's settings chosen during sign-up, such as the marketing opt-in.
 */
object PartialUserInfoRepository {

    suspend fun fetchPartialUserInfo(settings: Map<String, Boolean>): Reply =
        ApiClient.getService().updatePreferences(settings)
}
