// Stand-in for the GL renderer's weather indicator: geometry only, nothing to validate.
package fe;

import rs.lib.mp.pixi.Container;

public class Indicator extends Container {
    public void validate() {}
}
