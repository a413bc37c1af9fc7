// Stand-in for the GL renderer's stage: pixel size, ui manager, input events and a root container, no drawing.
package rs.lib.mp.pixi;

import java.util.List;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import ui.UiManager;

public class Stage {
    private final int width, height;
    private final UiManager uiManager;
    private final Metrics metrics;
    private final Input input = new Input();
    private final Root root = new Root(this);

    public Stage(int width, int height, float dpiScale) {
        this.width = width;
        this.height = height;
        uiManager = new UiManager(dpiScale);
        metrics = new Metrics(dpiScale, 16 * dpiScale);
        root.setWidth(width);
        root.setHeight(height);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public UiManager getUiManager() { return uiManager; }
    public Metrics getMetrics() { return metrics; }
    public Input getInput() { return input; }
    public Container getRoot() { return root; }
    public void addChild(DisplayObject child) { root.addChild(child); }
    public void removeChild(DisplayObject child) { root.removeChild(child); }
    public List<DisplayObject> getChildren() { return root.getChildren(); }

    public static class Input {
        private final EventDispatcher<Event> onAction = new EventDispatcher<>();

        public EventDispatcher<Event> getOnAction() { return onAction; }
    }

    public static class Root extends Container {
        private final Stage stage;

        Root(Stage stage) { this.stage = stage; }

        public Stage getStage() { return stage; }
    }
}
