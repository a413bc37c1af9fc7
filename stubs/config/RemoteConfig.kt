// Stand-in for the remote config service: values come from assets/remote_config.properties, overridable by system properties "remote.<key>".
package config

import core.Logger
import main.MainApp
import java.util.Properties

class RemoteConfig {
    private val props by lazy {
        Properties().also { p -> MainApp.getContext().assets.open("remote_config.properties").use { p.load(it) } }
    }

    fun getString(key: String): String? = System.getProperty("remote.$key") ?: props.getProperty(key)
    fun getBoolean(key: String): Boolean = getString(key).toBoolean()
    private fun getLong(key: String): Long = getString(key)?.trim()?.toLongOrNull() ?: 0L

    fun getReleaseVersionCode(): Long = getLong("release_version_code")
    fun getDiscountPercent(): Long = getLong("sale_discount_percent")
    val canUnlockForRu: Boolean get() = getBoolean("can_unlock_for_ru")

    fun isNewReleaseAvailable(): Boolean {
        val ctx = MainApp.getContext()
        val installed = try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode
        } catch (e: Exception) {
            Logger.warn("RemoteConfig: versionCode unknown, $e")
            return false
        }
        return getReleaseVersionCode() > installed
    }
}
