// Stand-in for the GL renderer's label: text, skins and a size measured from the text, no drawing.
package g7;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Rectangle;

public class Label extends Container {
    public final EventDispatcher<Event> clickEvent = new EventDispatcher<>();
    private final Format format = new Format();
    private String text = "";
    private boolean valid, enabled = true;
    private String backgroundSkin, colorSkin;
    private float fontSize, minWidth, minHeight;
    private Rectangle parentBounds;

    public Format getFormat() { return format; }
    public void invalidate() { valid = false; }
    public void initialize() { apply(); }

    public void apply() {
        if (valid) return;
        valid = true;
        setWidth(Math.max(minWidth, Math.min(format.maxWidth, 8f * text.length())));
        setHeight(Math.max(minHeight, 40));
    }

    public String getText() { return text; }
    public void setText(String v) { text = v == null ? "" : v; invalidate(); }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { enabled = v; }
    public void setBackgroundSkin(String v) { backgroundSkin = v; }
    public void setColorSkin(String v) { colorSkin = v; }
    public void setFont(float size) { fontSize = size; }
    public void setParentBounds(Rectangle v) { parentBounds = v; }
    public float getMinWidth() { return minWidth; }
    public void setMinWidth(float v) { minWidth = v; invalidate(); }
    public float getMinHeight() { return minHeight; }
    public void setMinHeight(float v) { minHeight = v; invalidate(); }
    public void click() { clickEvent.fire(new Event("click", this)); }

    public class Format {
        private float maxWidth = Float.MAX_VALUE;

        public float getMaxWidth() { return maxWidth; }
        public void setMaxWidth(float v) { maxWidth = v; invalidate(); }
    }
}
