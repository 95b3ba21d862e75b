/*
 * Produces a downscaled, orientation-corrected JPEG copy of an image in an "upload" folder under
 * the app's files directory. It falls back to the source path whenever a step fails. initZipFile
 * finds a context through the AppManager stack or PreferencesUtil. decodeScaled reads the image
 * bounds first and then decodes a subsampled bitmap, applying the rotation that exifDegrees
 * reports.
 */
package galvalio.app.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jh.app.android.basiclibrary.application.AppManager;

/**
 * Makes a smaller JPEG copy of a picture for upload.
 */
public class ZipFileUtils {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Writes a copy of srcPath, long side at most 1280 px and JPEG quality 80, to app storage and
     * returns its path. When that cannot be done srcPath itself is returned ("" for null).
     */
    public static String initZipFile(String srcPath) {
        if (srcPath == null) {
            return "";
        }
        Context context = storageContext();
        // Without a context there is no files directory, and a missing or non-regular source
        // cannot be decoded, so the original path is handed back.
        if (context == null || !new File(srcPath).isFile()) {
            return srcPath;
        }
        Bitmap bitmap = decodeScaled(srcPath);
        if (bitmap == null) {
            return srcPath;
        }
        File dir = new File(context.getFilesDir(), "upload");
        if (!dir.exists() && !dir.mkdirs()) {
            return srcPath;
        }
        // The name joins the current time with the hash of the source name, which may be negative,
        // for example "IMG_<millis>_-42.jpg".
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + new File(srcPath).getName().hashCode() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                return srcPath;
            }
        } catch (IOException e) {
            return srcPath;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An empty or missing output also counts as failure, and the source path is returned
        // instead.
        return out.isFile() && out.length() > 0 ? out.getAbsolutePath() : srcPath;
    }

    private static Context storageContext() {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity != null) {
            return activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        }
        return PreferencesUtil.knownContext();
    }

    private static Bitmap decodeScaled(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The bounds-only pass fills just outWidth and outHeight; for a file that is not a
        // decodable image these are not positive, and null is returned.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves at least 1280 px. For a 5000
        // px side, 2500 passes and 1250 does not, so the image decodes at 2500 px.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The exact scale to 1280 applies only above that size; the 2500 px example gets 0.512,
        // while smaller images keep their size.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // The copy carries no EXIF, so the camera's orientation is applied to the pixels.
        int degrees = exifDegrees(path);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int exifDegrees(String path) {
        try {
            // A missing tag reads as normal; mirrored orientations and any read error give 0, so
            // the pixels are then not rotated.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
