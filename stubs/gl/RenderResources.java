// Stand-in for the GL renderer's resources: no GL, gives the texture load thread.
package gl;

import core.ThreadController;
import core.Threads;

public class RenderResources {
    public ThreadController getLoadThread() { return Threads.getLoadThread(); }
}
