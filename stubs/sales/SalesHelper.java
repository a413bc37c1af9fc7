// Stand-in for the store billing flow, always unpaid.
package sales;

import android.app.Activity;
import android.content.Context;

import core.Logger;

public class SalesHelper {
    public static void openPurchase(Activity activity) {
        Logger.log("SalesHelper.openPurchase(), no store billing: nothing granted");
    }

    public static void handleSubscription(Context context, boolean value) {
        Logger.log("SalesHelper.handleSubscription(" + value + ")");
    }
}
