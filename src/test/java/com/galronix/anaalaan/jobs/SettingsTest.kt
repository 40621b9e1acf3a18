/*
 * Tests the settings screens: the notification and privacy checkboxes, the report-a-problem form
 * and the help image. Each test starts from home() and moves through helper methods that open a
 * screen and return the next activity. checked() reads seven checkboxes in a fixed order: five
 * notification boxes, then the all-notifications box, then follow-anyone. That order is why its
 * results can be compared to expected lists with assertEquals. idle() waits until the latest
 * dialog is no longer showing, which the tests treat as the request having finished.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANPhotoViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings with the privacy and notification switches, report a problem, help. */
class SettingsTest : ANAppTest() {
    /**
     * The five individual notification boxes that the all-notifications box switches together.
     */
    private val notices = listOf(R.id.check_box_like, R.id.check_box_replay, R.id.check_box_rewards, R.id.check_box_new_post, R.id.check_box_discussion)

    private fun box(a: Activity, id: Int) = a.findViewById<CheckBox>(id)
    /**
     * filter keeps the order of the source list, so results always come in the same sequence.
     */
    private fun checked(a: Activity) = (notices + R.id.check_box_all_notification + R.id.follow_anyone_checkbox).filter { box(a, it).isChecked }
    /**
     * If no dialog was ever shown, the null result is not equal to false and the wait keeps
     * polling.
     */
    private fun idle() = waitUntil(what = "the request to end") { ShadowDialog.getLatestDialog()?.isShowing == false }

    /** Profile tab -> settings (11); checks the signed-in user's name is shown there. */
    private fun settings(home: Activity): Activity {
        click(home, R.id.menu_5_layout)
        click(home, R.id.profile_settings)
        // The user name has to read أحمد, otherwise the settings helper fails before any test
        // step.
        return next(home).also { assertEquals("أحمد", it.findViewById<TextView>(R.id.my_user_name).text.toString()) }
    }

    /** Settings -> privacy and notifications (12), once the server's switches are shown. */
    private fun privacy(settings: Activity): Activity {
        click(settings, R.id.btn_privacy_notifications)
        // The follow-anyone box being checked is used as the sign that the server's values have
        // loaded. The helper therefore only works while that setting is on.
        return next(settings).also { p -> waitUntil(what = "the switches") { box(p, R.id.follow_anyone_checkbox).isChecked } }
    }

    /** The drawer's settings section, then [id] in it. */
    private fun drawer(home: Activity, id: Int): Activity {
        click(home, R.id.menu_icon)
        click(home, R.id.settings_layout)
        click(home, id)
        return next(home)
    }

    @Test
    fun turningOneNotificationOffKeepsTheOthersAndIsSaved() {
        val settings = settings(home())
        val page = privacy(settings)
        // All 7 boxes start checked.
        assertEquals(7, checked(page).size)
        click(page, R.id.check_box_like)
        val rest = listOf(R.id.check_box_replay, R.id.check_box_rewards, R.id.check_box_new_post, R.id.check_box_discussion, R.id.follow_anyone_checkbox)
        // Unchecking one notification also unchecks the all-notifications box, and the other four
        // stay on.
        assertEquals(rest, checked(page))
        click(page, R.id.btn_apply)
        idle()
        // Reopening the page loads the saved values, so the same five boxes must come back.
        assertEquals(rest, checked(privacy(settings)))
    }

    @Test
    fun allNotificationsBoxSwitchesTheFiveAndFollowsThem() {
        val page = privacy(settings(home()))
        click(page, R.id.check_box_all_notification)
        // Turning the all box off clears the five and itself, but follow-anyone is not part of
        // that group.
        assertEquals(listOf(R.id.follow_anyone_checkbox), checked(page))
        click(page, R.id.check_box_like)
        assertEquals(listOf(R.id.check_box_like, R.id.follow_anyone_checkbox), checked(page))
        click(page, R.id.check_box_all_notification)
        // Turning it back on checks all five again, including like, so 7 are checked.
        assertEquals(7, checked(page).size)
        click(page, R.id.btn_Cancel)
        assertTrue(page.isFinishing)
    }

    @Test
    fun reportAProblemWithItsType() {
        val report = drawer(home(), R.id.slider_report_problm_layout)
        click(report, R.id.spinner_container)
        val types = report.findViewById<Spinner>(R.id.problem_spinner)
        // Clicks the dropdown view built for position 1 instead of calling setSelection, so the
        // spinner's own click handling sets the type text.
        types.adapter.getDropDownView(1, null, types).performClick()
        assertEquals("مشكلة في النقاط", report.findViewById<TextView>(R.id.text_problem_type).text.toString())
        report.findViewById<TextView>(R.id.problem_description).text = "My points did not arrive"
        click(report, R.id.btn_apply)
        waitUntil(what = "the report to be sent") { report.isFinishing }
        assertEquals("Thank you, your report was sent", toast())
    }

    @Test
    fun reportNeedsADescriptionAndShowsTheServersRefusal() {
        val report = drawer(home(), R.id.slider_report_problm_layout)
        click(report, R.id.btn_apply)
        // With an empty description the check fails on the device, using the app's string
        // resource, before any request is sent.
        assertEquals(report.getString(R.string.please_enter_description), toast())
        report.findViewById<TextView>(R.id.problem_description).text = "no type picked"
        click(report, R.id.btn_apply)
        idle()
        // With a description but no type picked, the server refuses with its own message and the
        // form stays open.
        assertEquals("Please enter a title and a description", toast())
        assertFalse(report.isFinishing)
    }

    @Test
    fun helpShowsItsImageInThePhotoViewer() {
        val help = drawer(home(), R.id.help_center_layout)
        click(help, R.id.btn_we_get_points)
        val viewer = next(help)
        assertEquals(ANPhotoViewerActivity::class.java, viewer.javaClass)
        val image = viewer.findViewById<ImageView>(R.id.main_image_view).drawable
        assertEquals(R.drawable.help_one, shadowOf(image).createdFromResId)
    }
}
