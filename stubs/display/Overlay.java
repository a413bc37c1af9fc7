// Stand-in for the GL renderer's overlay: a lock flag, no drawing.
package display;

import rs.lib.mp.pixi.Container;

public class Overlay extends Container {
    private boolean locked;

    public void lock() { locked = true; }
    public void unlock() { locked = false; }
    public boolean isLocked() { return locked; }
}
