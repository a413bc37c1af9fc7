// Stand-in for the GL renderer's hud: plain state and events, no drawing.
package pe;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Container;

public class Hud extends Container {
    public final EventDispatcher<Object> expandedEvent = new EventDispatcher<>();
    public final EventDispatcher<Object> collapsedEvent = new EventDispatcher<>();
    private final Bar bar;
    private boolean expanded = true;

    public Hud(float barHeight) { bar = new Bar(barHeight); }

    public Bar getBar() { return bar; }
    public boolean isExpanded() { return expanded; }
    public boolean isCollapsed() { return !expanded; }

    public void setExpanded(boolean v) {
        if (expanded == v) return;
        expanded = v;
        (v ? expandedEvent : collapsedEvent).fire(this);
    }

    public static class Bar {
        private final float barHeight;
        private float progress;

        public Bar(float barHeight) { this.barHeight = barHeight; }

        public float getBarHeight() { return barHeight; }
        public float getProgress() { return progress; }
        public void setProgress(float v) { progress = v; }
    }
}
