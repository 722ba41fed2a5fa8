/*
 * Checks KeyHasher.hashKey with the test application's context. The same key must hash the same
 * way twice, the result must have 44 characters, and a different key must give a different hash.
 */
package app.security

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KeyHasher needs only a Context: the plain Application stands in for the app's own.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyHasherTest {

    @Test
    fun aKeyHashesToTheSameStringWithTheStoredSalt() {
        val context = ApplicationProvider.getApplicationContext<Context>()

        val first = KeyHasher.hashKey(context, "auth_token")

        // Agreement between the two calls means whatever salt is used stays fixed between calls.
        assertEquals(first, KeyHasher.hashKey(context, "auth_token"))
        assertEquals(44, first.length)
        assertNotEquals(first, KeyHasher.hashKey(context, "refresh_token"))
    }
}
