/*
 * Receives Firebase Cloud Messaging data messages, turns them into system notifications, and
 * stores each new FCM token as the device id. Messages are dropped while no user id is stored.
 * Payloads that carry a nested JSON channel and sender entry are handed to ANUtils. Other payloads
 * take one of two routes: with a channel id they get a chat notification built from the chat SDK's
 * Message, and without one they get a plain title and body notification. Either route is followed
 * by a local broadcast. Both notification builders use the channel named after the app and
 * notification id 0, so each new notification replaces the one before it.
 */
package com.galronix.anaalaan.fcm

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.caltevia.sdk.GroupChannelListQuery
import io.caltevia.sdk.Message

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class ANNotifyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Writes into the same device-id preference that ANDeleteTokenService sets to null.
     */
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)

        ANPreference.setDeviceId(applicationContext, refreshedToken)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages that arrive before a user id is stored are discarded entirely, and no broadcast
        // is sent.
        if (message.data == null || ANPreference.getUserId(this) == null) return
        if(message.data.containsKey("sendbird")) {
            var data:JSONObject
            try {
                // The entry holds a JSON string. A missing channel or sender key, or a missing
                // name, profile_url or id, raises JSONException, which is printed, and no
                // notification is posted.
                data = JSONObject(message.data["sendbird"])
                var channel = data.get("channel") as JSONObject
                var senderName = (data.get("sender") as JSONObject).getString("name")
                var senderProfile = (data.get("sender") as JSONObject).getString("profile_url")
                var senderId = (data.get("sender") as JSONObject).getString("id")
                val channelUrl = channel["channel_url"] as String
                // The top-level "message" entry must be present here, because the !! throws
                // NullPointerException otherwise and only JSONException is caught.
                val msg = message.data["message"]!!
                ANUtils.sendSendBirdNotification(this, msg, channelUrl, senderName, senderProfile, senderId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            val from = message.from

            val dataPayLoad = message.data

            // Title and body are used only by the fallback sendNotification route.
            val messageTitle = dataPayLoad[NOTIFY_TITLE_DATA_KEY]
            val messageBody = dataPayLoad[NOTIFY_BODY_DATA_KEY]
            val imgUrl = dataPayLoad[NOTIFY_IMAGE_DATA_KEY]

            val chatId = message.data[ANConstants.CHAT_CAMP_CHANNEL_ID]
            val chatType = message.data[ANConstants.CHAT_CAMP_CHANNEL_TYPE]
            val msg = message.data["message"]
            val serverType = message.data["server"]

            // The serialized chat message is deserialized even on the non-chat route, where it
            // goes unused.
            val chatMessage = Message.createfromSerializedData(msg)

            // An empty channel id counts as absent. For example, a channel id of "abc" takes the
            // chat route, while "" or no entry posts the title/body notification. On the chat
            // route the "server" entry must be present, or !! throws.
            if (chatId != null && chatId.isNotEmpty())
                sendCalteViaNotification(this, chatId, chatType, chatMessage, serverType!!)
            else
                sendNotification(messageTitle, messageBody)
            // Sent after either route so that in-app receivers registered for
            // BROADCAST_NOTIFICATION_UPDATE can refresh.
            val calteViaNotification = Intent(ANConstants.BROADCAST_NOTIFICATION_UPDATE)
            sendBroadCastIntent(calteViaNotification)
        }
    }

    /**
     * Posts a chat notification. The sender's avatar is the large icon, the sender's display name
     * is the title, and a tap opens ANHomeActivity with the channel id, type, participant state
     * ALL and sender id as extras.
     */
    @SuppressLint("WrongConstant")
    private fun sendCalteViaNotification(context: Context, channelId: String, channelType: String?, message: Message?, serverType: String) {
        // The avatar download has its own try block; if it fails the notification is posted
        // without a large icon. A failure at any other step means no notification is posted.
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val imgUrl = message?.user?.avatarUrl
            var bitmap: Bitmap? = null
            // The avatar is fetched synchronously on the calling thread. If decodeStream returns
            // null, the notification has no large icon.
            if (imgUrl != null) {
                var connection: HttpURLConnection? = null
                try {
                    val url = URL(imgUrl)
                    connection = url
                            .openConnection() as HttpURLConnection
                    connection.doInput = true
                    connection.connect()
                    bitmap = connection.inputStream.use { `is` -> BitmapFactory.decodeStream(`is`) }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The connection is released in finally, on both success and failure.
                    connection?.disconnect()
                }
            }
            // Notification channels exist only from Android O. The channel id and name are both
            // the app_name string. Re-creating an existing id on every message does not reset its
            // importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(resources.getString(R.string.app_name), resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val intent = Intent(context, ANHomeActivity::class.java)
            val participantState = GroupChannelListQuery.ParticipantState.ALL.name
            intent.putExtra(ANConstants.CHAT_CAMP_CHANNEL_ID, channelId)
            intent.putExtra(ANConstants.CHAT_CAMP_CHANNEL_TYPE, channelType)
            intent.putExtra(ANConstants.CHAT_CAMP_PARTICIPANT_STATE, participantState)
            val userDataId = message?.user?.id
            intent.putExtra("USER_DATA_ID", userDataId)
            // CLEAR_TOP finishes any activities above an existing ANHomeActivity so that it
            // receives these extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(ANConstants.IS_CHAT_NOTIFICATION, true)

            // Request code 0 is shared with sendNotification, FLAG_ONE_SHOT lets the intent fire
            // only once, and FLAG_UPDATE_CURRENT hands it this message's extras.
            val contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val iconRes = BitmapFactory.decodeResource(resources, R.drawable.app_icon)
            // The "CHANNEL_ID" passed here is replaced by setChannelId below, so the notification
            // is posted to the app_name channel created above.
            val builder = NotificationCompat.Builder(context, "CHANNEL_ID")
                    .setSmallIcon(R.drawable.logo_header)
                    .setLargeIcon(bitmap)
                    .setContentTitle(message?.user?.displayName)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message?.text))
                    .setAutoCancel(true)
                    .setChannelId(resources.getString(R.string.app_name))
                    .setSound(soundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
            // The content text is chosen by substring checks in order. "image/png" gives "Image",
            // "video/mp4" gives "video", and "application/pdf", "text/csv" and "text/plain" all
            // give "document". An unmatched type such as "audio/mpeg" sets no content text. A text
            // message shows its own text, and any other type, including a null message, shows "new
            // Message".
            if (message?.type == "attachment") {
                val mimeType = message.attachment.type
                if (mimeType.contains("image")) {
                    builder.setContentText("Image")
                } else if (mimeType.contains("video")) {
                    builder.setContentText("video")
                } else if (mimeType.contains("application") || mimeType.contains("css") || mimeType.contains("csv")) {
                    builder.setContentText("document")
                } else if (mimeType.contains("text")) {
                    builder.setContentText("document")

                }
            } else if (message?.type == "text")
                builder.setContentText(message.text)
            else
                builder.setContentText("new Message")
            // Id 0 is shared with sendNotification, so a later notification of either kind
            // overwrites this one.
            notificationManager.notify(0, builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this app's process.
     */
    private fun sendBroadCastIntent(intent: Intent) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Reports true only when the first entry of runningAppProcesses has this package's name,
     * compared without regard to case.
     */
    private fun applicationInForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val services = activityManager.runningAppProcesses
        var appInForeground = false
        val topActivity = services[0].processName
        if (topActivity.equals(packageName, ignoreCase = true)) {
            appInForeground = true
        }
        return appInForeground
    }

    /**
     * Builds the generic notification from the data-message title and body, with the bundled app
     * icon as the large icon. Unlike the chat route, it has no try/catch, so any exception
     * propagates to onMessageReceived.
     */
    private fun sendNotification(messageTitle: String?, messageBody: String?) {

        val notificationIntent = Intent(this, ANHomeActivity::class.java)

        // Reuse the existing home activity instead of stacking a new one
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // IS_NOTIFICATION lets ANHomeActivity tell this tap apart from a chat tap, which sets
        // IS_CHAT_NOTIFICATION instead.
        notificationIntent.putExtra(ANConstants.IS_NOTIFICATION, true)

        val contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val icon = BitmapFactory.decodeResource(this.resources,
                R.drawable.app_icon)
        // The builder is created without a channel id. The channel is supplied later by
        // setChannelId.
        val mBuilder = NotificationCompat.Builder(this)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOTIFICATION_CHANNEL_ID = resources.getString(R.string.app_name)

            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        mBuilder.setSmallIcon(R.drawable.logo_header)
                .setLargeIcon(icon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setChannelId(resources.getString(R.string.app_name))
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)

        // When expanded, the notification shows the full body. When collapsed, it shows the
        // single-line content text.
        mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))

        notificationManager.notify(0, mBuilder.build())
    }

    /**
     * NOTIFY_TITLE_DATA_KEY, NOTIFY_BODY_DATA_KEY and NOTIFY_IMAGE_DATA_KEY name the data-map
     * entries read in onMessageReceived.
     */
    companion object {
        private const val CALTEVIA_TITLE_DATA_KEY = "CalteVia"

        private const val NOTIFY_TITLE_DATA_KEY = "twi_title"
        private const val NOTIFY_BODY_DATA_KEY = "twi_body"
        private const val NOTIFY_IMAGE_DATA_KEY = "image"
        private const val NOTIFY_GROUP_TYPE = "groupType"
        private const val NOTIFY_GROUP_ID = "dataId"
        private const val TAG = "NotifyFCMService"
    }
}
