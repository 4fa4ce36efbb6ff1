/*
 * Runs an audio scan on a background thread and hands what it finds to subclass hooks.
 * onPreExecute calls onScanBegin and onPostExecute calls onScanEnd. In between, doInBackground
 * first pulls entries from scanOtherSources and then, only on API levels up to P, walks each
 * directory from getScanDirs. scanFile recurses through directories, reads the metadata of each
 * file the subclass accepts and passes a MediaItem to addItem, tagged with the root directory
 * string it came from.
 */
package app.scan

import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Build
import app.dispatch.log.Logger
import app.file.util.Md5Util
import app.mediapicker.MediaItem
import java.io.File

private const val TAG = "audio_scanner"

abstract class AudioScanTask : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void): Void? {
        scanOtherSources()
        // On Q and later this whole walk is skipped, so scanOtherSources is the only source of
        // items there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // scan dirs only under android Q
            val dirs = getScanDirs()
            if (!dirs.isNullOrEmpty()) {
                for (dir in dirs) {
                    // The root path is passed as the type argument, so every item found anywhere
                    // below this directory reaches addItem with that root string.
                    scanFile(dir, File(dir))
                }
            }
        }
        return null
    }

    abstract fun onScanBegin()

    abstract fun scanOtherSources()

    fun scanFile(type: String, f: File) {
        if (!f.exists()) {
            return
        }
        // Files rejected by isSupported are dropped with no further work here, and paths that are
        // neither files nor directories are ignored.
        if (f.isFile && isSupported(f)) {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(f.absolutePath)

                val title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                val artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                val album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                // The id is the MD5 of the absolute path, so a given path always yields the same
                // id. A blank title falls back to the file name, and a missing duration becomes 0.
                // Any exception from reading metadata or parsing the duration is logged by the
                // catch below, and that file is skipped.
                val item = MediaItem(
                    Md5Util.md5String(f.absolutePath),
                    if (!title.isNullOrBlank()) title else f.name,
                    album,
                    mime,
                    artist,
                    duration?.toLong() ?: 0,
                    f.absolutePath,
                    date = f.lastModified(),
                    type = 1
                )
                addItem(type, item)
            } catch (exp: Exception) {
                Logger.error(TAG, "scanFile $f failed ", exp)
            } finally {
                // Release has its own try so that a RuntimeException from it is only logged and
                // does not escape the finally block.
                try {
                    mmr.release()
                } catch (exp: RuntimeException) {
                    Logger.info(TAG, "mmr release fail")
                }
            }
        } else if (f.isDirectory) {
            val files = f.listFiles()
            if (!files.isNullOrEmpty()) {
                for (file in files) {
                    scanFile(type, file)
                }
            }
            // This runs after all children are done, so nested directories report before their
            // parent.
            onDirScanned(f.absolutePath)
        }
    }

    abstract fun addItem(type: String, item: MediaItem)

    abstract fun isSupported(f: File): Boolean

    abstract fun onScanEnd()

    abstract fun onDirScanned(processDir: String)

    override fun onPreExecute() {
        super.onPreExecute()
        onScanBegin()
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        onScanEnd()
    }


    abstract fun getScanDirs(): Array<String>?


}
