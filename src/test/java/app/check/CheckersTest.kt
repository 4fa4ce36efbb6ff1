package app.check

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckersTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun rootIsAnSuBinaryOrATestKeysBuild() {
        val clean = tmp.newFolder("clean").path + "/"
        val rooted = tmp.newFolder("xbin")
        ShadowBuild.setTags("release-keys")
        assertEquals(ResultData(false, ""), RootChecker.check(arrayOf(clean)))

        tmp.newFile("xbin/su")
        assertEquals(ResultData(true, rooted.path + "/su"), RootChecker.check(arrayOf(clean, rooted.path + "/")))

        ShadowBuild.setTags("dev-keys,test-keys")
        assertEquals(ResultData(true, "test-keys"), RootChecker.check(arrayOf(clean)))
    }

    @Test
    fun emulatorIsSeenInTheBuildProperties() {
        val ctx = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<String>()
        assertFalse(EmulatorChecker.check(ctx) { seen.add(it) }.result)
        assertTrue(seen.single().contains("hardware=robolectric"))

        ShadowBuild.setHardware("ranchu")
        ShadowBuild.setFingerprint("generic_x86/sdk_gphone_x86/generic_x86:11/RSR1/user/release-keys")
        ShadowBuild.setProduct("sdk_gphone_x86")
        val res = EmulatorChecker.check(null) { seen.add(it) }
        assertEquals(ResultData(true, "fingerprint,product,hardware"), res)
        assertTrue(seen.last().contains("hardware"))

        ShadowBuild.reset()
        ShadowBuild.setManufacturer("Genymotion")
        assertEquals(ResultData(true, "manufacturer"), EmulatorChecker.check(ctx) {})
    }
}
