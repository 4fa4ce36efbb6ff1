/*
 * Flags a probable emulator by testing Build fields, the network operator name and emulator-only
 * device files, after logging the raw values. Each hit appends a label or a file path to one list;
 * any hit makes the result true, with the hits joined by commas.
 */
package app.check

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.io.File

/** Emulator: the build properties and device files that emulators (goldfish/ranchu, Genymotion, Nox...) show. */
object EmulatorChecker {
    private val FILES = arrayOf(
        "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
        "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd", "/fstab.nox", "/fstab.vbox86"
    )

    fun check(context: Context?, onLogInfo: (String) -> Unit): ResultData {
        // A null context or a missing telephony service leaves operator null, and null never
        // equals "Android" below.
        val operator = (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
        onLogInfo(
            "fingerprint=${Build.FINGERPRINT} model=${Build.MODEL} manufacturer=${Build.MANUFACTURER} " +
                "brand=${Build.BRAND} device=${Build.DEVICE} product=${Build.PRODUCT} hardware=${Build.HARDWARE} " +
                "operator=$operator"
        )
        val found = mutableListOf<String>()
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) found.add("fingerprint")
        if (listOf("google_sdk", "Emulator", "Android SDK built for").any { Build.MODEL.contains(it) }) found.add("model")
        if (Build.MANUFACTURER.contains("Genymotion")) found.add("manufacturer")
        // Brand and device must both start with generic; either alone adds no hit.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) found.add("brand")
        if (listOf("sdk", "google_sdk", "sdk_gphone", "vbox86p", "emulator", "simulator").any { Build.PRODUCT.startsWith(it) }) {
            found.add("product")
        }
        if (Build.HARDWARE in listOf("goldfish", "ranchu", "vbox86") || Build.HARDWARE.contains("nox")) found.add("hardware")
        if ("Android".equals(operator, ignoreCase = true)) found.add("operator")
        // Each existing file adds its own full path as a separate hit.
        FILES.filter { File(it).exists() }.forEach { found.add(it) }
        if (found.isNotEmpty()) onLogInfo("found: $found")
        // For example, ranchu hardware plus /dev/qemu_pipe gives (true,
        // "hardware,/dev/qemu_pipe"), and no hits give (false, "").
        return ResultData(found.isNotEmpty(), found.joinToString(","))
    }
}
