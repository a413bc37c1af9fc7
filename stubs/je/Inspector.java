// Stand-in for the GL renderer's weather inspector: geometry only.
package je;

import rs.lib.mp.pixi.Container;

public class Inspector extends Container {
}
