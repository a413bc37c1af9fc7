package support

import core.Logger

/** Stand-in for the analytics service: logs each event. */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) {
        Logger.log("analytics: $name ${params ?: ""}")
    }
}
