// Stand-in for the GL renderer's skin manager: scale 1.
package skin;

public class SkinManager {
    public static final SkinManager instance = new SkinManager();

    public float getScale() { return 1f; }
}
