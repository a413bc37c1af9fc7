package ui;

import screen.HostScreen;

/** What a controller is hosted by: it gives the screen the controller works on. */
public interface Host {
    /**
     * MainWin returns the screen it was built with.
     */
    HostScreen getScreen();
}
