// Stands in for the chat UI kit's image message factory: shows an image attachment.
package com.caltevia.uikit.messages.messagetypes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import io.caltevia.sdk.Message;

public class ImageMessageFactory extends MessageFactory {

    private Activity activity;

    public ImageMessageFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isBindable(Message message) {
        return isAttachment(message, "image/");
    }

    @Override
    public View createView(ViewGroup parent, Message message) {
        ImageView view = new ImageView(activity);
        int size = (int) (200 * activity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity).load(message.getAttachment().getUrl()).into(view);
        return view;
    }
}
