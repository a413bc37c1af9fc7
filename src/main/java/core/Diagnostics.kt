/*
 * Holds a process-wide debug flag and task counter, and logs named events.
 */
package core

object Diagnostics {
    var isDebug = false
    var pendingTaskCount = 0

    fun logEvent(name: String, value: String) {
        Logger.log("Diagnostics event $name: $value")
    }
}
