/*
 * Builds landscape fixtures in a folder, in a zip, behind a content URI and as missing assets,
 * loads them through PhotoTextureLoadTask's factory into an AndroidBitmapTexture, and checks the
 * decoded pixels. Every fixture photo is 64x32, red in columns 0–31 and blue in 32–63, and the
 * mask is opaque black in columns 0–15 and transparent after that. So probing row 16 at x=4, 24
 * and 48 tells the cut, kept-red and kept-blue regions apart. Native graphics mode makes Bitmap
 * compress and decode produce real pixels, and run() pumps the main looper until the task
 * finishes.
 */
package app.photo;

import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.CompressFormat.PNG;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import imaging.TextureData;
import rs.lib.android.pixi.AndroidBitmapTexture;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.TextureLoadTask;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeViewInfo;
import yo.lib.mp.model.landscape.LandscapeViewInfo.ViewManifest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTextureLoadTaskTest {
    /**
     * ARGB ints whose top byte is alpha, so all three are fully opaque.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    /**
     * JUnit makes a new instance for each test, so each test starts with its own texture;
     * loadWithoutMaskSucceeds swaps in a new one by hand between its two loads.
     */
    AndroidBitmapTexture texture = new AndroidBitmapTexture(new Renderer());

    // The app's job: folder landscape, photo masked over white
    @Test public void folderLandscapeLoadsMaskedPhotoOverWhite() throws Exception {
        // Columns 0–15 lie under the black mask and read white, 16–31 read the red photo and 32+
        // the blue; sample size 1 keeps the full 64x32 size.
        TextureLoadTask t = run(load(folder("a", "", true)));
        assertTrue(t.isSuccess);
        assertNull(t.error);
        assertEquals(1, texture.getSampleSize());
        assertEquals(64, tex().width);
        assertEquals(32, tex().height);
        assertPixel(WHITE, 4, 16);
        assertPixel(RED, 24, 16);
        assertPixel(BLUE, 48, 16);
    }

    // Sources and options: mask blur, zip, content URI, assets, night view, clearMask, no mask
    @Test public void maskBlurCutsEdgePartly() throws Exception {
        ViewManifest m = new ViewManifest();
        m.maskBlurRadius = 0.5f;
        assertTrue(run(load(folder("b", "", true), null, m, false)).isSuccess);
        // White has green 255 and red has green 0, so a value in between at x=20, four columns
        // right of the mask edge at 16, shows the blurred edge blending the two.
        int g = Color.green(px(20, 16));
        assertTrue("partly cut, g=" + g, g > 30 && g < 225);
        // Points far from the edge, x=2 and x=56, still read pure white and blue.
        assertPixel(WHITE, 2, 16);
        assertPixel(BLUE, 56, 16);
    }

    @Test public void zipLandscapeLoads() throws Exception {
        assertTrue(run(load(zipInfo("z", true))).isSuccess);
        assertPixel(WHITE, 4, 16);
        assertPixel(RED, 24, 16);
    }

    @Test public void contentUriZipLoads() throws Exception {
        String uri = "content://app.test/landscape/1";
        byte[] bytes = zip(true);
        // Robolectric's content resolver serves the zip bytes for this URI, with a new stream for
        // each open.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
            .registerInputStreamSupplier(Uri.parse(uri), () -> new ByteArrayInputStream(bytes));
        // The id carries the content URI and the local path is null.
        assertTrue(run(load(info(uri, null))).isSuccess);
        assertPixel(WHITE, 4, 16);
        assertPixel(BLUE, 48, 16);
    }

    @Test public void assetsLandscapeWithoutAssetFilesFails() throws Exception {
        // No asset files exist under landscape/none, so the load is expected to end with an error.
        assertFailed(run(load(info("assets://landscape/none", "landscape/none"))));
    }

    @Test public void nightViewKeepsAlpha() throws Exception {
        // The "night_" prefix names the night view's photo and mask files.
        LandscapeInfo i = folder("n", "night_", true);
        assertTrue(run(load(i, LandscapeViewInfo.ID_NIGHT, new ViewManifest(), false)).isSuccess);
        // Under the night view the cut area has alpha 0 instead of white.
        assertEquals(0, Color.alpha(px(4, 16)));
        assertPixel(RED, 24, 16);
    }

    @Test public void clearMaskZeroesAllPixels() throws Exception {
        assertTrue(run(load(folder("c", "", true), null, new ViewManifest(), true)).isSuccess);
        // With clearMask every buffer pixel is 0, including the photo areas that a normal load
        // keeps.
        for (int p : tex().getBuffer().array()) assertEquals(0, p);
    }

    @Test public void loadWithoutMaskSucceeds() throws Exception {
        assertNull(run(load(folder("nm", "", false))).error);
        // Without a mask nothing is cut, so x=4 keeps the photo's red.
        assertPixel(RED, 4, 16);
        texture = new AndroidBitmapTexture(new Renderer());
        assertNull(run(load(zipInfo("nz", false))).error);
        assertPixel(RED, 4, 16);
    }

    // Sample size rounding
    @Test public void calcSampleSizeRoundsToPowerOfTwo() {
        PhotoTextureLoadTask.PowerOfTwoCalculator c = PhotoTextureLoadTask.PowerOfTwoCalculator;
        // Zero and negative inputs give 1; 6 rounds down to 4 without the flag and up to 8 with
        // it.
        assertEquals(1, c.calcSampleSize(0, true));
        assertEquals(1, c.calcSampleSize(-3, false));
        assertEquals(4, c.calcSampleSize(6, false));
        assertEquals(8, c.calcSampleSize(6, true));
        // k stops at 30 because 1 << 31 overflows to a negative int.
        for (int k = 0; k < 31; k++) {
            assertEquals(1 << k, c.calcSampleSize(1 << k, false));
            assertEquals(1 << k, c.calcSampleSize(1 << k, true));
        }
        for (int n = 1; n < 5000; n++) {
            int lo = Integer.highestOneBit(n);
            assertEquals(lo, c.calcSampleSize(n, false));
            // For example n=5: highestOneBit gives 4, so false gives 4 and true gives 8, while n=4
            // gives 4 both ways.
            assertEquals(lo == n ? n : lo * 2, c.calcSampleSize(n, true));
        }
    }

    // Errors and retry
    @Test public void missingPhotoOrFolderFails() throws Exception {
        // The first case is an existing but empty folder and the second a path that does not
        // exist; both must fail.
        assertFailed(run(load(info("e", dir("e").getPath()))));
        assertFailed(run(load(info("g", new File(dir("g"), "gone").getPath()))));
    }

    @Test public void retryAfterMissingPhotoSucceeds() throws Exception {
        File d = dir("r");
        TextureLoadTask t = run(load(info("r", d.getPath())));
        assertFailed(t);
        assertTrue(t.canRetry());
        // Only the photo is written, with no mask, so after the retry x=4 reads red.
        write(new File(d, "photo.jpg"), bytes(photo(), JPEG));
        t.retry();
        assertTrue(run(t).isSuccess);
        assertNull(t.error);
        assertPixel(RED, 4, 16);
    }

    TextureData tex() {
        return texture.getTextureData();
    }

    /**
     * A failed load is finished, has an error, is not successful and leaves the texture with no
     * data.
     */
    void assertFailed(TextureLoadTask t) {
        assertTrue(t.isFinished);
        assertNotNull(t.error);
        assertFalse(t.isSuccess);
        assertNull(tex());
    }

    TextureLoadTask load(LandscapeInfo info) {
        return load(info, null, new ViewManifest(), false);
    }

    /**
     * A null viewId is the default view; clearMask is passed through to the factory before
     * create().
     */
    TextureLoadTask load(LandscapeInfo info, String viewId, ViewManifest m, boolean clearMask) {
        PhotoTextureLoadTask.PhotoLoadTaskFactory f =
            new PhotoTextureLoadTask.PhotoLoadTaskFactory(texture, new LandscapeViewInfo(info, viewId, m));
        f.setClearMask(clearMask);
        return f.create();
    }

    static TextureLoadTask run(TextureLoadTask t) throws InterruptedException {
        // Skips start() when the task reports started, as after t.retry(), so it is only polled.
        if (!t.isStarted) t.start();
        // Waits at most 500 × 10 ms, about 5 s; the extra idle after the loop runs callbacks
        // posted as the task finished.
        for (int i = 0; i < 500 && !t.isFinished; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("finished", t.isFinished);
        return t;
    }

    static LandscapeInfo info(String id, String path) {
        LandscapeInfo i = new LandscapeInfo(id);
        i.setLocalPath(path);
        return i;
    }

    static File dir(String name) {
        // Fixtures live under filesDir/land/<name>; mkdirs leaves an existing folder as it is.
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), "land/" + name);
        d.mkdirs();
        return d;
    }

    static LandscapeInfo folder(String name, String prefix, boolean withMask) throws Exception {
        File d = dir(name);
        // The prefix is "" for the default view and "night_" for the night view.
        write(new File(d, prefix + "photo.jpg"), bytes(photo(), JPEG));
        if (withMask) write(new File(d, prefix + "mask.png"), bytes(mask(), PNG));
        return info(name, d.getPath());
    }

    static LandscapeInfo zipInfo(String name, boolean withMask) throws Exception {
        // The zip file is named l.zip inside the landscape's own folder, and the local path points
        // at the file.
        return info(name, write(new File(dir(name), "l.zip"), zip(withMask)).getPath());
    }

    static Bitmap photo() {
        return bmp(32, RED, BLUE);
    }

    static Bitmap mask() {
        // Opaque black in columns 0–15 and 0, fully transparent, from column 16 on.
        return bmp(16, Color.BLACK, 0);
    }

    static Bitmap bmp(int split, int left, int right) {
        Bitmap b = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) b.setPixel(x, y, x < split ? left : right);
        return b;
    }

    static byte[] bytes(Bitmap b, Bitmap.CompressFormat f) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Quality 100 still leaves JPEG lossy, which is why assertPixel allows a tolerance.
        assertTrue(b.compress(f, 100, o));
        return o.toByteArray();
    }

    static File write(File f, byte[] b) throws Exception {
        try (OutputStream o = new FileOutputStream(f)) { o.write(b); }
        return f;
    }

    static byte[] zip(boolean withMask) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry("photo.jpg"));
            z.write(bytes(photo(), JPEG));
            if (withMask) {
                z.putNextEntry(new ZipEntry("mask.png"));
                z.write(bytes(mask(), PNG));
            }
        }
        return o.toByteArray();
    }

    int px(int x, int y) {
        // Row-major index: (24,16) with width 64 is 16*64+24 = 1048.
        return tex().getBuffer().array()[y * tex().width + x];
    }

    void assertPixel(int expected, int x, int y) {
        int p = px(x, y);
        // Checks each byte of the ARGB int (shifts 0, 8, 16, 24: blue, green, red, alpha) to
        // within 12, which allows for JPEG rounding.
        for (int s = 0; s < 32; s += 8)
            assertTrue(String.format("(%d,%d) %08x vs %08x", x, y, p, expected),
                Math.abs((p >>> s & 0xff) - (expected >>> s & 0xff)) <= 12);
    }
}
