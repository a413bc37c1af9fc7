// Stand-in for the GL renderer's landscape view: hud, panels, controls, ticker and layout events, no drawing.
package glscreen;

import fe.Indicator;
import je.Inspector;
import je.InspectorFolder;
import me.TimeBar;
import pe.Hud;
import r7.Ticker;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import yo.lib.mp.gl.landscape.core.SwipeController;

public class Landscape extends Container {
    public final EventDispatcher<Event> onAfterLayout = new EventDispatcher<>();
    private final float dpi;
    private final Hud hud;
    private final Controls controls = new Controls();
    private final Panels panels = new Panels();
    private final Core core = new Core();
    private final SwipeController swipeController = new SwipeController();

    public Landscape(float dpi) {
        this.dpi = dpi;
        hud = new Hud(4 * dpi);
        addChild(hud);
        hud.addChild(panels.indicator);
        hud.addChild(panels.inspector);
        hud.addChild(panels.inspectorFolder);
        addChild(controls.timeBar);
    }

    public Hud getHud() { return hud; }
    public Controls getControls() { return controls; }
    public Panels getPanels() { return panels; }
    public Core getCore() { return core; }
    public SwipeController getSwipeController() { return swipeController; }
    public EventDispatcher<Event> getOnAfterLayout() { return onAfterLayout; }
    public Rectangle getBounds() { return new Rectangle(getX(), getY(), getWidth(), getHeight()); }

    public void layout(float w, float h) {
        place(0, 0, w, h);
        hud.place(0, 0, w, 110 * dpi);
        panels.indicator.place(10 * dpi, 10 * dpi, 100 * dpi, 50 * dpi);
        panels.inspectorFolder.place(w - 50 * dpi, 10 * dpi, 40 * dpi, 40 * dpi);
        panels.inspector.place(10 * dpi, 60 * dpi, w - 20 * dpi, 40 * dpi);
        controls.timeBar.place(0, hud.getY() + hud.getHeight(), w, 30 * dpi);
        onAfterLayout.fire(new Event("afterLayout", this));
    }

    public static class Controls {
        private final TimeBar timeBar = new TimeBar();

        public TimeBar getTimeBar() { return timeBar; }
    }

    public static class Panels {
        private final Indicator indicator = new Indicator();
        private final Inspector inspector = new Inspector();
        private final InspectorFolder inspectorFolder = new InspectorFolder();

        public Indicator getIndicator() { return indicator; }
        public Inspector getInspector() { return inspector; }
        public InspectorFolder getInspectorFolder() { return inspectorFolder; }
    }

    public static class Core {
        private final Ticker ticker = new Ticker();

        public Ticker getTicker() { return ticker; }
    }
}
