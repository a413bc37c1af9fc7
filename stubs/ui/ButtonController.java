// Stand-in for the GL renderer's location button controller: a started flag, no drawing.
package ui;

public class ButtonController {
    private boolean started;

    public void start() { started = true; }
    public void stop() { started = false; }
    public boolean isStarted() { return started; }
}
