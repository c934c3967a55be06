package com.pelrivik.stopsmoking.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File path of a picked or cropped image: the path of a file: uri, the _data column of a content:
 * uri, or else a copy of its content in the cache folder.
 */
public class RealPathUtil {

    private RealPathUtil() {
    }

    /**
     * A null uri gives null, and so does a copy that fails, so callers must check for null. A
     * file: uri is returned as its path without touching the resolver.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null)
            return null;

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();

        String[] projection = { MediaStore.Images.Media.DATA };
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A null _data value falls through to the copy, and so does a query that throws.
                if (index >= 0 && cursor.getString(index) != null)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            UtilManager.ELog("RealPathUtil", "query failed: " + e.getMessage());
        }

        // No _data column (newer providers): copy the content to a cache file.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        // The millisecond stamp gives each pick its own cache file. Nothing here deletes the
        // copies.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any exception while opening or copying ends in null, not a partial path.
            UtilManager.ELog("RealPathUtil", "copy failed: " + e.getMessage());
            return null;
        }
    }
}
