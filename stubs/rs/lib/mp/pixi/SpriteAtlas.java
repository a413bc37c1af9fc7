// Stand-in for the GL renderer's sprite atlas: hands out named 144x144 sprites, no textures.
package rs.lib.mp.pixi;

public class SpriteAtlas {
    public Sprite createSprite(String name) {
        Sprite s = new Sprite();
        s.setName(name);
        s.setWidth(144);
        s.setHeight(144);
        return s;
    }

    public Sprite image(String name) { return createSprite(name); }
}
