/*
 * Streams a file as an OkHttp request body and reports upload progress as a percentage. writeTo
 * copies the file to the sink in chunks and, after each chunk, posts a ProgressNotifier to the
 * main looper, which turns its captured counts into a percentage for the UploadCallbacks. The
 * declared length is the file size, so the file should not change while uploading.
 */
package io.caltevia.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private String mediaType;
    private File file;
    private UploadCallbacks callbacks;

    public ProgressRequestBody(File file, String mediaType, UploadCallbacks callbacks) {
        this.file = file;
        this.callbacks = callbacks;
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public long contentLength() throws IOException {
        return this.file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Used only as the divisor; an empty file never enters the loop, so nothing divides by
        // zero.
        long fileLength = this.file.length();
        byte[] buffer = new byte[2048];
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            long bytesWritten = 0;
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // Progress is reported on the main thread after each chunk is written
            while ((read = fileInputStream.read(buffer)) != -1) {
                // Each update carries the bytes written so far, so a 4096-byte file posts 50
                // then 100.
                bytesWritten += read;
                sink.write(buffer, 0, read);
                // Each notifier holds its own snapshot, since bytesWritten keeps growing before it
                // runs.
                handler.post(new ProgressNotifier(bytesWritten, fileLength));
            }
        } finally {
            // Closes the file even when a sink write throws.
            fileInputStream.close();
        }
    }

    private class ProgressNotifier implements Runnable {
        private long bytesSent;
        private long totalBytes;

        public ProgressNotifier(long bytesSent, long totalBytes) {
            this.bytesSent = bytesSent;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Multiplying before dividing keeps precision: 1024 of 4096 gives 102400 / 4096 = 25.
            callbacks.onProgressUpdate((int)(100 * bytesSent / totalBytes));
        }
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }
}
