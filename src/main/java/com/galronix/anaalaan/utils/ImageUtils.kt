package com.galronix.anaalaan.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener

/**
 * Glide loads that report back through a listener, for the photo viewer.
 */
object ImageUtils {

    /**
     * Plays an animated GIF. Only the source bytes are cached, since Glide cannot re-encode frames.
     */
    fun displayGifImageFromUrl(context: Context, url: String, imageView: ImageView, listener: RequestListener<Drawable>) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).listener(listener).into(imageView)
    }

    fun displayImageFromUrl(context: Context, url: String, imageView: ImageView, listener: RequestListener<Drawable>) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().listener(listener).into(imageView)
    }
}
