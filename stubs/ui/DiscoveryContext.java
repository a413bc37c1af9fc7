// Stand-in for the GL renderer's discovery context: holds the ui manager.
package ui;

public class DiscoveryContext {
    private final UiManager uiManager;

    public DiscoveryContext(UiManager uiManager) { this.uiManager = uiManager; }

    public UiManager getUiManager() { return uiManager; }
}
