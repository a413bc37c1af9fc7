package trial;

import yo.lib.mp.model.landscape.LandscapeInfo;

/** Gives a landscape the rewarded trial days that an unlock granted. */
public class TrialUnlocker {
    public static void unlock(LandscapeInfo info, Object grantedDays) {
        info.setRewardedTrial(true);
        // grantedDays must be a non-null Integer, otherwise the cast or the unboxing throws.
        info.setTrialDaysCounter((Integer) grantedDays);
    }
}
