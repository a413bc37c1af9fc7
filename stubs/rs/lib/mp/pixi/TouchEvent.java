// Stand-in for the GL renderer's touch event: carries no data.
package rs.lib.mp.pixi;

public class TouchEvent {
}
