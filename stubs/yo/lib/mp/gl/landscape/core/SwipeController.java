// Stand-in for the GL renderer's landscape swipe controller: swipe start and end events only.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class SwipeController {
    public final EventDispatcher<Event> onSwipeStart = new EventDispatcher<>();
    public final EventDispatcher<Event> onSwipeEnd = new EventDispatcher<>();
}
