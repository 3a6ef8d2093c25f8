package com.caltavio.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理: downscaled copies of picked images.
 */
public class ImageUtils {
    public static final String TAG = ImageUtils.class.getSimpleName();
    /** The longer side of a thumbnail is at most this many pixels. */
    private static final int THUMBNAIL_MAX_SIDE = 640;
    private static final int JPEG_QUALITY = 85;

    /**
     * Writes a JPEG copy of srcPath, scaled down by a power of two to fit THUMBNAIL_MAX_SIDE, to the
     * app's cache directory and returns its path. When the image cannot be read or written, no file
     * exists at the returned path.
     */
    public static String createThumbnail(Activity activity, String srcPath) {
        File thumb = new File(activity.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > THUMBNAIL_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return thumb.getAbsolutePath();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                thumb.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "createThumbnail failed", e);
            thumb.delete();
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return thumb.getAbsolutePath();
    }
}
