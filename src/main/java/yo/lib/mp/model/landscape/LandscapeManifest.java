/*
 * Pairs a landscape's display name with its drawable resource id, and only drawableId can change.
 */
package yo.lib.mp.model.landscape;

public class LandscapeManifest {
    private final String name;
    public int drawableId;

    public LandscapeManifest(String name, int drawableId) {
        this.name = name;
        this.drawableId = drawableId;
    }

    public String getName() {
        return name;
    }
}
