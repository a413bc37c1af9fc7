// Stand-in for the GL renderer's session stage view: the stage size as floats plus metrics.
package rs.lib.mp.pixi;

public class StageInfo {
    private final Stage stage;

    public StageInfo(Stage stage) { this.stage = stage; }

    public float getWidth() { return stage.getWidth(); }
    public float getHeight() { return stage.getHeight(); }
    public Metrics getMetrics() { return stage.getMetrics(); }
}
