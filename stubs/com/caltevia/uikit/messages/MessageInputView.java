// Stands in for the chat UI kit's message input: text, attachments and voice notes sent to a channel, with typing.
package com.caltevia.uikit.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caltevia.uikit.messages.sender.AttachmentSender;
import com.caltevia.uikit.messages.sender.VoiceSender;

import java.util.ArrayList;
import java.util.List;

import io.caltevia.sdk.BaseChannel;

public class MessageInputView extends LinearLayout {

    private final EditText text;
    private final Button attach;
    private final Button voice;
    private BaseChannel channel;
    private boolean typing;
    private OnSendClickListener onSendClickListener;
    private List<AttachmentSender> senders = new ArrayList<>();
    private VoiceSender voiceSender;

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attach = new Button(context);
        attach.setText("+");
        attach.setVisibility(GONE);
        attach.setOnClickListener(v -> chooseSender());
        addView(attach);
        text = new EditText(context);
        text.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { setTyping(s.length() > 0); }
        });
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        voice = new Button(context);
        voice.setText("Voice");
        voice.setVisibility(GONE);
        voice.setOnClickListener(v -> {
            voiceSender.clickSend();
            showVoiceState();
        });
        addView(voice);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> send());
        addView(send);
    }

    public void setChannel(BaseChannel channel) {
        this.channel = channel;
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        this.onSendClickListener = listener;
    }

    public void setAttachmentSenderList(List<AttachmentSender> senders) {
        this.senders = senders;
        attach.setVisibility(senders.isEmpty() ? GONE : VISIBLE);
    }

    public void setVoiceSender(VoiceSender voiceSender) {
        this.voiceSender = voiceSender;
        voice.setVisibility(VISIBLE);
    }

    // Typing starts with the first character and stops when the text is emptied or sent.
    private void setTyping(boolean now) {
        if (channel != null && now != typing) {
            typing = now;
            if (now) {
                channel.startTyping();
            } else {
                channel.stopTyping();
            }
        }
    }

    private void send() {
        String message = text.getText().toString().trim();
        if (channel == null || message.isEmpty()) {
            return;
        }
        channel.sendMessage(message, null);
        text.setText("");
        if (onSendClickListener != null) {
            onSendClickListener.onSendClicked(message);
        }
    }

    private void chooseSender() {
        String[] titles = new String[senders.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = senders.get(i).getTitle();
        }
        new AlertDialog.Builder(getContext()).setItems(titles, (dialog, which) -> senders.get(which).clickSend()).show();
    }

    private void showVoiceState() {
        voice.setText(voiceSender.isRecording() ? "Stop" : "Voice");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AttachmentSender sender : senders) {
            sender.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (AttachmentSender sender : senders) {
            sender.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (voiceSender != null) {
            voiceSender.onRequestPermissionsResult(requestCode, permissions, grantResults);
            showVoiceState();
        }
    }

    public interface OnSendClickListener {
        void onSendClicked(String text);
    }
}
