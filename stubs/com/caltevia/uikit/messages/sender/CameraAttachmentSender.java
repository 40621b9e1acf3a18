// Stands in for the chat UI kit's camera sender: a photo taken with the camera app, uploaded and sent.
package com.caltevia.uikit.messages.sender;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.caltevia.sdk.BaseChannel;

public class CameraAttachmentSender extends AttachmentSender {

    public CameraAttachmentSender(Activity activity, BaseChannel channel, String title, int icon) {
        super(activity, channel, title, 0x7103);
    }

    @Override
    public void clickSend() {
        if (permitted(Manifest.permission.CAMERA)) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
        }
    }

    // Without an output file the camera app returns the photo as a bitmap in "data".
    @Override
    void onPicked(Intent data) {
        Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            return;
        }
        try {
            File file = File.createTempFile("photo", ".jpg", activity.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            send(file, "photo.jpg", "image/jpeg");
        } catch (IOException e) {
            failed(e);
        }
    }
}
