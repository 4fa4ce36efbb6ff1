/*
 * Holds an integer type and a path, built from untyped maps.
 */
package app.collect

data class CollectFile(
    val type: Int,
    val path: String
) {
    companion object {
        fun fromMaps(arguments: List<Map<String, Any>>): List<CollectFile> {
            val data = ArrayList<CollectFile>(arguments.size)
            arguments.forEach { data.add(CollectFile(it)) }
            return data
        }
    }

    /**
     * Missing or wrongly typed entries fall back to 0 and an empty path rather than throwing.
     */
    constructor(arguments: Map<String, Any>) : this(
        type = arguments["type"] as? Int ?: 0,
        path = arguments["path"] as? String ?: ""
    )
}
