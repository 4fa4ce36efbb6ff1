package app.mediapicker

import android.app.Application
import android.content.ContentUris
import android.provider.MediaStore
import app.file.util.Md5Util
import java.io.File

/**
 * The audio that Android's media store lists (from Android Q on the scanner reads only this, no directories).
 * Items carry the same ids as the directory scan (md5 of the path), so the two sources merge.
 */
object ScanCache {
    private var application: Application? = null

    private val columns = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.MIME_TYPE,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.DATE_ADDED
    )

    fun attach(application: Application) {
        this.application = application
    }

    fun getItems(): List<MediaItem> {
        val resolver = application?.contentResolver ?: return emptyList()
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val items = ArrayList<MediaItem>()
        resolver.query(uri, columns, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val path = c.getString(1) ?: continue
                items.add(
                    MediaItem(
                        Md5Util.md5String(path),
                        c.getString(2)?.takeIf { it.isNotBlank() } ?: File(path).name,
                        c.getString(3),
                        c.getString(5),
                        c.getString(4),
                        c.getLong(6),
                        path,
                        ContentUris.withAppendedId(uri, c.getLong(0)).toString(),
                        c.getLong(7) * 1000,
                        1
                    )
                )
            }
        }
        return items
    }
}
