package imaging;

import java.nio.IntBuffer;

import core.Logger;

/** Decoded texture pixels: one ARGB int per pixel, row by row. */
public class TextureData {
    public final int width;
    public final int height;
    private IntBuffer buffer;

    public TextureData(IntBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    /** Null once released. */
    public IntBuffer getBuffer() { return buffer; }

    public int getPixelCount() { return width * height; }

    public void release(String reason) {
        if (buffer == null) Logger.warn("TextureData released twice, " + reason);
        buffer = null;
    }
}
