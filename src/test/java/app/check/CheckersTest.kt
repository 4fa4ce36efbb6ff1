/*
 * Tests the multi-open checks in two ways: through the plug-in on the multi_open_check channel of
 * a launched MainActivity, and by calling the root and emulator checkers directly with chosen
 * paths, build tags and build properties. Each plug-in reply is a map of a boolean result and a
 * reason string; the checkers return a ResultData with the same two parts.
 */
package app.check

import android.os.Environment
import android.os.Looper
import com.dorratro.ttchat.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CheckersTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Sends the method with its string arguments as a list, then idles the main looper so the
     * reply is in before it is read; the reply is an array whose first element is the result.
     */
    private fun call(dart: BinaryMessenger, method: String, vararg args: String): Any? {
        var reply: Array<*>? = null
        dart.send("multi_open_check", MethodCall(method, args.toList())) { reply = it as Array<*> }
        shadowOf(Looper.getMainLooper()).idle()
        return reply!![0]
    }

    @Test
    fun pluginAnswersFromTheCommonDirTheFilesDirAndTheCheckers() {
        // With release-keys tags the build-tag check finds nothing, so isRoot below can answer
        // false.
        ShadowBuild.setTags("release-keys")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = activity.flutterEngine.dartExecutor.dartSide
        val stored = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "System-512")

        // The first device id is stored in a file under the public documents directory and
        // reported as no repeat; the same id again is still no repeat, while a different id
        // reports both ids.
        assertEquals(mapOf("result" to false, "reason" to null), call(dart, "checkCommonDir", "id-1"))
        assertEquals("id-1", stored.readText())
        assertEquals(mapOf("result" to false, "reason" to null), call(dart, "checkCommonDir", "id-1"))
        assertEquals(mapOf("result" to true, "reason" to "local_devicesid:id-1 new_devicesid:id-2"), call(dart, "checkCommonDir", "id-2"))

        // Robolectric's files dir is not below /data/user/0/<package>
        assertEquals(mapOf("result" to true, "reason" to activity.filesDir.path), call(dart, "doubleOpenByFileDir"))
        assertEquals(mapOf("result" to false, "reason" to ""), call(dart, "isRoot"))
        assertEquals(mapOf("result" to false, "reason" to ""), call(dart, "isEmulator"))
    }

    @Test
    fun rootIsAnSuBinaryOrATestKeysBuild() {
        val clean = tmp.newFolder("clean").path + "/"
        val rooted = tmp.newFolder("xbin")
        ShadowBuild.setTags("release-keys")
        // A folder without su, under release-keys tags, finds nothing and gives an empty reason.
        assertEquals(ResultData(false, ""), RootChecker.check(arrayOf(clean)))

        tmp.newFile("xbin/su")
        // Each path ends in a slash and su is appended to it; the folder holding su is reported in
        // the reason as the full path to su.
        assertEquals(ResultData(true, rooted.path + "/su"), RootChecker.check(arrayOf(clean, rooted.path + "/")))

        // Test-keys in the tags are enough on their own to count as root, and that tag is the
        // reason.
        ShadowBuild.setTags("dev-keys,test-keys")
        assertEquals(ResultData(true, "test-keys"), RootChecker.check(arrayOf(clean)))
    }

    @Test
    fun emulatorIsSeenInTheBuildProperties() {
        val ctx = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<String>()
        // The callback receives a line describing the build properties that were checked; under
        // Robolectric the hardware is "robolectric", and nothing counts as an emulator.
        assertFalse(EmulatorChecker.check(ctx) { seen.add(it) }.result)
        assertTrue(seen.single().contains("hardware=robolectric"))

        ShadowBuild.setHardware("ranchu")
        ShadowBuild.setFingerprint("generic_x86/sdk_gphone_x86/generic_x86:11/RSR1/user/release-keys")
        ShadowBuild.setProduct("sdk_gphone_x86")
        val res = EmulatorChecker.check(null) { seen.add(it) }
        // Each matching property is named in the reason, comma-joined in the order fingerprint,
        // product, hardware; a null context is accepted.
        assertEquals(ResultData(true, "fingerprint,product,hardware"), res)
        assertTrue(seen.last().contains("hardware"))

        ShadowBuild.reset()
        ShadowBuild.setManufacturer("Genymotion")
        // After reset, an emulator vendor set as manufacturer is enough by itself.
        assertEquals(ResultData(true, "manufacturer"), EmulatorChecker.check(ctx) {})
    }
}
