/*
 * Stand-in for the Android Image Cropper library's screen (com.theartofdev.edmodo.cropper): asks the
 * system picker for an image, then crops, scales and writes it as CropImage's options say.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(crop(data.getData()))));
            } catch (IOException | RuntimeException e) {
                // Only the error code is set here, unlike the library, which also returns the
                // exception in the result data.
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }

    private File crop(Uri source) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Not an image: " + source);
        }
        Intent options = getIntent();
        int ax = options.getIntExtra("aspectX", 0), ay = options.getIntExtra("aspectY", 0);
        int w = image.getWidth(), h = image.getHeight();
        if (ax > 0 && ay > 0) {
            if (w * ay > h * ax) {
                w = h * ax / ay;
            } else {
                h = w * ay / ax;
            }
        }
        // This stub takes the centred region, the largest that fits the aspect ratio if one is
        // set, unlike the library, whose crop screen lets the user move and resize the crop
        // window.
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
        int rw = options.getIntExtra("width", 0), rh = options.getIntExtra("height", 0);
        if (rw > 0 && rh > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, rw, rh, true);
        }
        String format = options.getStringExtra("format");
        Bitmap.CompressFormat compress = format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + "." + compress.name().toLowerCase());
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(compress, options.getIntExtra("quality", 90), os);
        }
        return out;
    }
}
