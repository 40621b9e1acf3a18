/*
 * Exercises the chat screens against the chat server started for each test: the app signs in and
 * connects as one user, while Peer opens its own WebSocket as another user id and records every
 * frame it receives. Tests drive the app's views and then wait on the peer's recorded frames to
 * see what the app sent, or send frames from a peer and wait for the app's views or notifications
 * to change. chatList and open take the app from Home to a conversation whose history has loaded;
 * the last test instead points the SDK at a bare socket to read the first byte of a wss
 * connection.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.chat.ANLiveChatActivity
import com.google.gson.Gson
import io.caltevia.sdk.CalteVia
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

/** The chat list, opening a conversation and talking in it; the other side is a plain client of the chat server. */
class ChatTest : ANAppTest() {

    /** Another signed-in user: a WebSocket client speaking the chat protocol. */
    inner class Peer(id: String) : WebSocketListener() {
        /**
         * Frames are added on OkHttp's reader thread and read on the test thread, hence a
         * copy-on-write list.
         */
        val frames = CopyOnWriteArrayList<Map<*, *>>()
        /**
         * Request counter: each frame the peer sends carries the next number, starting at 1.
         */
        private var r = 0
        /**
         * Connects straight to the chat server's port; the user_id in the query is the identity
         * this socket speaks as.
         */
        private val ws: WebSocket = OkHttpClient().newWebSocket(Request.Builder()
            .url("ws://127.0.0.1:${CalteVia.port}/chat/1.0?app_id=a&user_id=$id").build(), this)

        /**
         * Every text frame is parsed as JSON into a map with its t type and d payload.
         */
        override fun onMessage(webSocket: WebSocket, text: String) { frames.add(Gson().fromJson(text, Map::class.java)) }
        fun send(t: String, d: Map<String, Any>) = ws.send(Gson().toJson(mapOf("t" to t, "r" to ++r, "d" to d)))
        /**
         * Returns the d payloads of all frames of type t received so far, in arrival order, or an
         * empty list if none arrived yet.
         */
        fun got(t: String) = frames.filter { it["t"] == t }.map { it["d"] as Map<*, *> }
        /**
         * The constructor pumps the main looper until the server's connected frame arrives, so a
         * peer is online before the app acts.
         */
        init { waitUntil(what = "peer $id connected") { got("connected").isNotEmpty() } }
    }

