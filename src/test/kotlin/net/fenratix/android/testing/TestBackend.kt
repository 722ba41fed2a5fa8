/*
 * A JUnit rule around an OkHttp MockWebServer. Tests register canned JSON with answer; the
 * dispatcher records every request and returns the most specific registered answer; sent filters
 * that record by path. before has to run before any app call, so that the static API root and
 * PubNub origin point at the server. after resets them and shuts the server down. signIn sets the
 * static token and cached user that before cleared.
 */
package net.fenratix.android.testing

import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.utils.App
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's server for one test: a MockWebServer on this machine that the app's API root
 * (BaseRepository.baseUrl) points at. It answers a path ("/api/feed", or "POST /api/feed" for one method)
 * with the JSON the test gives, anything else with 404, and keeps every request it was sent. The app's
 * PubNub client (App.pubnub()) has it as its origin too.
 * A path with its query ("/api/feed?page=2") is answered before the bare path.
 */
class TestBackend : ExternalResource() {

    val server = MockWebServer()
    /**
     * A CopyOnWriteArrayList, because the dispatcher adds to it on MockWebServer's threads while
     * the test reads it.
     */
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()
    /**
     * Keyed exactly as passed to answer, as "METHOD path" or a bare path, with or without a query;
     * answering the same key again replaces the earlier response.
     */
    private val answers = ConcurrentHashMap<String, MockResponse>()

    override fun before() {
        FakeAndroidKeyStore.install()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Recorded before matching, so requests that end in a 404 also show up in sent.
                requests += request
                val path = request.requestUrl!!.encodedPath
                // Lookup goes from most specific to least. For example, GET /api/feed?page=2 tries
                // "GET /api/feed?page=2", then "/api/feed?page=2", then "GET /api/feed", then
                // "/api/feed", and gets a 404 if none of them is registered.
                return answers["${request.method} ${request.path}"] ?: answers[request.path!!]
                    ?: answers["${request.method} $path"] ?: answers[path] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        BaseRepository.baseUrl = server.url("/").toString()
        App.pubnubOrigin = "${server.hostName}:${server.port}"
        // the cached user and the token store are static, and outlive the test before: start signed out
        UserRepository.saveCachedUser(null)
        OAuthToken.clearToken()
    }

    override fun after() {
        BaseRepository.baseUrl = BaseRepository.DEFAULT_BASE_URL
        App.pubnub().forceDestroy()
        App.pubnubOrigin = null
        server.shutdown()
    }

    fun answer(path: String, json: String, code: Int = 200) {
        // code defaults to 200; an error code still carries the JSON body and its content type.
        answers[path] = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json)
    }

    /** The requests sent to a path, as "METHOD /path" or "/path". */
    fun sent(path: String): List<RecordedRequest> =
        requests.filter { path == it.requestUrl!!.encodedPath || path == "${it.method} ${it.requestUrl!!.encodedPath}" }

    /** Signs [user] in, as a finished sign-in leaves the app: a valid token and the cached user. */
    fun signIn(user: User) {
        // Parsed through the app's own Gson, with every field under both a snake_case and a
        // camelCase name, so the token is filled whichever of the two names OAuthToken's fields
        // map to.
        OAuthToken.updateToken(BaseRepository.getGson().fromJson(
            """{"access_token":"test-token","accessToken":"test-token","expires_in":"3600","expiresIn":"3600",
               "refresh_token":"test-refresh","refreshToken":"test-refresh"}""", OAuthToken::class.java))
        UserRepository.saveCachedUser(user)
    }
}
