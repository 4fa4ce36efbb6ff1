package app.check

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/** Keeps the device id in a file of the shared Documents directory, which outlives the app and its copies. */
object CommonDirHelper {
    private fun file(name: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name)

    fun getUri(context: Context, name: String): Uri? {
        val file = file(name)
        return if (file.isFile) Uri.fromFile(file) else null
    }

    fun save(context: Context, name: String, deviceId: String) {
        val file = file(name)
        file.parentFile?.mkdirs()
        file.writeText(deviceId)
    }

    fun readDeviceId(context: Context, uri: Uri): String {
        return context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText().trim() } ?: ""
    }
}
