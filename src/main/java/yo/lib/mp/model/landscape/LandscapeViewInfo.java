package yo.lib.mp.model.landscape;

/** One view of a landscape (the default view has a null id), with its manifest. */
public class LandscapeViewInfo {
    /**
     * Compared with equals against id; the default view's null id never matches it.
     */
    public static final String ID_NIGHT = "night";

    public final LandscapeInfo landscapeInfo;
    public final String id;
    public final ViewManifest manifest;

    public LandscapeViewInfo(LandscapeInfo landscapeInfo, String id, ViewManifest manifest) {
        this.landscapeInfo = landscapeInfo;
        this.id = id;
        this.manifest = manifest;
    }

    public static class ViewManifest {
        /** NaN means no mask blur. */
        public float maskBlurRadius = Float.NaN;
        public float maskBlurScale = 1f;
        public boolean isOutlineBlurRequired;
    }
}
