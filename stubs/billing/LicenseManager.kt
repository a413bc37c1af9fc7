// Stand-in for the licence service: always unpaid; nothing here grants a purchase.
package billing

import config.RemoteConfig
import yo.lib.mp.model.IBillingModel

class LicenseManager(private val remoteConfig: RemoteConfig) {
    private var isPurchased = false
    val isSaleMode: Boolean get() = remoteConfig.getBoolean("sale_mode")
    val billingModel: IBillingModel? = object : IBillingModel {
        override val isUnlockedForPeople = false
    }

    fun isFree(): Boolean = !isPurchased
    fun isSubscriptionPowered(): Boolean = false
    fun setPurchasedForTest(value: Boolean) {
        isPurchased = value
    }
}
