/*
 * Holds one media entry. The SerializedName annotations fix the JSON key Gson uses for each field,
 * for example content_uri for contentUri.
 */
package app.mediapicker

import com.google.gson.annotations.SerializedName

data class MediaItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("album")
    val album: String?,
    @SerializedName("mime")
    val mime: String?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("duration")
    val duration: Long,
    @SerializedName("path")
    val path: String,
    @SerializedName("content_uri")
    val contentUri: String? = null,
    @SerializedName("date")
    val date: Long,
    @SerializedName("type")
    val type: Int
)
