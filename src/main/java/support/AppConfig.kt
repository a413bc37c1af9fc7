package support

/** Build flags. */
object AppConfig {
    @JvmField var debug = false
    val isDebug: Boolean get() = debug
    val isTest = false
}
