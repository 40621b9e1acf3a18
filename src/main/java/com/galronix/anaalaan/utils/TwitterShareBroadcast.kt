/*
 * Receiver meant to be subclassed; its onReceive ignores every broadcast it gets.
 */
package com.galronix.anaalaan.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class TwitterShareBroadcast: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
