// Stands in for the chat UI kit's gallery sender: a photo or video, picked, uploaded and sent.
package com.caltevia.uikit.messages.sender;

import android.app.Activity;

import io.caltevia.sdk.BaseChannel;

public class GalleryAttachmentSender extends AttachmentSender {

    public GalleryAttachmentSender(Activity activity, BaseChannel channel, String title, int icon) {
        super(activity, channel, title, 0x7102);
    }

    @Override
    public void clickSend() {
        pick("image/*", "video/*");
    }
}
