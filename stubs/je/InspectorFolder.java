// Stand-in for the GL renderer's inspector folder: open state, a pressed button and a change event, no drawing.
package je;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Container;

public class InspectorFolder extends Container {
    public final EventDispatcher<Object> changedEvent = new EventDispatcher<>();
    private final FolderButton button = new FolderButton();
    private boolean open;

    public FolderButton getButton() { return button; }
    public boolean isOpen() { return open; }

    public void setOpen(boolean v) {
        if (open == v) return;
        open = v;
        changedEvent.fire(this);
    }

    public static class FolderButton {
        private boolean pressed;

        public boolean isPressed() { return pressed; }
        public void setPressed(boolean v) { pressed = v; }
    }
}
