// Stand-in for the GL renderer's scene: a container placed in an overlay, no drawing.
package stage;

import rs.lib.mp.pixi.Container;

public class Scene extends Container {
}
