package net.fenratix.android.launch.verification.start

import net.fenratix.android.testing.FakeAndroidKeyStore
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
    }

    @Test
    fun theLauncherStarts() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        assertFalse(activity.isFinishing)
    }
}
