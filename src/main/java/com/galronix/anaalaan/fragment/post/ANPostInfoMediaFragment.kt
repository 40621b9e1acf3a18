/*
 * Shows one post's media item, which is an image, a video file or a YouTube link, in whichever of
 * three layouts matches the media type. onCreate reads the type, URL and thumbnail from the
 * fragment arguments. onViewCreated then runs initData, which picks the layout, loads thumbnails
 * and wires the video callbacks, followed by setListeners. Taps are handled in two ways: onClick
 * covers the image and the video play button, while lambdas set in initData cover the video
 * surface and the YouTube play button. The mediaController field is shared state: initData creates
 * it and shows or hides it, and a play tap attaches it to the VideoView.
 */
package com.galronix.anaalaan.fragment.post

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANPhotoViewerActivity
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment

class ANPostInfoMediaFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * initData matches this against "Image", "Video" and "Link" exactly. Any other value,
     * including null, runs no branch and leaves the three layouts as the layout file defines them.
     */
    var mediaType: String? = null
    /**
     * Used in several ways: as the image URL, parsed as the VideoView URI, passed to
     * extractVideoIdFromUrl for links, and sent as the "URL" extra to the photo viewer.
     */
    var mediaTypeUrl: String? = null
    /**
     * Loaded into the thumbnail of the video branch or the link branch.
     */
    var thumpImage: String? = null
    /**
     * Replaced with a new instance every time initData runs. setMediaController can swap it, and
     * onClick dereferences it with !!.
     */
    private var mediaController: MediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading the arguments here makes the values ready before onViewCreated calls initData. A
        // missing key leaves the field null.
        mediaType = arguments?.getString("MEDIA_TYPE")
        mediaTypeUrl = arguments?.getString("MEDIA_TYPE_URL")
        thumpImage = arguments?.getString("MEDIA_THUMP_IMG")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_post_info_media, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    /**
     * Uses view?. because this hint can arrive while no view exists, and then nothing happens. It
     * pauses only when the fragment becomes hidden, and it restores the play button so the user
     * can resume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!isVisibleToUser) {
            view?.findViewById<VideoView>(R.id.videoView)?.pause()
            view?.findViewById<ImageView>(R.id.playButton)?.visibility = View.VISIBLE
        }
    }

    /**
     * requireView throws IllegalStateException when there is no view, so callers must invoke this
     * only while the fragment's view exists.
     */
    fun stopVideo() {
        requireView().findViewById<VideoView>(R.id.videoView)?.pause()
        requireView().findViewById<ImageView>(R.id.playButton)?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData needs the inflated view, which is why it runs here rather than in onCreate. It
        // also creates the mediaController that a later play tap uses.
        initData()
        setListeners()
    }

    fun getMediaController(): MediaController? {
        return mediaController
    }

    fun setMediaController(mediaController: MediaController?) {
        this.mediaController = mediaController
    }

    private fun initData() {
        this.mediaController = MediaController(activityContext)

        when (mediaType) {
            "Image" -> {
                requireView().findViewById<RelativeLayout>(R.id.postImageLayout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.postLinkLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.postVideoLayout).visibility = View.GONE

                ANUtils.setImageSize(activityContext, requireView().findViewById<RelativeLayout>(R.id.postImageLayout), ANUtils.getDimen(activityContext, R.dimen.padding_small))


                // The image is loaded only for a non-null URL. The thumbnail calls in the other
                // branches pass thumpImage without that check.
                if (mediaTypeUrl != null) {
                    val profileImage = requireView().findViewById<ImageView>(R.id.image)
                    profileImage.loadImage(mediaTypeUrl)
                }

                if (mediaController != null && mediaController!!.isShowing) {
                    mediaController!!.hide()
                }
            }
            "Video" -> {
                requireView().findViewById<RelativeLayout>(R.id.postImageLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.postLinkLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.postVideoLayout).visibility = View.VISIBLE

                ANUtils.setImageSize(activityContext, requireView().findViewById<RelativeLayout>(R.id.postVideoLayout), ANUtils.getDimen(activityContext, R.dimen.padding_small))

                requireView().findViewById<ImageView>(R.id.thump_image)?.loadImage(thumpImage)

                requireView().findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(mediaTypeUrl))

                // When playback ends, the play button and thumbnail reappear, so the next play tap
                // calls start() again.
                requireView().findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
                    requireView().findViewById<ImageView>(R.id.playButton).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.thump_image).visibility = View.VISIBLE
                }
                // Puts the video surface above the window's other views.
                requireView().findViewById<VideoView>(R.id.videoView).setZOrderOnTop(true)

                // The controller is shown only in the video branch. The image and link branches
                // hide it.
                if (mediaController != null && !mediaController!!.isShowing) {
                    mediaController!!.show()
                }
            }
            "Link" -> {
                requireView().findViewById<RelativeLayout>(R.id.postImageLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.postLinkLayout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.postVideoLayout).visibility = View.GONE

                // A link starts collapsed, with the player container gone and its thumbnail and
                // play button visible.
                requireView().findViewById<FrameLayout>(R.id.youtube_layout)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.youtube_playButton).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.youtub_thump_image).visibility = View.VISIBLE

                ANUtils.setImageSize(activityContext, requireView().findViewById<RelativeLayout>(R.id.postLinkLayout), ANUtils.getDimen(activityContext, R.dimen.padding_small))
                requireView().findViewById<ImageView>(R.id.youtub_thump_image)?.loadImage(thumpImage)

                // The tap hides this button and reveals the container before the player fragment
                // is created inside it.
                requireView().findViewById<ImageView>(R.id.youtube_playButton)?.setOnClickListener { view ->

                    view.visibility = View.GONE

                    requireView().findViewById<FrameLayout>(R.id.youtube_layout)?.visibility = View.VISIBLE

                    initYoutubeVideoPlayer()
                }

                if (mediaController != null && mediaController!!.isShowing) {
                    mediaController!!.hide()
                }
            }
        }

        // This listener is set whatever the media type. Tapping the video pauses it and restores
        // the overlay, so playback resumes only through playButton.
        requireView().findViewById<VideoView>(R.id.videoView).setOnClickListener {
            requireView().findViewById<VideoView>(R.id.videoView).pause()
            requireView().findViewById<ImageView>(R.id.playButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.thump_image).visibility = View.VISIBLE
        }
    }

    private fun initYoutubeVideoPlayer() {

        // A new player fragment is created on each call. replace removes any fragment already in
        // youtube_layout, so the container holds one player.
        val youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance()

        val transaction = childFragmentManager.beginTransaction()

        transaction.replace(R.id.youtube_layout, youTubePlayerFragment).commit()

        // Initialization runs asynchronously with the key from string resources. The result
        // arrives through one of the two callbacks below.
        youTubePlayerFragment.initialize(resources.getString(R.string.youtube_api_key), object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {

                // When wasRestored is true, the player brings back its own state, so the style and
                // video are not set again.
                if (!wasRestored) {

                    /** programmatically set style of the player  */
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)

                    /** control the player UI  */
                    youTubePlayer.setFullscreenControlFlags(8)

                    /** set fullscreen listener  */
                    youTubePlayer.setOnFullscreenListener { }

                    /** load the video id taken from the URL and play it */
                    youTubePlayer.loadVideo(ANUtils.extractVideoIdFromUrl(mediaTypeUrl?: ""))
                    youTubePlayer.play()
                }
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {
                // A failed initialization is reported only as a toast showing the result's string
                // form.
                showToast(youTubeInitializationResult.toString())
            }
        })
    }

    /**
     * Only these two views route through onClick. The video surface and the YouTube button use the
     * lambdas from initData.
     */
    private fun setListeners() {
        requireView().findViewById<RelativeLayout>(R.id.postImageLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.playButton).setOnClickListener(this)
    }

    /**
     * The clicked view is compared against each looked-up view. A null or unmatched view falls
     * through with no action.
     */
    override fun onClick(view: View?) {
        when (view) {
            requireView().findViewById<RelativeLayout>(R.id.postImageLayout) -> {
                val intent = Intent(activity, ANPhotoViewerActivity::class.java)
                intent.putExtra("URL", mediaTypeUrl)
                startActivity(intent)
            }
            requireView().findViewById<ImageView>(R.id.playButton) -> {

                requireView().findViewById<VideoView>(R.id.videoView).start()
                requireView().findViewById<ImageView>(R.id.playButton).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.thump_image).visibility = View.GONE

                // Set media controller
                requireView().findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)

                // A play tap attaches the controller to the VideoView and anchors it there, so it
                // is positioned over the video.
                mediaController!!.setAnchorView(requireView().findViewById<VideoView>(R.id.videoView))
            }
        }
    }

    /**
     * Hands mediaTypeUrl to another app through ACTION_VIEW with the type "video/mp4".
     * startActivity throws ActivityNotFoundException when no app can handle it.
     */
    private fun playVideo() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(mediaTypeUrl), "video/mp4")
        startActivity(intent)
    }
}
