package push.analytic.message

import android.os.Bundle

/** The extras of a push intent as a map for the Dart side. */
fun Bundle.toMap(): Map<String, Any?> = keySet().associateWith { get(it) }
