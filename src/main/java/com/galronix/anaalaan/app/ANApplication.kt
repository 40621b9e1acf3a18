/*
 * Sets up the whole app process. onCreate starts Twitter login with debug logging, Instabug shake
 * reporting, Firebase with an instance ID request, and analytics, in that order. It then registers
 * itself for activity lifecycle callbacks. attachBaseContext and onConfigurationChanged both run
 * ANUtils.setAppLanguage with "ar". Each created activity runs setupCalteVia. That adds a chat
 * listener which raises notifications for group messages from other users outside the groupId
 * channel, and connects to CalteVia when LocalStorage holds a user id and name and the connection
 * is not open.
 */
package com.galronix.anaalaan.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.chat.ChatUtils
import com.galronix.anaalaan.chat.LocalStorage
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import io.caltevia.sdk.BaseChannel
import io.caltevia.sdk.CalteVia
import io.caltevia.sdk.CalteViaException
import io.caltevia.sdk.GroupChannel
import io.caltevia.sdk.Message
import io.caltevia.sdk.User

class ANApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    companion object {

        /**
         * Assigned in onCreate and null before that; the private setter means only this class can
         * change it.
         */
        var instance: ANApplication? = null
            private set

    }

    /**
     * Compared with each incoming group message's channel id; a message from the matching channel
     * gets no notification.
     */
    var groupId = ""

    override fun onCreate() {
        super.onCreate()

        MultiDex.install(this)

        initTwitter()

        initInstaBug()

        // Set before callbacks are registered, so the chat listener's instance!! dereference never
        // runs ahead of this assignment.
        instance = this

        // From here on, every activity creation triggers setupCalteVia through onActivityCreated.
        this.registerActivityLifecycleCallbacks(this)

        FirebaseInIt()

        initFirebaseAnalytics()

    }

    private fun initFirebaseAnalytics() {
        ANFireBaseAnalytics.initialize(this)
    }

    private fun FirebaseInIt() {
        // The default app from the google_app_id resources, unless one is already up.
        FirebaseApp.initializeApp(this)
        val instance = FirebaseInstanceId.getInstance()
        // Runs when the asynchronous request finishes; on failure the exception is logged under
        // "Firebase" and only the lambda returns.
        instance.getInstanceId().addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful()) {
                Log.w("Firebase", "getInstanceId failed", task.getException())
                return@OnCompleteListener
            }

            // Get new Instance ID token
            task.getResult()?.token
        })

    }

    private fun initTwitter() {
        val authConfig = TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET")

        val twitterConfig = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build()
        Twitter.initialize(twitterConfig)
    }

    private fun initInstaBug(){
        Instabug.Builder(this, "YOUR_INSTABUG_TOKEN")
                .setInvocationEvents(InstabugInvocationEvent.SHAKE)
                .build()
        // The welcome message is turned off after build(), so users see no onboarding screen.
        Instabug.setWelcomeMessageState(WelcomeMessage.State.DISABLED);
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Reapplies "ar" on every configuration change, matching what attachBaseContext applied at
        // startup.
        ANUtils.setAppLanguage(this, "ar")

    }

    override fun attachBaseContext(base: Context?) {
        // The Context that setAppLanguage returns is the one attached, so the application context
        // carries "ar" from its creation.
        super.attachBaseContext(ANUtils.setAppLanguage(base, "ar"))
    }

    /**
     * Called once per created activity, so both the listener registration and the connection check
     * repeat for each activity.
     */
    private fun setupCalteVia() {
        CalteVia.addChannelListener(
                "NOTIFICATION",
                object : CalteVia.ChannelListener {
                    override fun onGroupChannelMessageReceived(
                            channel: GroupChannel?,
                            message: Message?
                    ) {
                        Log.e("Base Application", "push notification")
                        val groupId = instance!!.groupId
                        // Example: with groupId "g1", a message in channel "g1" is dropped, while
                        // one in "g2" goes on to the sender check.
                        if (groupId != channel!!.id) {
                            val senderId = message!!.user.id
                            val user = CalteVia.getCurrentUser()

                            // The case-insensitive match skips messages sent by the current user.
                            if (!senderId.equals(user.id, ignoreCase = true)) {

                                ChatUtils.sendNotification(
                                    this@ANApplication, channel.id,
                                    BaseChannel.ChannelType.GROUP.name,
                                    message,
                                    "caltevia"
                                )
                            }
                        }
                    }
                })

        // TextUtils.isEmpty treats null as empty, so a missing LocalStorage instance, user id or
        // username means no connection attempt.
        if (!TextUtils.isEmpty(LocalStorage.instance?.userId)
                        && !TextUtils.isEmpty(LocalStorage.instance?.username)){
            // Init and connect happen only when the state is not OPEN, so later activities reuse
            // an open connection.
            if ( CalteVia.getConnectionState() != CalteVia.ConnectionState.OPEN){
                CalteVia.init(this, "YOUR_CALTEVIA_APP_ID")
                CalteVia.connect(LocalStorage.instance?.userId, object : CalteVia.ConnectListener{
                    override fun onConnected(user: User?, e: CalteViaException?) {
                        Log.e("BaseAplication", "caltevia connected in base application")
                    }
                })
            }

        }


    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        setupCalteVia()
    }

    /**
     * Left empty; these callbacks exist only to satisfy ActivityLifecycleCallbacks.
     */
    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
