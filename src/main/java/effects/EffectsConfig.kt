/*
 * Holds the header provider used for video requests, by default one built from the current OAuth
 * token.
 */
package effects

import net.fenratix.android.alvomex.data.HttpHeaderProvider
import net.fenratix.android.api.OAuthToken

/**
 * Settings the video effects screen needs from the app: how its video requests are
 * authenticated.
 */
class EffectsConfig(
    val headerProvider: HttpHeaderProvider = OAuthHeaderProvider()
) {
    /**
     * Sends the signed-in user's OAuth token, read anew for each request.
     */
    class OAuthHeaderProvider : HttpHeaderProvider {
        override fun getHeaders(): Map<String, String> {
            // With no token no headers are sent; otherwise the value is the token type, a space,
            // then the access token.
            val token = OAuthToken.getToken() ?: return emptyMap()
            return mapOf("Authorization" to "${token.tokenType} ${token.accessToken}")
        }
    }
}
