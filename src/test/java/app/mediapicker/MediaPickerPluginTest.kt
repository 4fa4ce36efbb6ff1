/*
 * Tests getAudioMedia on the media picker channel against FakeMediaStore, a ContentProvider
 * registered under the media store's authority. The test inserts four audio rows backed by files
 * in a temporary folder. It then sends the call through the Flutter engine of a real MainActivity
 * and pumps the main looper until the reply arrives. The first element of the reply is parsed as a
 * JSON array of items.
 */
package app.mediapicker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Audio.Media
import com.dorratro.ttchat.MainActivity
import io.flutter.plugin.common.MethodCall
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/** Stands for Android's media store provider: keeps the rows inserted and answers queries with them. */
class FakeMediaStore : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Gives each row an _ID one past the current count, so the third insert gets 3 and its URI
        // ends in /3, matching content_uri in the test.
        rows.add(values!!.apply { put(Media._ID, rows.size + 1L) })
        return Uri.withAppendedPath(uri, rows.size.toString())
    }
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(projection).apply { rows.forEach { r -> addRow(projection!!.map { r.get(it) }) } }
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MediaPickerPluginTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun audioMediaListsTheMediaStoresMusicNewestFirst() {
        ShadowContentResolver.registerProviderInternal(Media.EXTERNAL_CONTENT_URI.authority, FakeMediaStore())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // a non-music type and a file no longer there are left out
        listOf("old.mp3" to "audio/mpeg", "voice.ogg" to "audio/ogg", "new.m4a" to "audio/mp4", "gone.mp3" to "audio/mpeg")
            .forEachIndexed { i, (name, mime) ->
                val f = tmp.newFile(name).apply { if (name != "gone.mp3") writeText("x") else delete() }
                // Row i gets duration 1000*i and date added 100+i, so new.m4a (i = 2) has 2000 and
                // 102.
                activity.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(Media.DATA, f.path); put(Media.TITLE, name.substringBefore('.')); put(Media.MIME_TYPE, mime)
                    put(Media.DURATION, 1000L * i); put(Media.DATE_ADDED, 100L + i)
                })
            }

        var reply: Array<*>? = null
        // The reply is taken as an array, and its first element holds the JSON text.
        activity.flutterEngine.dartExecutor.dartSide.send("com.dorratro/media_picker", MethodCall("getAudioMedia", null)) { reply = it as Array<*> }
        while (reply == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

        // The expected order is newest date added first, so new.m4a (102) comes before old.mp3
        // (100).
        val items = JSONArray(reply!![0] as String)
        assertEquals(2, items.length())
        val newest = items.getJSONObject(0)
        // The date is expected in milliseconds, 102 seconds becoming 102000; JSON ints are widened
        // to Long so they compare equal with the Long literals.
        assertEquals(listOf("new", "audio/mp4", 2000L, tmp.root.path + "/new.m4a", "content://media/external/audio/media/3", 102000L),
            listOf("name", "mime", "duration", "path", "content_uri", "date").map { newest.get(it).let { v -> if (v is Int) v.toLong() else v } })
        assertEquals("old", items.getJSONObject(1).getString("name"))
    }
}
