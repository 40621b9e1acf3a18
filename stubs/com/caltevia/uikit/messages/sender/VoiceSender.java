// Stands in for the chat UI kit's voice sender: records a voice note, uploads it and sends it.
package com.caltevia.uikit.messages.sender;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import io.caltevia.sdk.BaseChannel;

public class VoiceSender extends AttachmentSender {

    private MediaRecorder recorder;
    private File file;

    public VoiceSender(Activity activity, BaseChannel channel) {
        super(activity, channel, "Voice", 0x7104);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Starts recording, or stops and sends the note being recorded.
     */
    @Override
    public void clickSend() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                send(file, "voice.m4a", "audio/mp4");
            } else if (permitted(Manifest.permission.RECORD_AUDIO)) {
                file = File.createTempFile("voice", ".m4a", activity.getCacheDir());
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(file.getPath());
                recorder.prepare();
                recorder.start();
            }
        } catch (IOException | RuntimeException e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            failed(e);
        }
    }
}
