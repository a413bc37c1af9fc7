// Stand-in for the GL renderer's sprite: geometry only, no texture.
package rs.lib.mp.pixi;

public class Sprite extends DisplayObject {
}
