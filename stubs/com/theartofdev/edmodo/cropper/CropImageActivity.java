/*
 * Stand-in for the Android Image Cropper library's crop screen (com.theartofdev.edmodo.cropper),
 * which this machine cannot fetch: it shows the picture with a crop window and writes the chosen
 * rectangle to a JPEG file named cropped….jpg in the cache directory.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. Started with CROP_IMAGE_EXTRA_BUNDLE holding the picture's Uri and the options;
 * it answers RESULT_OK with the cropped file's Uri, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the
 * error, or RESULT_CANCELED when left with back.
 */
public class CropImageActivity extends AppCompatActivity {

    /** Longest side the picture is read at; larger pictures are read at a half, a quarter… */
    private static final int MAX_SIZE = 2048;

    private static final int MENU_CROP = 1;
    private static final int MENU_ROTATE = 2;

    private CropImageView cropImageView;
    private CropImageOptions options;
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new CropImageOptions();
        }
        cropImageView = new CropImageView(this);
        setContentView(cropImageView);
        try {
            cropImageView.setImageBitmap(read(source), options);
        } catch (IOException | SecurityException e) {
            finishWith(null, new IOException("cannot read the picture " + source, e));
        }
    }

    private Bitmap read(Uri uri) throws IOException {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, size);
        }
        BitmapFactory.Options sampled = new BitmapFactory.Options();
        sampled.inSampleSize = 1;
        while (Math.max(size.outWidth, size.outHeight) / sampled.inSampleSize > MAX_SIZE) {
            sampled.inSampleSize *= 2;
        }
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, sampled);
            if (bitmap == null) {
                throw new IOException("not a picture");
            }
            return bitmap;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CROP, Menu.NONE, options.cropMenuItemTitle != null ? options.cropMenuItemTitle : "Crop")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (options.allowRotation) {
            menu.add(Menu.NONE, MENU_ROTATE, Menu.NONE, "Rotate").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            crop();
            return true;
        } else if (item.getItemId() == MENU_ROTATE) {
            cropImageView.rotate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the crop window's part of the picture as JPEG and answers with its file.
     */
    private void crop() {
        File output = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(output)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            finishWith(null, e);
            return;
        }
        finishWith(Uri.fromFile(output), null);
    }

    private void finishWith(Uri cropped, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, cropped, error));
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
