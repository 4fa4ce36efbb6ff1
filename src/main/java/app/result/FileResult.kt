/*
 * Holds a success flag, an optional file path and an optional error message, and flattens them
 * into a string-keyed map.
 */
package app.result

class FileResult(
    var isSuccess: Boolean,
    var filePath: String?,
    var errorMessage: String?,
) {

    fun toMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["isSuccess"] = isSuccess
        map["filePath"] = filePath
        map["errorMessage"] = errorMessage
        return map
    }

}
