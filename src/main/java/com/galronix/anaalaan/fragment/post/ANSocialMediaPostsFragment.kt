package com.galronix.anaalaan.fragment.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.ANBaseFragment

/**
 * One page (Facebook, Twitter or Instagram tab) of the share-social-media page, made with no
 * arguments. No endpoint gives it posts, so it shows the social posts list's empty state.
 */
class ANSocialMediaPostsFragment : ANBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_posts_details_social, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
    }
}
