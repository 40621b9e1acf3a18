/*
 * Blocks one user through the API, then unblocks them from the block list page opened from the
 * drawer, and checks that the list, its empty view and the backend's own list agree. Row reading,
 * tapping and the dialog tap come from the inherited helpers.
 */
package com.galronix.anaalaan.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import org.junit.Assert.assertEquals
import org.junit.Test

/** The block list (14) from the drawer, and unblocking. */
class BlockListTest : SocialBase() {
    private fun api() = ANRetrofitClient.create(app)

    @Test
    fun unblockEmptiesTheList() {
        val home = home()
        // The block is made before the page opens, so the list must load with exactly this one
        // row.
        api().userBlock(ANUserRequest().also { it.userId = "3" }).execute()
        click(home, R.id.slider_block_layout)
        val page = next(home)
        val list = page.v<RecyclerView>(R.id.block_lists_recyclerView)
        waitUntil(what = "the blocked users") { list.adapter?.itemCount == 1 }
        val omar = rows(list)[0]
        assertEquals("omar", omar.text(R.id.userName))
        omar.tap(R.id.un_block)
        // Unblocking only happens once the confirmation dialog is accepted.
        dialogTap(R.id.submit_btn)
        waitUntil(what = "the row gone") { list.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, page.v<View>(R.id.noDataLayout).visibility)
        // The server's list must be empty too, not just the screen.
        assertEquals(emptyList<Any>(), api().getBlockedUserList(ANBaseRequest()).execute().body()!!.data!!.blockedUser)
    }
}
