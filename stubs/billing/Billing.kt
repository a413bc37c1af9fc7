// Stand-in for the store billing service: always unpaid; a purchase never succeeds.
package billing

import android.app.Activity
import core.Logger

class Billing {
    fun isAvailable(): Boolean = true

    fun purchase(activity: Activity): Boolean {
        Logger.log("Billing.purchase(): unpaid")
        return false
    }
}
