// Stand-in for the rewarded-ad service: no ad can be watched here, so it never grants by itself.
package reward;

import android.app.Activity;

import dialogs.MessageDialog;
import rs.lib.mp.event.Callback;

public class RewardedUnlock {
    public static final int CODE_GRANTED = 1;
    public static final int CODE_NOT_AVAILABLE = 6;
    private static int grantDaysForTest;

    /** Only a test may call this: the next request grants a trial of this many days. */
    public static void grantNextForTest(int days) {
        grantDaysForTest = days;
    }

    public static void request(Activity activity, Callback<MessageDialog.UnlockResult> callback) {
        int days = grantDaysForTest;
        grantDaysForTest = 0;
        callback.call(days > 0 ? new MessageDialog.UnlockResult(CODE_GRANTED, days) : new MessageDialog.UnlockResult(CODE_NOT_AVAILABLE, null));
    }
}
