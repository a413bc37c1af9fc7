// Stand-in for the GL renderer's point: two public floats.
package rs.lib.mp.pixi;

public class Point {
    public float x, y;

    public Point() {}

    public Point(float x, float y) { this.x = x; this.y = y; }
}
