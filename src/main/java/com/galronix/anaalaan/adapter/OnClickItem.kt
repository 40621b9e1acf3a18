package com.galronix.anaalaan.adapter

import android.view.View
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.models.ANPostData

/**
 * Post callbacks that carry postPosition report the row index. postLike reports the tapped view
 * instead, and clickOnAdd carries advertisement data rather than a post.
 */
interface OnClickItem {

    //click on post item
    fun clickOnPost(post: ANPostData, postPosition: Int)

    //click on share facebook
    fun shareFacebook(post: ANPostData, postPosition: Int)

    //click on share twitter
    fun shareTwitter(post: ANPostData, postPosition: Int)

    //click on post comments
    fun postComments(post: ANPostData, postPosition: Int)

    //click on post like
    fun postLike(view: View, post: ANPostData)

    //click on post likes list
    fun postLikesList(post: ANPostData)

    //click of advertisement ad
    fun clickOnAdd(advertisementData: ANPostResponse.AdvertisementData)

}
