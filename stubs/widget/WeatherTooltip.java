// Stand-in for the GL renderer's weather tooltip: show/close state and placement under a target rect, no drawing.
package widget;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Stage;

public class WeatherTooltip extends Container {
    public int state;
    public final EventDispatcher<Event> onClose = new EventDispatcher<>();
    private Rectangle targetRect;
    private DisplayObject target;
    private String text = "";
    private int timeout;

    public WeatherTooltip() { setVisible(false); setHeight(40); }

    public Stage getStage() {
        DisplayObject d = this;
        while (d.parent != null) d = d.parent;
        return d instanceof Stage.Root ? ((Stage.Root) d).getStage() : null;
    }

    public void update() {
        setWidth(8f * text.length());
        if (targetRect == null) return;
        Point p = new Point(targetRect.getX() + (targetRect.getWidth() - getWidth()) / 2, targetRect.getY() + targetRect.getHeight());
        if (parent != null) parent.globalToLocal(p, p);
        setX(p.x);
        setY(p.y);
    }

    public Rectangle getTargetRect() { return targetRect; }
    public void setTargetRect(Rectangle v) { targetRect = v; update(); }
    public String getText() { return text; }
    public void setText(String v) { text = v == null ? "" : v; update(); }
    public void setTimeout(int ms) { timeout = ms; }
    public void setTarget(DisplayObject v) { target = v; }

    public void show() {
        state = 1;
        setVisible(true);
    }

    public void close() {
        state = 2;
        setVisible(false);
        onClose.fire(new Event("close", this));
    }

    public void dispose() {
        if (parent != null) parent.removeChild(this);
        onClose.removeAll();
        target = null;
    }
}
