/*
 * A JUnit rule that wires the app to a StandInServer. before installs the fake key store, starts
 * the server, points the API root, the consent root and the PubNub origin at it, and clears the
 * sign-in state. after puts both roots back to their defaults, destroys the PubNub client, clears
 * its origin and stops the server. TestBackend sets the same static settings, so whichever rule
 * runs before last decides where the app talks.
 */
package net.fenratix.android.testing

import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.CaseRepository
import net.fenratix.android.utils.App
import org.junit.rules.ExternalResource
import server.StandInServer

/**
 * The app's servers for a test or a run: the stand-in of stubs/server (API, consent, chat) started on this
 * machine, with the app's settings pointed at it. The app starts signed out, as after an install.
 */
class StandIn : ExternalResource() {

    lateinit var server: StandInServer
        private set

    public override fun before() {
        FakeAndroidKeyStore.install()
        server = StandInServer.start()
        BaseRepository.baseUrl = server.url()
        CaseRepository.consentBaseUrl = server.url()
        App.pubnubOrigin = server.url().removePrefix("http://").removeSuffix("/")
        // the cached user and the token store are static, and outlive the test before: start signed out
        UserRepository.saveCachedUser(null)
        OAuthToken.clearToken()
    }

    public override fun after() {
        // A root at its default is what BranchOnTestServer reads as having no test server.
        BaseRepository.baseUrl = BaseRepository.DEFAULT_BASE_URL
        CaseRepository.consentBaseUrl = CaseRepository.DEFAULT_CONSENT_BASE_URL
        App.pubnub().forceDestroy()
        App.pubnubOrigin = null
        server.stop()
    }
}
