// Stand-in for the GL renderer's toolbar view: geometry only.
package toolbar;

import rs.lib.mp.pixi.Container;

public class ToolbarView extends Container {
}
