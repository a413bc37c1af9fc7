/*
 * Holds one landscape's state, and apply writes it back through LandscapeInfoCollection, which
 * keeps it as JSON in preferences. A trial is a day counter plus a start timestamp. The counter's
 * -1 default means no trial, and isTrialOver compares counter times days against the current time.
 */
package yo.lib.mp.model.landscape;

public class LandscapeInfo {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final String id;
    private String localPath;
    public boolean hasManifest;
    /**
     * Starts as a manifest with a null name and drawable 0. hasManifest stays false until
     * setManifest replaces it.
     */
    private LandscapeManifest manifest = new LandscapeManifest(null, 0);
    private boolean isNew;
    private boolean isNotified;
    private int trialDaysCounter = -1;
    private long trialTimestamp;
    private boolean rewardedTrial;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String value) { localPath = value; }
    public LandscapeManifest getManifest() { return manifest; }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
        hasManifest = true;
    }

    public boolean isNew() { return isNew; }
    public void setNew(boolean value) { isNew = value; }
    public boolean isNotified() { return isNotified; }
    public void setNotified(boolean value) { isNotified = value; }
    public int getTrialDaysCounter() { return trialDaysCounter; }
    public void setTrialDaysCounter(int value) { trialDaysCounter = value; }
    public long getTrialTimestamp() { return trialTimestamp; }
    public void setTrialTimestamp(long value) { trialTimestamp = value; }
    public boolean isRewardedTrial() { return rewardedTrial; }
    public void setRewardedTrial(boolean value) { rewardedTrial = value; }

    public boolean isTrial() {
        return trialDaysCounter >= 0;
    }

    public boolean isTrialOver(long now) {
        // With counter 3 and timestamp T, the trial is over once now passes T plus 3 days. A
        // counter of 0 is over at once, and -1 is never over.
        return isTrial() && (trialDaysCounter == 0 || trialTimestamp + trialDaysCounter * DAY_MS < now);
    }

    public void apply() {
        LandscapeInfoCollection.put(this);
        LandscapeInfoCollection.apply();
    }

    public static boolean isLocal(String id) {
        return !id.contains("://") && !id.startsWith("com.");
    }

    public static boolean isContentUrl(String id) {
        return id.startsWith("content://");
    }

    public static boolean isAssetsUrl(String id) {
        return id.startsWith("assets://");
    }
}
