/*
 * Resolves a URI by scheme first, then by provider: document IDs, this app's FileProvider paths,
 * or the MediaStore _data column. Any content URI that yields no existing file is streamed into
 * the cache dir, so a path usually exists even for providers that expose none. Thumbnails are made
 * in two decodes: a bounds-only pass to read the size, then a real decode at a power-of-two sample
 * size. The only shared state is the size constant.
 */
package galvalio.app.android.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked or shot image URIs into file paths, and makes small grid thumbnails.
 */
public class ImageTool {

    /**
     * Target for the thumbnail's longer side; the sample factor stops doubling once another
     * halving would drop the side below it.
     */
    private static final int THUMBNAIL_SIZE = 240;

    /**
     * Handles file://, MediaStore and document content URIs and this app's FileProvider URIs.
     * A content URI with no readable file path is copied into the cache first. Never null: a
     * URI that cannot be read gives its own text.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is taken as a bare path; getPath can still be null, hence the
        // text fallback.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath() == null ? uri.toString() : uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            // Other schemes, such as http, come back as text and are not fetched.
            return uri.toString();
        }
        String path = null;
        String authority = uri.getAuthority();
        // Document URIs are tested first because they can come from any authority;
        // DocumentsContract exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if (authority != null && authority.endsWith(".fileprovider")) {
            path = getFileProviderPath(context, uri);
        } else {
            path = getDataColumn(context, uri, null, null);
        }
        // This also replaces a path that resolved but names no existing file, such as a stale
        // _data value, with a cached copy.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = copyToCache(context, uri);
        }
        // Null here means the copy failed as well.
        return path == null ? uri.toString() : path;
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        // For an ID such as "image:42", split[0] is "image" and split[1] is "42", the row ID
        // looked up below.
        String[] split = docId.split(":");
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Only the primary volume is mapped; other volumes reach the final null and so the
            // copy fallback.
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                // A "raw:" ID holds the file path after its prefix, e.g. "raw:/storage/x.jpg"
                // gives "/storage/x.jpg".
                return docId.substring(4);
            }
            try {
                // Other download IDs must be numeric row IDs; a non-numeric one returns null and
                // leads to the copy.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
            Uri contentUri;
            if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Any type but video or audio, "image" included, is looked up in the images table.
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return null;
    }

    /**
     * Maps the path names of res/xml/file_paths.xml: "photos" is Pictures under the external
     * files dir, "files" is the internal files dir.
     */
    private static String getFileProviderPath(Context context, Uri uri) {
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        File root;
        if ("photos".equals(segments.get(0))) {
            root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else if ("files".equals(segments.get(0))) {
            root = context.getFilesDir();
        } else {
            return null;
        }
        // getExternalFilesDir gives null when shared storage is unavailable.
        if (root == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(root.getAbsolutePath());
        for (int i = 1; i < segments.size(); i++) {
            sb.append('/').append(segments.get(i));
        }
        return sb.toString();
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the _data column is asked for, and only the first row is read.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // Providers without a _data column end up in the copy fallback.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The name is time-based, so each call writes a new cache file; the .jpg suffix is
            // fixed whatever the content.
            File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Decodes the image with its longer side cut to about 240 px. An unreadable file gives a
     * 1x1 blank bitmap instead of null.
     */
    public static Bitmap createImageThumbnail(String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the size is read; for an unreadable file the loop
            // below never runs, so sample stays 1 and the real decode returns null.
            BitmapFactory.decodeFile(path, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Example, a 4000x3000 image: 4000/2, /4, /8 and /16 (250) all reach 240, /32 (125)
            // does not, so sample is 16 and the long side is about 250.
            while (longSide / (sample * 2) >= THUMBNAIL_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            // Callers can use the result without a null check.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
