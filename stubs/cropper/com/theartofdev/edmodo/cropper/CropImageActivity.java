/*
 * Stand-in for Android-Image-Cropper's crop screen (see CropImage): crops the source image to the
 * asked aspect ratio around its centre, compresses it as asked into the cache folder and returns
 * its uri; a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            Uri output = crop((Uri) request.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    Bitmap.CompressFormat.valueOf(request.getStringExtra(CropImage.EXTRA_FORMAT) == null ? "JPEG" : request.getStringExtra(CropImage.EXTRA_FORMAT)),
                    request.getIntExtra(CropImage.EXTRA_QUALITY, 90));
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, Bitmap.CompressFormat format, int quality) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            throw new IllegalArgumentException("Cannot decode " + source);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // The largest centred rectangle with the asked ratio.
            if ((long) width * aspectY > (long) height * aspectX)
                width = (int) ((long) height * aspectX / aspectY);
            else
                height = (int) ((long) width * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

        // Each crop overwrites this one cache file, unlike the library, which creates a new temp
        // file for each crop when no output uri is set. Any format other than PNG, WEBP included,
        // gets a .jpg name here.
        File file = new File(getCacheDir(), "cropped." + (format == Bitmap.CompressFormat.PNG ? "png" : "jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(format, quality, out);
        }
        return Uri.fromFile(file);
    }
}
