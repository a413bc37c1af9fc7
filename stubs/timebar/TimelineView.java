// Stand-in for the GL renderer's timeline view: geometry only, nothing to validate.
package timebar;

import rs.lib.mp.pixi.Container;

public class TimelineView extends Container {
    public void validate() {}
}
