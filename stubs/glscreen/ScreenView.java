// Stand-in for the GL renderer's screen view: builds and lays out the display tree, no drawing.
package glscreen;

import display.Overlay;
import je.InspectorController;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.SpriteAtlas;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.StageInfo;
import rs.lib.mp.pixi.TouchEvent;
import stage.Scene;
import stage.StageHost;
import ui.UiManager;
import view.MainView;

public class ScreenView implements StageHost {
    private final Stage stage;
    private final Scene scene = new Scene();
    private final Landscape landscape;
    private final MainView mainView;
    private final Session session;
    private final SpriteAtlas atlas = new SpriteAtlas();
    private final InspectorController inspectorController;
    private final EventDispatcher<TouchEvent> onTouch = new EventDispatcher<>();

    public ScreenView(int width, int height, float dpiScale) {
        stage = new Stage(width, height, dpiScale);
        landscape = new Landscape(dpiScale);
        scene.addChild(landscape);
        Overlay overlay = new Overlay();
        overlay.addChild(scene);
        mainView = new MainView(dpiScale, landscape);
        mainView.addChild(overlay);
        stage.addChild(mainView);
        session = new Session(new StageInfo(stage), landscape);
        inspectorController = new InspectorController(landscape.getPanels().getInspectorFolder());
        overlay.setWidth(width);
        overlay.setHeight(height);
        scene.setWidth(width);
        scene.setHeight(height);
        mainView.setWidth(width);
        mainView.setHeight(height);
        mainView.layout();
    }

    public MainView getMainView() { return mainView; }
    public Stage getStage() { return stage; }
    public EventDispatcher<TouchEvent> getOnTouch() { return onTouch; }
    public Session getSession() { return session; }
    public SpriteAtlas getAtlas() { return atlas; }
    public InspectorController getInspectorController() { return inspectorController; }
    public Scene getScene() { return scene; }
    public EventDispatcher<Event> getOnAfterLayout() { return mainView.getOnAfterLayout(); }
    public void addChild(DisplayObject child) { stage.addChild(child); }
    public UiManager getUiManager() { return stage.getUiManager(); }
    public void tick(long ms) { landscape.getCore().getTicker().tick(ms); }
}
