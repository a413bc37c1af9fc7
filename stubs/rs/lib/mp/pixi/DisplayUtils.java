// Stand-in for the GL renderer's display helpers: scaled size only.
package rs.lib.mp.pixi;

public class DisplayUtils {
    public static float heightOf(DisplayObject d) { return d.getHeight() * d.getScaleY(); }
}
