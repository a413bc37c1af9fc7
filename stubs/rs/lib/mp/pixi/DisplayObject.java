// Stand-in for the GL renderer's display object: plain geometry and events, no drawing.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class DisplayObject {
    public Container parent;
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    private float x, y, width, height, scaleX = 1, scaleY = 1, pivotX, pivotY, rotation, alpha = 1;
    private boolean visible = true;
    private String name;

    public Container getParent() { return parent; }

    public Container requireParent() {
        if (parent == null) throw new IllegalStateException("No parent: " + this);
        return parent;
    }

    private void changed() { onChange.fire(new Event("change", this)); }

    public float getX() { return x; }
    public void setX(float v) { if (x != v) { x = v; changed(); } }
    public float getY() { return y; }
    public void setY(float v) { if (y != v) { y = v; changed(); } }
    public float getWidth() { return width; }
    public void setWidth(float v) { if (width != v) { width = v; changed(); } }
    public float getHeight() { return height; }
    public void setHeight(float v) { if (height != v) { height = v; changed(); } }
    public void place(float x, float y, float w, float h) { setX(x); setY(y); setWidth(w); setHeight(h); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { if (visible != v) { visible = v; changed(); } }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float v) { scaleX = v; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float v) { scaleY = v; }
    public float getScale() { return scaleX; }
    public float getPivotX() { return pivotX; }
    public void setPivotX(float v) { pivotX = v; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float v) { pivotY = v; }
    public float getRotation() { return rotation; }
    public void setRotation(float v) { rotation = v; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float v) { alpha = v; }
    public String getName() { return name; }
    public void setName(String v) { name = v; }

    public Point localToGlobal(Point in, Point out) {
        float px = x + (in.x - pivotX) * scaleX, py = y + (in.y - pivotY) * scaleY;
        out.x = px;
        out.y = py;
        return parent == null ? out : parent.localToGlobal(out, out);
    }

    public Point globalToLocal(Point in, Point out) {
        Point q = parent == null ? new Point(in.x, in.y) : parent.globalToLocal(in, new Point());
        out.x = (q.x - x) / scaleX + pivotX;
        out.y = (q.y - y) / scaleY + pivotY;
        return out;
    }

    public Point globalToLocal(Point p) { return globalToLocal(p, new Point()); }
}
