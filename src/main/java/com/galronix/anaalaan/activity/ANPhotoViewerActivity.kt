/*
 * Shows one image full-screen, taken from a URL extra or, when there is no URL, from a drawable
 * resource id extra. The type string chooses the loader: if it contains "gif",
 * displayGifImageFromUrl loads the URL and the method returns early; otherwise a URL goes through
 * displayImageFromUrl and, without one, the drawable is set directly. On every path, the progress
 * bar shown at the start is hidden once loading succeeds, fails or is skipped.
 */
package com.galronix.anaalaan.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galronix.anaalaan.R
import com.galronix.anaalaan.utils.ImageUtils
import kotlinx.android.synthetic.main.activity_photo_viewer.*

class ANPhotoViewerActivity : ANBaseActivity() {
    private var url: String? = null
    private var drawable: Drawable? = null
    private var type: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)
        initViews()
    }

    private fun initViews() {
        url = intent.getStringExtra("URL")
        if (intent != null && intent.hasExtra("DRAWABLE")) {
            // Resolved only when the extra exists, so the fallback id 0 is never passed to
            // getDrawable.
            drawable = resources?.getDrawable(intent.getIntExtra("DRAWABLE", 0))
        }
        close.setOnClickListener {
            finish()
        }
        progress_bar.visibility = View.VISIBLE
        // The match ignores case, so "GIF" and "image/gif" both take the GIF path.
        type?.let {
            if (it.toLowerCase().contains("gif")) {
                // The non-null assertion throws if the type marks a GIF but no URL extra was
                // given.
                ImageUtils.displayGifImageFromUrl(this, url!!, main_image_view, object :
                    RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        progress_bar.visibility = View.GONE
                        // Returning false lets Glide go on to place the image in the view; the
                        // listener only hides the progress bar.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        progress_bar.visibility = View.GONE
                        return false
                    }

                })
                // Returning here skips the plain image load below.
                return
            }
        }
        if (url != null) {
            ImageUtils.displayImageFromUrl(
                this,
                url!!,
                main_image_view,
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        progress_bar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        progress_bar.visibility = View.GONE
                        return false
                    }


                }
            )
        } else {
            // Neither extra was given when drawable is also null; setting null leaves the view
            // empty.
            progress_bar.visibility = View.GONE
            main_image_view?.setImageDrawable(drawable)
        }
    }
}
