package graphics;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs bitmaps in Java: an optional downscale, a two-pass box blur of all ARGB channels, an upscale back. */
public class BitmapBlur {
    public BitmapBlur(Context context) {
    }

    /** Returns a new blurred bitmap of the same size. The radius is in pixels of the downscaled copy. */
    public Bitmap applyBlur(Bitmap source, float radius, float scale) {
        int w = source.getWidth(), h = source.getHeight();
        // A scale outside (0,1) blurs at full size. Each side stays at least 1px, e.g. 1000x10 at
        // 0.04 gives 40x1.
        Bitmap work = scale > 0 && scale < 1
            ? Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true)
            : source;
        int sw = work.getWidth(), sh = work.getHeight();
        int[] pixels = new int[sw * sh];
        int[] transposed = new int[sw * sh];
        work.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        // The radius rounds to at least 1, e.g. 0.3 gives a 3-pixel window.
        int r = Math.max(1, Math.round(radius));
        // Each pass writes its output transposed, so after two passes the pixels are back in their
        // original order.
        blurRows(pixels, transposed, sw, sh, r);
        blurRows(transposed, pixels, sh, sw, r);
        Bitmap blurred = Bitmap.createBitmap(pixels, sw, sh, Bitmap.Config.ARGB_8888);
        // Only the scaled copy is recycled. The caller's source is left alone.
        if (work != source) work.recycle();
        if (sw == w && sh == h) return blurred;
        Bitmap result = Bitmap.createScaledBitmap(blurred, w, h, true);
        blurred.recycle();
        return result;
    }

    public void dispose() {
    }

    /** Box-blurs each row of in (w x h) and writes it as a column of out (h x w). */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        // The window is 2r+1 pixels wide. Edge pixels repeat past the borders.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel sum is at most 255 times div, so it fits in an int. Division
                // floors.
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                // Slides the window: adds the pixel at x+r+1 and drops the one at x-r, both
                // clamped to the row.
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                int pOut = in[row + Math.max(x - r, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
