/*
 * Obtains a client-credentials token from ProfileApi and uses it to fetch feature flags, returning
 * the reply as is.
 */
package net.fenratix.android.launch.verification

import net.fenratix.android.api.Config
import net.fenratix.android.api.FeatureFlags
import net.fenratix.android.api.ProfileApi
import net.fenratix.android.api.responses.ResponseReply

private suspend fun VerificationViewModel.launchSignupRequest(
    profileApi: ProfileApi,
): ResponseReply<FeatureFlags> {
    // Client-credentials token that authorises the feature flag request
    val token = profileApi.requestClientCredentialsToken("client_credentials", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
    // The header value is the token type, a space, then the access token, e.g. "Bearer" and "abc"
    // give "Bearer abc".
    val tokenStr = "${token.tokenType} ${token.accessToken}"
    return profileApi.fetchFeatureFlags(tokenStr, Config("", "", "", ""))
}
