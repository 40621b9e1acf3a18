package com.galronix.anaalaan

import android.graphics.Bitmap
import android.graphics.Canvas
import com.galronix.anaalaan.activity.ANSplashActivity
import com.galronix.anaalaan.activity.onboarding.ANOnBoardingVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, as its host starts it: the launcher activity with ANApplication, against the stand-ins.
 * Prints the screen that shows and writes a PNG of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ANStartTest : ANAppTest() {
    @Test
    fun launcherShowsSplashThenOnboardingForANewUser() {
        val splash = launch(ANSplashActivity::class.java)
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        val screen = next(splash)
        assertEquals(ANOnBoardingVideoActivity::class.java, screen.javaClass)
        val root = screen.window.decorView
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(png))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen shown: ${screen.javaClass.simpleName} (picture: target/start.png)")
    }
}
