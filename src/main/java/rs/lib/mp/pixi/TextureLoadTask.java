package rs.lib.mp.pixi;

import rs.lib.android.pixi.AndroidBitmapTexture;
import rs.lib.mp.task.Task;

/** Loads the data of one texture. */
public abstract class TextureLoadTask extends Task {
    public AndroidBitmapTexture texture;

    public Renderer getRenderer() {
        return texture.getRenderer();
    }

    public static abstract class Factory {
        public abstract TextureLoadTask create();
    }
}
