package com.galronix.anaalaan.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Screens and events go to Firebase Analytics; names are in ANFireBaseAnalyticsConstants. Nothing
 * is sent before initialize.
 */
object ANFireBaseAnalytics {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun initialize(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun trackScreen(activity: Activity, screenName: String) {
        firebaseAnalytics?.setCurrentScreen(activity, screenName, null)
    }

    /**
     * Logs each key of [events] as an event whose parameter [parameterName] holds the key's value,
     * e.g. event "tap_reward" with "reward_name" = the reward's name.
     */
    fun trackEventValue(parameterName: String, events: HashMap<String, String>) {
        for ((event, value) in events) {
            firebaseAnalytics?.logEvent(event, Bundle().apply { putString(parameterName, value) })
        }
    }
}
