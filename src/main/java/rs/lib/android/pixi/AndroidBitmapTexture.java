package rs.lib.android.pixi;

import imaging.TextureData;
import rs.lib.mp.pixi.Renderer;

/** A texture whose pixels are decoded from an Android bitmap. */
public class AndroidBitmapTexture {
    private final Renderer renderer;
    private String debugName;
    private TextureData textureData;
    private int sampleSize = 1;

    public AndroidBitmapTexture(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() { return renderer; }

    public void setDebugName(String debugName) { this.debugName = debugName; }

    public TextureData getTextureData() { return textureData; }

    public void setTextureData(TextureData textureData) { this.textureData = textureData; }

    public int getSampleSize() { return sampleSize; }

    public void setSampleSize(int sampleSize) { this.sampleSize = sampleSize; }

    @Override
    public String toString() {
        return "AndroidBitmapTexture " + debugName;
    }
}
