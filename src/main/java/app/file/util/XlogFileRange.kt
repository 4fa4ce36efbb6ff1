package app.file.util

/** The day in an xlog file's name (`<prefix>_yyyyMMdd.xlog`, or `_yyyyMMdd_<n>.xlog` when split) and whether it lies between two `yyyy-MM-dd` days. */
object XlogFileRange {
    private val day = Regex("_(\\d{8})(_\\d+)?\\.xlog$")

    /** The file's day as `yyyyMMdd`, or null when the name holds none. */
    fun parseFileTime(path: String): String? = day.find(path)?.groupValues?.get(1)

    /** Whether [fileDay] lies from [startTime] to [endTime], both days included; a blank bound leaves that side open. */
    fun isInRange(fileDay: String, startTime: String, endTime: String) =
        (startTime.isBlank() || fileDay >= startTime.replace("-", "")) && (endTime.isBlank() || fileDay <= endTime.replace("-", ""))
}
