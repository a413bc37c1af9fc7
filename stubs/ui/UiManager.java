// Stand-in for the GL renderer's ui manager: dpi scale, text styles and controller factories.
package ui;

public class UiManager {
    private final float dpiScale;
    private final TextStyles textStyles;
    private final DiscoveryContext discoveryContext = new DiscoveryContext(this);

    public UiManager(float dpiScale) {
        this.dpiScale = dpiScale;
        textStyles = new TextStyles(new TextStyle(16 * dpiScale));
    }

    public float getDpiScale() { return dpiScale; }
    public TextStyles getTextStyles() { return textStyles; }
    private ButtonController buttonController;
    public ButtonController createButtonController() { return buttonController = new ButtonController(); }
    public ButtonController getButtonController() { return buttonController; }
    public DiscoveryContext getDiscoveryContext() { return discoveryContext; }

    public static class TextStyles {
        private final TextStyle defaultStyle;

        public TextStyles(TextStyle defaultStyle) { this.defaultStyle = defaultStyle; }

        public TextStyle getDefault() { return defaultStyle; }
    }

    public static class TextStyle {
        private final float size;

        public TextStyle(float size) { this.size = size; }

        public float getSize() { return size; }
    }
}
