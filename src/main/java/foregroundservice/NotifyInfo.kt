/*
 * Holds the notification's title, text, launch action and action argument; the map constructor
 * gives each absent key the primary constructor's default.
 */
package foregroundservice

data class NotifyInfo(
    val title: String = "",
    val content: String = "",
    val action: String = "com.dorratro.ttchat.main",
    val actionArgs: String = ""
) {
    constructor(map: Map<String, String>) : this(
        map["title"] ?: "",
        map["content"] ?: "",
        map["action"] ?: "com.dorratro.ttchat.main",
        map["actionArgs"] ?: ""
    )
}
