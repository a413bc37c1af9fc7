// Stand-in for the GL renderer's session: the stage size/metrics view and the landscape.
package glscreen;

import rs.lib.mp.pixi.StageInfo;

public class Session {
    private final StageInfo stage;
    private final Landscape landscape;

    public Session(StageInfo stage, Landscape landscape) { this.stage = stage; this.landscape = landscape; }

    public StageInfo getStage() { return stage; }
    public Landscape getLandscape() { return landscape; }
}
