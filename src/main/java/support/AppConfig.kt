/*
 * Holds build flags: isDebug can be changed at runtime, while isTest is fixed to false.
 */
package support

/** Build flags. */
object AppConfig {
    @JvmField var isDebug = false
    val isTest = false
}
