// Stand-in for the GL renderer's hint box: text, styles and a size measured from the text, no drawing.
package ui;

import rs.lib.mp.pixi.Container;

public class HintBox extends Container {
    public UiManager.TextStyle textStyle;
    private final TextLabel label = new TextLabel();
    private String text = "";
    private boolean valid;
    private int targetAlpha = 1, fadeDelay;
    private String alphaStyle, colorStyle;
    private boolean enabled = true;
    private Object skin;

    public TextLabel getLabel() { return label; }
    public void invalidate() { valid = false; }

    public void apply() {
        if (valid) return;
        valid = true;
        setWidth(Math.min(label.maxWidth, 8f * text.length()));
        setHeight(40);
    }

    public String getText() { return text; }
    public void setText(String v) { text = v == null ? "" : v; invalidate(); }
    public void setTargetAlpha(int v) { targetAlpha = v; }
    public void setFadeDelay(int v) { fadeDelay = v; }
    public void setAlphaStyle(String v) { alphaStyle = v; }
    public void setColorStyle(String v) { colorStyle = v; }
    public void setEnabled(boolean v) { enabled = v; }
    public void setSkin(Object v) { skin = v; }

    public class TextLabel {
        private float maxWidth = Float.MAX_VALUE;

        public void setMaxWidth(float v) { maxWidth = v; invalidate(); }
    }
}
