// Stands in for the chat UI kit's attachment sender: picks a file, uploads it and sends it to the channel.
package com.caltevia.uikit.messages.sender;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import io.caltevia.sdk.BaseChannel;
import io.caltevia.sdk.CalteViaException;

public abstract class AttachmentSender {

    protected Activity activity;
    private BaseChannel channel;
    private String title;
    int requestCode;
    private UploadListener uploadListener;

    AttachmentSender(Activity activity, BaseChannel channel, String title, int requestCode) {
        this.activity = activity;
        this.channel = channel;
        this.title = title;
        this.requestCode = requestCode;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Starts this sender's way of choosing what to send.
     */
    public abstract void clickSend();

    void pick(String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // True when the permission is held; otherwise asks for it, and clickSend runs again once granted.
    boolean permitted(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            onPicked(data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            clickSend();
        }
    }

    // Copies the picked content to a cache file, which is then uploaded.
    void onPicked(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        String name = uri.getLastPathSegment();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        String type = resolver.getType(uri);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        try {
            File file = File.createTempFile("upload", null, activity.getCacheDir());
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            send(file, name, type == null ? "application/octet-stream" : type);
        } catch (IOException e) {
            failed(e);
        }
    }

    void send(File file, String name, String type) {
        channel.sendAttachment(file, name, type, progress -> {
            if (uploadListener != null) {
                uploadListener.onUploadProgress(progress);
            }
        }, (message, e) -> {
            if (uploadListener != null && e != null) {
                uploadListener.onUploadFailed(e);
            } else if (uploadListener != null) {
                uploadListener.onUploadSuccess();
            }
        });
    }

    void failed(Exception e) {
        if (uploadListener != null) {
            uploadListener.onUploadFailed(new CalteViaException(e.getMessage()));
        }
    }

    public interface UploadListener {
        void onUploadProgress(int progress);

        void onUploadSuccess();

        void onUploadFailed(CalteViaException exception);
    }
}
