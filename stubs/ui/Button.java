// Stand-in for the GL renderer's button: a blinking flag, no drawing.
package ui;

import rs.lib.mp.pixi.Sprite;

public class Button extends Sprite {
    private boolean blinking;

    public void startBlinking() { blinking = true; }
    public void stopBlinking() { blinking = false; }
    public boolean isBlinking() { return blinking; }
}
