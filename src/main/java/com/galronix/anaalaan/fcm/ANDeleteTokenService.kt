/*
 * Runs on the IntentService worker thread to delete the Firebase instance ID, which revokes its
 * tokens, clear the stored device id, and then request a new token. An IOException is printed and
 * stops the remaining steps.
 */
package com.galronix.anaalaan.fcm

import android.app.IntentService
import android.content.Intent

import com.galronix.anaalaan.utils.ANPreference
import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException

class ANDeleteTokenService : IntentService(TAG) {

    companion object {
        val TAG: String = ANDeleteTokenService::class.java.simpleName
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            // Resets Instance ID and revokes all tokens.
            FirebaseInstanceId.getInstance()?.deleteInstanceId()
            // Once deletion succeeds, the stored id is cleared before the new token is requested,
            // so a failing getToken leaves no revoked id in preferences.
            ANPreference.setDeviceId(applicationContext, null)
            // Requests a new token.
            FirebaseInstanceId.getInstance()?.getToken()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
