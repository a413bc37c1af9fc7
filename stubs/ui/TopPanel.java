// Stand-in for the GL renderer's top panel: size and a bottom margin style, no drawing.
package ui;

import rs.lib.mp.pixi.Container;

public class TopPanel extends Container {
    private final Style style;

    public TopPanel(float bottomMargin) { style = new Style(bottomMargin); }

    public Style getStyle() { return style; }

    public static class Style {
        private final float bottomMargin;

        public Style(float bottomMargin) { this.bottomMargin = bottomMargin; }

        public float getBottomMargin() { return bottomMargin; }
    }
}
