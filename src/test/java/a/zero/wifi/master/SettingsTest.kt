/*
 * Opens the settings screen from the main screen and walks into its feedback and about screens,
 * checking what each sends or shows and that its back button closes it. openSettings gives each
 * test a fresh SettingActivity reached through Host. assertBackCloses idles the main looper after
 * the click, so a finish that is posted rather than run at once still counts before isFinishing is
 * read.
 */
package a.zero.wifi.master

import a.zero.wifi.master.setting.AboutActivity
import a.zero.wifi.master.setting.FeedBackActivity
import a.zero.wifi.master.setting.SettingActivity
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = Host.reset()

    private fun openSettings(): SettingActivity {
        val main = Host.launch()
        main.findViewById<View>(R.id.iv_setting).performClick()
        return Host.next(main, SettingActivity::class.java)
    }

    private fun assertBackCloses(activity: Activity) {
        activity.findViewById<View>(R.id.iv_back).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackSendsTheTypedTextThroughTheChooser() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.question).performClick()
        val feedback = Host.next(settings, FeedBackActivity::class.java)

        // With an empty field, send must only show the feedback_empty toast and start no activity.
        feedback.findViewById<View>(R.id.btn_send).performClick()
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(feedback).nextStartedActivity)

        // The spaces around the text are there to check that the sent text is trimmed.
        feedback.findViewById<EditText>(R.id.et_feedback).setText("  The list is slow  ")
        feedback.findViewById<View>(R.id.btn_send).performClick()
        // nextStartedActivity takes the latest recorded intent; the chooser carries the real
        // ACTION_SEND intent in EXTRA_INTENT.
        val chooser = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated from API 33; the typed overload is missing
        // on older levels.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("The list is slow", send.getStringExtra(Intent.EXTRA_TEXT))

        // Closes the screens in reverse order of opening: feedback first, then settings.
        assertBackCloses(feedback)
        assertBackCloses(settings)
    }

    @Test
    fun aboutShowsTheAppsNameAndVersion() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.about).performClick()
        val about = Host.next(settings, AboutActivity::class.java)
        assertEquals("WiFi Master", about.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals("1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        assertBackCloses(about)
    }
}
