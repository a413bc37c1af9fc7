// Stand-in for the GL renderer's inspector controller: open state and an open event, no drawing.
package je;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class InspectorController {
    private final EventDispatcher<Event> onOpen = new EventDispatcher<>();
    private final InspectorFolder folder;
    private boolean open;

    public InspectorController(InspectorFolder folder) { this.folder = folder; }

    public EventDispatcher<Event> getOnOpen() { return onOpen; }
    public boolean isOpen() { return open; }

    public void open() {
        open = true;
        if (folder != null) folder.setOpen(true);
        onOpen.fire(new Event("open", this));
    }

    public void close() {
        open = false;
        if (folder != null) folder.setOpen(false);
    }
}
