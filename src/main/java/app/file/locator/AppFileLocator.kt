package app.file.locator

import android.app.Application
import android.os.Environment
import java.io.File

/** The app's own storage: internal files dir, package name, and the external storage root. */
class AppFileLocator(private val application: Application) : FileLocator {
    override fun getDirectory(): File = application.filesDir

    override fun getFileName(): String = application.packageName

    override fun getTempFile(): File? = Environment.getExternalStorageDirectory()
}
