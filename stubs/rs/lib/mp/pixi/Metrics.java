// Stand-in for the GL renderer's stage metrics: dpi scale and default font size.
package rs.lib.mp.pixi;

public class Metrics {
    private final float scale;
    private final Font font;

    public Metrics(float scale, float fontSize) { this.scale = scale; font = new Font(fontSize); }

    public float getScale() { return scale; }
    public Font getFont() { return font; }

    public static class Font {
        private final float size;

        public Font(float size) { this.size = size; }

        public float getSize() { return size; }
    }
}