    /** Signed in as [mobile], from Home's chat icon to the chat list. */
    private fun chatList(mobile: String = "501111111", dialCode: String = "+971"): Activity {
        val home = home(mobile, dialCode)
        click(home, R.id.chats_list)
        val list = next(home)
        // The list counts as loaded once it holds at least one conversation.
        waitUntil(what = "chat list") { (list.findViewById<RecyclerView>(R.id.chat_list).adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Searches the list for [username] and taps the one row left. */
    private fun open(list: Activity, username: String): Activity {
        // Searching filters the list; the wait below requires it to narrow to exactly one row
        // before tapping it.
        list.findViewById<EditText>(R.id.search_view).setText(username)
        val rv = list.findViewById<RecyclerView>(R.id.chat_list)
        waitUntil(what = "search") { rv.adapter?.itemCount == 1 }
        // The list has no window size under Robolectric, so it is measured and laid out at 1080 by
        // 2000 to create its row views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 2000)
        assertEquals(username, rv.getChildAt(0).findViewById<TextView>(R.id.name).text)
        rv.getChildAt(0).performClick()
        val chat = next(list)
        // The conversation is ready once its history spinner is gone.
        waitUntil(what = "history loaded") { chat.findViewById<View>(R.id.load_message_pb).visibility == View.GONE }
        return chat
    }

    /**
     * Walks the view tree depth-first for a TextView whose text equals text exactly.
     */
    private fun shows(root: View, text: String): Boolean = root is TextView && root.text.toString() == text ||
        root is ViewGroup && (0 until root.childCount).any { shows(root.getChildAt(it), text) }

    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun messagesAndTypingGoBothWaysAndAnotherConversationRaisesANotification() {
        val fatima = Peer("2")
        val chat = open(chatList(), "fatima")
        assertTrue(visible(chat, R.id.conversation_input_layout))
        val input = chat.findViewById<ViewGroup>(R.id.edit_conversation_input)
        (input.getChildAt(1) as EditText).setText("hello fatima")
        // Typing alone, before sending, must already reach the peer as a typing frame.
        waitUntil(what = "typing reaches the peer") { fatima.got("group_channels.typing").isNotEmpty() }
        (input.getChildAt(3) as Button).performClick()
        waitUntil(what = "message reaches the peer") {
            fatima.got("group_channels.message_received").any { (it["message"] as Map<*, *>)["text"] == "hello fatima" }
        }
        val channelId = chat.intent.getStringExtra("channelId")!!
        // The peer sends on the channel id the app's screen was opened with, so its frames land in
        // the open conversation.
        fatima.send("group_channels.typing_start", mapOf("channel_id" to channelId))
        // The indicator names the typer by user id, here 2.
        waitUntil(what = "typing shown") { shows(chat.window.decorView, "2 is typing\u2026") }
        fatima.send("group_channels.send_message", mapOf("channel_id" to channelId, "type" to "text", "text" to "hi ahmed"))
        val messages = chat.findViewById<View>(R.id.messagesList)
        waitUntil(what = "message shown") { shows(messages, "hi ahmed") && shows(messages, "hello fatima") }

        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Nothing is notified while messages belong to the conversation on screen.
        assertEquals(0, shadowOf(nm).allNotifications.size)
        val omar = Peer("3")
        // A distinct channel between users 3 and 1, separate from the conversation on screen; its
        // id is read from the create answer.
        omar.send("group_channels.create", mapOf("name" to "OneToOne", "user_ids" to listOf("3", "1"), "is_distinct" to true))
        waitUntil(what = "channel created") { omar.got("group_channels.create").isNotEmpty() }
        val other = (omar.got("group_channels.create")[0]["channel"] as Map<*, *>)["id"] as String
        omar.send("group_channels.send_message", mapOf("channel_id" to other, "type" to "text", "text" to "from omar"))
        // A message in a conversation that is not open must raise a notification and must not
        // appear in the open list.
        waitUntil(what = "notification") { shadowOf(nm).allNotifications.isNotEmpty() }
        val n = shadowOf(nm).allNotifications[0]
        assertEquals("from omar", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(!shows(messages, "from omar"))
        // Tapping the notification opens that conversation, with the sender's profile from the backend.
        val tapped = Robolectric.buildActivity(ANLiveChatActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()
        waitUntil(what = "notified conversation") { shows(tapped.findViewById(R.id.messagesList), "from omar") && visible(tapped, R.id.follow_layout) }
        assertEquals("omar", tapped.findViewById<TextView>(R.id.userName).text.toString())
    }

    @Test
    fun aFirstMessageIsATemplateThenNoMoreUntilFollowedBack() {
        val ahmed = Peer("1")
        val list = chatList("503333333", "+966")
        val chat = open(list, "ahmed")
        // For this pair the first contact offers message templates and hides free input.
        assertTrue(visible(chat, R.id.template_layout) && !visible(chat, R.id.conversation_input_layout))
        click(chat, R.id.checkbox_how_are_you)
        click(chat, R.id.send_how_are_you_comment)
        val text = chat.getString(R.string.hi_how_are_you)
        waitUntil(what = "template reaches the peer") {
            ahmed.got("group_channels.message_received").map { it["message"] as Map<*, *> }
                .any { it["text"] == text && (it["user"] as Map<*, *>)["id"] == "3" }
        }
        // After one template the templates hide, and free input stays hidden.
        waitUntil(what = "templates hidden") { !visible(chat, R.id.template_layout) }
        assertTrue(!visible(chat, R.id.conversation_input_layout))
        click(chat, R.id.back)
        // Hands the chat's result back to the list as the system would when the screen finishes.
        shadowOf(list).receiveResult(chat.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        val again = open(list, "ahmed")
        // Reopening the same conversation shows neither templates nor input, so the one-template
        // limit outlasts the screen.
        assertTrue(!visible(again, R.id.template_layout) && !visible(again, R.id.conversation_input_layout))
    }

    @Test
    fun followFromTheChatScreenOpensInputAndAttachmentsGoOut() {
        val omar = Peer("3")
        val chat = open(chatList(), "omar")
        assertTrue(visible(chat, R.id.follow_layout) && !visible(chat, R.id.conversation_input_layout))
        // Following the peer is what opens free input here.
        click(chat, R.id.follow_layout)
        waitUntil(what = "input after follow") { visible(chat, R.id.conversation_input_layout) }
        (chat.findViewById<ViewGroup>(R.id.edit_conversation_input).getChildAt(0) as Button).performClick()
        // The attach button raises a choice dialog; its first item starts a picker for a result.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        val pick = shadowOf(chat).nextStartedActivityForResult
        val file = File(chat.cacheDir, "note.txt").apply { writeText("minutes") }
        // The picker is answered with a file URI in the app's cache, as a file chooser would
        // return it.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil(what = "attachment reaches the peer") { omar.got("group_channels.message_received").isNotEmpty() }
        val attachment = (omar.got("group_channels.message_received")[0]["message"] as Map<*, *>)["attachment"] as Map<*, *>
        assertEquals("note.txt", attachment["name"])
        // Downloads the URL the message carries to check the uploaded bytes match the file.
        assertEquals("minutes", OkHttpClient().newCall(Request.Builder().url(attachment["url"] as String).build()).execute().body()!!.string())
        waitUntil(what = "attachment shown") { shows(chat.findViewById(R.id.messagesList), "File: note.txt") && !visible(chat, R.id.progress_bar) }
        // Upload progress must end at 100 once the bar is hidden.
        assertEquals(100, chat.findViewById<ProgressBar>(R.id.progress_bar).progress)
    }

    @Test
    fun aChatHostOfItsOwnIsStillSpokenToOverTls() {
        CalteVia.scheme = "wss"
        // A bare socket with backlog 1 accepts the SDK's connection without answering it; the
        // timeout makes accept fail after 10 seconds instead of hanging.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            server.soTimeout = 10000
            CalteVia.port = server.localPort
            // The SDK is initialised with app id a before connecting as user 1.
            CalteVia.init(app, "a")
            CalteVia.connect("1", null)
            // A TLS handshake record, not "GET /chat/1.0?app_id=a&user_id=1" in the clear.
            assertEquals(0x16, server.accept().getInputStream().read())
            // Disconnecting before the server socket closes leaves no connection attempt running
            // into the next test.
            CalteVia.disconnect { }
        }
    }
}
