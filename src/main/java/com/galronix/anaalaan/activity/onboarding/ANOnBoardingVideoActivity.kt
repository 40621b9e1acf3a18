package com.galronix.anaalaan.activity.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANLoginActivity
import kotlinx.android.synthetic.main.activity_onboarding_video.*

/**
 * Shown to a user who is not signed in: plays the onboarding video, then opens the login screen.
 * Skip opens it at once.
 */
class ANOnBoardingVideoActivity : ANBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_video)
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.onboarding_video}"))
        videoView.setOnCompletionListener { launchLoginScreen() }
        videoView.start()
        skip_text.setOnClickListener { launchLoginScreen() }
    }

    private fun launchLoginScreen() {
        startActivity(Intent(activityContext, ANLoginActivity::class.java))
        finish()
    }
}
