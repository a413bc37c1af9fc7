// Stand-in for the GL renderer's rectangle: plain position and size.
package rs.lib.mp.pixi;

public class Rectangle {
    private float x, y;
    private final float width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public float getX() { return x; }
    public void setX(float v) { x = v; }
    public float getY() { return y; }
    public void setY(float v) { y = v; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
