package graphics;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifUtil {
    /** Returns the EXIF rotation in degrees clockwise, 0 when there is none or it can't be read. */
    public static int readRotation(InputStream stream) {
        try {
            // Flipped and transposed orientations give 0, like a missing tag. The stream is not
            // closed here.
            switch (new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
