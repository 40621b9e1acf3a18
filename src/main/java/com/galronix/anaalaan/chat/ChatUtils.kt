/*
 * Shows an incoming chat message as a system notification, but only for pushes whose server type
 * is Caltevia. sendNotification checks the server type and the ids, then starts an AsyncTask. The
 * task downloads the sender's avatar on a background thread and returns it as a Bitmap.
 * onPostExecute then uses that bitmap, or the app icon, as the large icon, makes sure the channel
 * exists and posts a notification whose tap opens ANLiveChatActivity for that channel.
 */
package com.galronix.anaalaan.chat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build

import androidx.core.app.NotificationCompat

import com.galronix.anaalaan.R

import io.caltevia.sdk.GroupChannelListQuery
import io.caltevia.sdk.Message

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ChatUtils() {

    companion object {
        fun sendNotification(
            context: Context,
            channelId: String?,
            channelType: String?,
            message: Message,
            serverType: String
        ) {

            // Only Caltevia pushes produce a notification. Other server types return before the
            // null checks, so null ids are accepted for them.
            if (!serverType.equals("Caltevia", true)) {
                return
            }
            // Null ids are rejected here, before any task is started, so the background task never
            // runs with missing channel data.
            if (channelId == null)
                throw NullPointerException()
            if (channelType == null)
                throw NullPointerException()

            // AsyncTask runs doInBackground off the main thread, then hands its result to
            // onPostExecute on the main thread.
            SendNotification(context, channelId, channelType, message).execute()
        }
    }

    /**
     * Holds the message and channel data, since onPostExecute still needs them after the download
     * finishes.
     */
    private class SendNotification(
        internal var context: Context,
        internal var channelId: String,
        internal var channelType: String,
        internal var message: Message
    ) : AsyncTask<Void, Void, Bitmap?>() {

        /**
         * Returns null when there is no avatar URL, the URL is malformed, the connection fails or
         * the data cannot be decoded; a null result makes onPostExecute fall back to the app icon.
         */
        override fun doInBackground(vararg voids: Void?): Bitmap? {
            var imageStream: InputStream?;
            if (message.user.avatarUrl != null) {
                try {
                    val url = URL(message.user.avatarUrl)
                    val connection =
                        url.openConnection() as HttpURLConnection
                    try {
                        connection.setDoInput(true)
                        connection.connect()
                        imageStream = connection.getInputStream();
                        // use closes the stream after decoding, and the finally block disconnects
                        // even though this line returns.
                        return imageStream?.use { BitmapFactory.decodeStream(it) };
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: MalformedURLException) {
                    e.printStackTrace();
                } catch (e: IOException) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            val largeIcon: Bitmap?
            if (result == null) {
                // A missing or failed avatar falls back to the app icon.
                largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.app_icon);
            } else {
                largeIcon = result
            }
            // Any exception while building or posting is printed and swallowed, so that message
            // gets no notification.
            try {

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The id is always 0, so each new notification replaces the previous one instead
                // of stacking.
                val NOTIFICATION_ID = 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id and name are both the app_name string, and the builder below
                    // must pass the same id. Creating a channel that already exists keeps the
                    // user's settings for it.
                    val notificationChannel = NotificationChannel(
                        context.resources.getString(R.string.app_name),
                        context.resources.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    notificationManager.createNotificationChannel(notificationChannel)
                }

                // A tap opens ANLiveChatActivity with the channel id, channel type, the ALL
                // participant state name and the sender's user id. CLEAR_TOP reuses an existing
                // instance of the activity on the back stack.
                val intent = Intent(context, ANLiveChatActivity::class.java)
                val participantStateEnum_All = GroupChannelListQuery.ParticipantState.ALL.name
                intent.putExtra("channelId", channelId)
                intent.putExtra("channelType", channelType)
                intent.putExtra("participantState", participantStateEnum_All)
                intent.putExtra("USER_DATA_ID", message.user.id)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
                // its extras, so the tap always opens the latest message's channel.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                val bitmap1 = BitmapFactory.decodeResource(context.resources, R.drawable.app_icon)

                // Below Android O the channel id is ignored, so the priority, sound and defaults
                // set here decide how the alert behaves.
                val builder: NotificationCompat.Builder
                // Post to the channel created above
                builder = NotificationCompat.Builder(context, context.resources.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.logo_header)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(message.user.displayName)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message.text))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    /*if User Tapped on Notification immediately open desired
                        activity by calling of pendingIntent*/
                    .setContentIntent(pendingIntent)

                // Attachment labels come from substring checks on the type. For example,
                // "image/png" gives "Image" and "application/pdf" gives "document". A type that
                // matches none of the checks, such as "audio/mpeg", gets no content text.
                if (message.type == "attachment") {
                    if (message.attachment.type.contains("image")) {
                        builder.setContentText("Image")

                    } else if (message.attachment.type.contains("video")) {
                        builder.setContentText("video")

                    } else if (message.attachment.type.contains("application") ||
                        message.attachment.type.contains("css") ||
                        message.attachment.type.contains("csv")
                    ) {
                        builder.setContentText("document")

                    } else if (message.attachment.type.contains("text")) {
                        builder.setContentText("document")

                    }

                } else if (message.type == "text") {
                    // Text messages show their own text. Any other message type shows a generic
                    // label.
                    builder.setContentText(message.text)
                } else {
                    builder.setContentText(("new Message"))
                }

                // The message body also appears through BigTextStyle when the notification is
                // expanded.
                val myNotification = builder.build()
                // Show the notification to the user
                notificationManager.notify(NOTIFICATION_ID, myNotification)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

}
