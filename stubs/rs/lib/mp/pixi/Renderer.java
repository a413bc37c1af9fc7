// Stand-in for the GL renderer: no GL, gives the host and its resources.
package rs.lib.mp.pixi;

import gl.RenderResources;

public class Renderer {
    private final Host host = new Host();

    public Host getHost() { return host; }

    public static class Host {
        private final RenderResources resources = new RenderResources();

        public RenderResources getResources() { return resources; }
    }
}
