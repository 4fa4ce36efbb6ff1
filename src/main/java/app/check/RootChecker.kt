package app.check

import android.os.Build
import java.io.File

/** Root: an `su` binary in one of the places root tools put it, or a build signed with test keys. */
object RootChecker {
    private val SU_DIRS = arrayOf(
        "/sbin/", "/su/bin/", "/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
        "/system/bin/.ext/", "/system/usr/we-need-root/", "/data/local/", "/data/local/bin/", "/data/local/xbin/",
        "/cache/", "/data/", "/dev/"
    )

    fun check(dirs: Array<String> = SU_DIRS): ResultData {
        val found = dirs.map { File(it, "su") }.filter { it.exists() }.map { it.path }.toMutableList()
        if (Build.TAGS?.contains("test-keys") == true) {
            found.add("test-keys")
        }
        return ResultData(found.isNotEmpty(), found.joinToString(","))
    }
}
