// Stand-in for the GL renderer's stage host: what guides need from the screen.
package stage;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

public interface StageHost {
    EventDispatcher<Event> getOnAfterLayout();
    Stage getStage();
    void addChild(DisplayObject child);
    Scene getScene();
}
