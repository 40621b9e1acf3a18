/*
 * Feeds push data straight into the app's Firebase messaging service and inspects what
 * NotificationManager received. deliver packs key/value pairs into a Bundle, wraps it in a
 * RemoteMessage and calls onMessageReceived on a newly created service. posted reads the
 * notifications recorded by Robolectric's shadow. tap rebuilds Home from the intent saved in a
 * notification's PendingIntent, as a user's tap would start it. The tests cover a general message
 * and chat messages with and without a sender avatar.
 */
package com.galronix.anaalaan.jobs

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.chat.ANLiveChatActivity
import com.galronix.anaalaan.fcm.ANNotifyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push messages as Firebase delivers them to the app's messaging service; their notifications open Home. */
class PushTest : SocialBase() {
    private fun deliver(vararg data: Pair<String, String>) {
        val b = Bundle()
        data.forEach { b.putString(it.first, it.second) }
        // A new service is created for each message, so no state carries over between deliveries
        // through the service object.
        Robolectric.buildService(ANNotifyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(b))
    }

    private fun posted(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Home as the notification's tap starts it. */
    private fun tap(n: Notification) = Robolectric.buildActivity(ANHomeActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()

    @Test
    fun generalMessageOpensHomeOnTheNotifications() {
        deliver("twi_title" to "عرض", "twi_body" to "قبل تسجيل الدخول")
        // The message delivered before sign-in posts nothing.
        assertTrue("nothing shown while signed out", posted().isEmpty())
        signIn()
        deliver("twi_title" to "عرض جديد", "twi_body" to "خصم على القسائم")
        // single() also asserts that exactly one notification is present.
        val n = posted().single()
        assertEquals("عرض جديد", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("خصم على القسائم", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Home, started from the tap, goes on to open the container page with the notifications
        // list.
        val page = next(tap(n))
        assertEquals(ANContainerActivity::class.java, page.javaClass)
        // That list holds 4 rows for this user.
        waitUntil(what = "the notifications list") { page.findViewById<RecyclerView>(R.id.notifications_list).adapter?.itemCount == 4 }
    }

    @Test
    fun chatMessageOpensTheConversationFromHome() {
        signIn()
        // Even so, only one notification is present after both deliveries, so the chat
        // notification takes the earlier one's place.
        deliver("twi_title" to "عرض", "twi_body" to "لم يُفتح") // an earlier push, not tapped
        deliver("channelId" to "c42", "channelType" to "group", "server" to "chat",
            "message" to """{"id":"m1","type":"text","text":"مرحبا","user":{"id":"2","display_name":"فاطمة","avatar_url":"${backendUrl()}/media/users/2.png"}}""")
        val n = posted().single()
        assertEquals("فاطمة", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("مرحبا", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Home started from the tap goes on to start the chat activity.
        val chat = shadowOf(tap(n)).nextStartedActivity
        assertEquals(ANLiveChatActivity::class.java.name, chat.component!!.className)
        assertEquals("c42", chat.getStringExtra("channelId"))
        // USER_DATA_ID carries the sender id taken from the JSON.
        assertEquals("2", chat.getStringExtra("USER_DATA_ID"))
    }

    @Test
    fun chatMessageFromASenderWithoutAvatarIsShown() {
        signIn()
        // The user object has no avatar_url key at all, and the notification must still post.
        deliver("channelId" to "c43", "channelType" to "group", "server" to "chat",
            "message" to """{"id":"m2","type":"text","text":"أهلا","user":{"id":"5","display_name":"خالد"}}""")
        assertEquals("أهلا", posted().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    private fun backendUrl() = com.galronix.anaalaan.api.ANApiConstants.API_URL
}
