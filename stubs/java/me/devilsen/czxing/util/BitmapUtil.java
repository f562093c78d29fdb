// Stand-in for the czxing camera scanner library (a camera device, not servable here): loads a
// picture file as a bitmap small enough to decode.
package me.devilsen.czxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class BitmapUtil {
    private static final int MAX_SIDE = 1000;

    /**
     * @return the decoded (downsampled when a side is over 1000 px) bitmap, or null
     */
    public static Bitmap getDecodeAbleBitmap(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(picturePath, options);
    }
}
