package com.galronix.anaalaan.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.post.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PostTest : ANAppTest() {
    fun layout(rv: View) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
    }
    fun rows(a: Activity): RecyclerView {
        val rv = a.findViewById<RecyclerView>(R.id.postsList)
        waitUntil(what = "feed") { rv.adapter != null && rv.adapter!!.itemCount > 0 }
        layout(rv)
        return rv
    }
    inline fun <reified T : Fragment> frag(a: Activity) = (a as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

    @Test
    fun explore() {
        val home = home()
        rows(home).getChildAt(0).findViewById<View>(R.id.posts_item_pinned).findViewById<View>(R.id.postImage).performClick()
        val post = next(home)
        passTime(200)
        val info = frag<ANPostDetailsInfoFragment>(post)
        println("info title " + info.requireView().findViewById<TextView>(R.id.title).text)
        val pager = post.findViewById<ViewPager>(R.id.viewpager_posts_details)
        println("pager item " + pager.currentItem)
        pager.currentItem = 0
        passTime(200)
        val fb = frag<ANSocialMediaFacebookPostsFragment>(post)
        val fbList = fb.requireView().findViewById<RecyclerView>(R.id.postsRecyclerView)
        waitUntil(what = "fb list") { fbList.adapter != null }
        println("fb " + fbList.adapter!!.itemCount)
        pager.currentItem = 2
        passTime(200)
        val cm = frag<ANPostCommentFragment>(post)
        val cList = cm.requireView().findViewById<RecyclerView>(R.id.postCommentList)
        waitUntil(what = "comments") { cList.adapter != null }
        layout(cList)
        println("comments " + cList.adapter!!.itemCount + " " + cList.getChildAt(0).findViewById<TextView>(R.id.comments).text)
        val media = info.childFragmentManager.fragments
        println("media " + media)
    }
}
