/*
 * Decides whether a path or MIME string counts as music, and lists candidate music folders on
 * external storage. Extension checks lower-case the name and compare its last suffix. MIME checks
 * need an exact match against a fixed list. The folder list is built lazily, once.
 */
package app.scan

import android.os.Environment
import java.util.ArrayList
import java.util.Locale

private val audioExtensions = listOf(
    ".mp3", ".m4a"
)

private val audioMimeTypes = listOf(
    "audio/3gpp",
    "audio/mpeg",
    "audio/mpeg-L1",
    "audio/mpeg-L2",
    "audio/mp4a-latm",
    "audio/mp4v-es",
    "audio/mp4"
)

/**
 * 可能的音乐App的安装地
 */
private val musicDirs = arrayOf(
    "/Music",
    "/ttmusic",
    "/qqmusic/song",
    "/netease/cloudmusic/Music",
    "/xiami/audios",
    "/KuwoMusic/music",
    "/kgmusic/download",
    "/Baidu_music/download"
)

/**
 * On first access, each relative folder is prefixed with the external storage path, so "/Music"
 * becomes that path plus "/Music". Later calls return this same list.
 */
private val dirsLazy = lazy {
    val sdDir = Environment.getExternalStorageDirectory().path
    ArrayList<String>(musicDirs.size).apply {
        musicDirs.forEach {
            add(sdDir + it)
        }
    }
}

val dirList
    get() = getDirs()

fun isMusicPath(path: String?): Boolean {
    return hasMusicExtension(path)
}

fun isMusicMime(mime: String?): Boolean {
    return isMusicMimeType(mime)
}

fun getMimeTypes(): List<String> {
    return audioMimeTypes
}

fun getMusicDirs(): Array<String> {
    return musicDirs
}

fun getDirs(): MutableList<String> {
    return dirsLazy.value
}

fun hasMusicExtension(file: String?): Boolean {
    if (file == null) {
        return false
    }

    val fileName = file.toLowerCase(Locale.getDefault())

    val idx = fileName.lastIndexOf(".")
    if (idx < 0) {
        return false
    }

    // The extension keeps its dot, so "Song.MP3" gives ".mp3" and matches, while "file." gives "."
    // and does not.
    val ext = fileName.substring(idx, fileName.length)
    return audioExtensions.contains(ext)
}


fun isMusicMimeType(mime: String?): Boolean {
    if (mime == null) {
        return false
    }

    // The match is case-sensitive, so "Audio/MPEG" is rejected.
    return audioMimeTypes.contains(mime)
}
