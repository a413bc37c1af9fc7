package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {
    /** Returns the bitmap rotated clockwise; the source is recycled when a new bitmap is made. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) bitmap.recycle();
        return result;
    }
}
