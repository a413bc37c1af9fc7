// Stand-in for the licence service: always unpaid; nothing here grants a purchase.
package billing

import config.RemoteConfig
import yo.lib.mp.model.IBillingModel

class LicenseManager(private val remoteConfig: RemoteConfig) {
    private var isPurchased = false
    val isSaleMode: Boolean get() = remoteConfig.getBoolean("sale_mode")
    private var unlockedForPeople = false
    val billingModel: IBillingModel? = object : IBillingModel {
        override val isUnlockedForPeople get() = unlockedForPeople
    }

    fun isFree(): Boolean = !isPurchased
    private var subscription = false
    fun isSubscriptionPowered(): Boolean = subscription
    fun setPurchasedForTest(value: Boolean) {
        isPurchased = value
    }

    fun setSubscriptionForTest(value: Boolean) {
        subscription = value
    }

    fun setUnlockedForPeopleForTest(value: Boolean) {
        unlockedForPeople = value
    }
}
