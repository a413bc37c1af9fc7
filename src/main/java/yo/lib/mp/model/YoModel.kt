/*
 * Holds the app-wide model singletons for options, remote config, edition, license, showcase and
 * location. Kotlin initializes object properties in declaration order, so remoteConfig exists
 * before LicenseManager receives it.
 */
package yo.lib.mp.model

import billing.LicenseManager
import config.RemoteConfig
import yo.lib.mp.model.landscape.showcase.ShowcaseRepo
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.Options

object YoModel {
    @JvmField val options = Options()
    @JvmField val remoteConfig = RemoteConfig()
    @JvmField var edition = Edition.REGULAR
    val licenseManager = LicenseManager(remoteConfig)
    val showcaseRepo = ShowcaseRepo()
    val locationManager = LocationManager()
    var avoidStoreLinking = false

    fun getOptions(): Options = options
    fun isFree(): Boolean = licenseManager.isFree()
}
