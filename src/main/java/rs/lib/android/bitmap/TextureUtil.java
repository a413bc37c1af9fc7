package rs.lib.android.bitmap;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import imaging.TextureData;

public class TextureUtil {
    /**
     * Composes the bitmap over the opaque background colour (its alpha byte is ignored). A background
     * of 0x0 keeps the bitmap's own alpha.
     */
    public static TextureData createTextureData(Bitmap bitmap, String name, int backgroundColor) {
        if (bitmap.isRecycled()) throw new IllegalStateException("Bitmap is recycled, " + name);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (backgroundColor != 0) {
            int bgR = (backgroundColor >> 16) & 0xff, bgG = (backgroundColor >> 8) & 0xff, bgB = backgroundColor & 0xff;
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int a = p >>> 24, na = 255 - a;
                int r = (((p >> 16) & 0xff) * a + bgR * na + 127) / 255;
                int g = (((p >> 8) & 0xff) * a + bgG * na + 127) / 255;
                int b = ((p & 0xff) * a + bgB * na + 127) / 255;
                pixels[i] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return new TextureData(IntBuffer.wrap(pixels), w, h);
    }
}
