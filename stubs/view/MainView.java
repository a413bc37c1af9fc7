// Stand-in for the GL renderer's main view: the ui tree and its layout, no drawing.
package view;

import glscreen.Landscape;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import timebar.TimelineView;
import toolbar.ToolbarView;
import ui.Button;
import ui.TopPanel;

public class MainView extends Container {
    private final float dpi;
    private final Landscape landscape;
    private final TopPanel topPanel;
    private final TimeControls timeControls = new TimeControls();
    private final Toolbar toolbar = new Toolbar();
    private final EventDispatcher<Event> onAfterLayout = new EventDispatcher<>();
    private final Object hintSkin = "hint";
    private String lastToast;

    public MainView(float dpi, Landscape landscape) {
        this.dpi = dpi;
        this.landscape = landscape;
        topPanel = new TopPanel(8 * dpi);
        addChild(topPanel);
        addChild(timeControls);
        addChild(toolbar.view);
    }

    public TimeControls getTimeControls() { return timeControls; }
    public TopPanel getTopPanel() { return topPanel; }
    public Toolbar getToolbar() { return toolbar; }
    public Landscape getLandscape() { return landscape; }
    public EventDispatcher<Event> getOnAfterLayout() { return onAfterLayout; }
    public Object getHintSkin() { return hintSkin; }
    public void showToast(String text) { lastToast = text; }
    public String getLastToast() { return lastToast; }

    public void layout() {
        float w = getWidth(), h = getHeight();
        topPanel.place(0, 0, w, 60 * dpi);
        ToolbarView bar = toolbar.view;
        bar.place(0, h - 56 * dpi, w, 56 * dpi);
        timeControls.place(0, bar.getY() - 90 * dpi, w, 90 * dpi);
        timeControls.timeline.place(0, 0, w, 50 * dpi);
        timeControls.liveControl.place(w - 90 * dpi, 50 * dpi, 80 * dpi, 36 * dpi);
        timeControls.liveControl.button.place(0, 0, 80 * dpi, 36 * dpi);
        landscape.layout(w, h);
        onAfterLayout.fire(new Event("afterLayout", this));
    }

    public static class TimeControls extends Container {
        private final TimelineView timeline = new TimelineView();
        private final LiveControl liveControl = new LiveControl();

        TimeControls() { addChild(timeline); addChild(liveControl); }

        public TimelineView getTimeline() { return timeline; }
        public LiveControl getLiveControl() { return liveControl; }
    }

    public static class LiveControl extends Container {
        private final Button button = new Button();

        LiveControl() { addChild(button); }

        public Button getButton() { return button; }
    }

    public static class Toolbar {
        private final ToolbarView view = new ToolbarView();

        public ToolbarView getView() { return view; }
    }
}
