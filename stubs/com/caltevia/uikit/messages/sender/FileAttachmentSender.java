// Stands in for the chat UI kit's file sender: any document, picked, uploaded and sent.
package com.caltevia.uikit.messages.sender;

import android.app.Activity;

import io.caltevia.sdk.BaseChannel;

public class FileAttachmentSender extends AttachmentSender {

    public FileAttachmentSender(Activity activity, BaseChannel channel, String title, int icon) {
        super(activity, channel, title, 0x7101);
    }

    @Override
    public void clickSend() {
        pick("*/*");
    }
}
