// Stand-in for the image cropper's CropImageActivity: picks an image when given none, crops it and returns the file's uri.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    static final String SOURCE = "source", ASPECT = "aspect";
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(this);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // There is a single Crop button here, while the library's activity also offers rotate and
        // flip actions.
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        layout.addView(crop);
        setContentView(layout);
        Uri source = getIntent().getParcelableExtra(SOURCE);
        if (source != null) load(source);
        else if (savedInstanceState == null) {
            // Only image documents are offered through the chooser, while the library's chooser
            // also lists camera apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) return;
        Uri uri = CropImage.getPickImageResultUri(this, data);
        if (resultCode != RESULT_OK || uri == null) cancel();
        else if (CropImage.isReadExternalStoragePermissionsRequired(this, uri)) {
            getIntent().putExtra(SOURCE + "Pending", uri);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
        } else load(uri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) load(getIntent().getParcelableExtra(SOURCE + "Pending"));
        else cancel();
    }

    /** Decodes the image, halved until its longer side is at most 2048 px, into the crop view. */
    private void load(Uri uri) {
        getIntent().putExtra(SOURCE, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, options);
        int[] aspect = getIntent().getIntArrayExtra(ASPECT);
        if (bitmap == null) cancel();
        else cropView.setImage(bitmap, aspect == null ? 0 : aspect[0], aspect == null ? 0 : aspect[1]);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void crop() {
        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            cancel();
            return;
        }
        // The uri travels as the intent's data, which this stub's getActivityResult reads, while
        // the library passes a parcelable result in the extras.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
