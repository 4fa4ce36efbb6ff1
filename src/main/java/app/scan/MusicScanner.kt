/*
 * Concrete audio scan that collects music items in a map keyed by item id and delivers them newest
 * first. Items from ScanCache are added before the directory walk. Each item must pass a path
 * check and a MIME check in addItem. onScanEnd sorts the items, invokes the callback, then clears
 * the map and drops the callback.
 */
package app.scan

import app.dispatch.log.Logger
import app.file.util.FileUtils
import app.mediapicker.MediaItem
import app.mediapicker.ScanCache
import java.io.File

private const val TAG = "audio_scanner"

class MusicScanner(callBack: ((List<MediaItem>) -> Unit)?) : AudioScanTask() {

    var callBack = callBack

    private val items = mutableMapOf<String, MediaItem>()

    override fun onScanBegin() {
        Logger.debug(TAG, "onQueryMusicBegin")
    }

    override fun scanOtherSources() {
        val otherSources = ScanCache.getItems()
        Logger.debug(TAG, "onOtherScan $otherSources")
        otherSources.forEach {
            addItem("cache", it)
        }
    }

    override fun onScanEnd() {
        val values = items.values.toList().sortedWith(ItemComparator())

        Logger.debug(TAG, "onQueryMusicComplete $values")
        callBack?.invoke(values)

        // After this the instance holds no items or callback, so a result list is delivered to the
        // callback once at most.
        items.clear()
        callBack = null
    }


    override fun onDirScanned(processDir: String) {
        Logger.warn(TAG, "onScanProcess list size: " + items.size + " in " + processDir)
    }


    override fun isSupported(f: File): Boolean {
        // Files of 512 KiB (524288 bytes) or less are skipped, and so is any path without a .mp3
        // or .m4a extension.
        val supported = f.exists() && isMusicPath(f.absolutePath) && f.length() > 512 * 1024
        if (!supported) {
            Logger.warn(TAG, "not support " + f.absolutePath)
        }
        return supported
    }

    override fun getScanDirs(): Array<String>? {
        return dirList.toTypedArray()
    }

    override fun addItem(type: String, item: MediaItem) {
        Logger.debug(TAG, "each music " + item.name)
        if (!FileUtils.isFilePath(item.path)) {
            Logger.debug(TAG, "music File Not exist: ${item.path}")
            return
        }
        if (!isMusicMime(item.mime)) {
            Logger.warn(TAG, "not support music mime type: ${item.mime}")
            return
        }
        // Keying by id keeps one entry per id, and a later item with an equal id replaces the
        // earlier one.
        items[item.id] = item
    }


    private class ItemComparator : Comparator<MediaItem> {
        override fun compare(a: MediaItem, b: MediaItem): Int {
            // The arguments are swapped so that larger dates sort first, giving newest-modified
            // order.
            return compareValues(b.date, a.date)
        }

    }

}
