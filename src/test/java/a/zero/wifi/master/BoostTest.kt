/*
 * Robolectric test of the boost screen opened from the main screen's boost button. It checks the
 * connection's name and address there, taps the speed control, lets ten seconds pass, and expects
 * the finished layout, the ticker total, a moved arrow gradient, a saved boost time and the main
 * screen's label set to accelerated; a second tap must change nothing.
 */
package a.zero.wifi.master

import a.earn.wifimoney.ui.speed.WifiBoostActivity
import a.earn.wifimoney.ui.view.SpeedView
import a.earn.wifimoney.widget.UpArrowView
import android.graphics.Matrix
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util.PrefsHelper
import com.robinhood.ticker.TickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class BoostTest {
    @Before
    fun setUp() = Host.reset()

    /**
     * Advances the main looper's clock, running animations and posted tasks due within that many
     * seconds.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    @Test
    fun boostRunsToItsFinishedLayoutAndMarksTheNetworkAccelerated() {
        Host.connect("Home", -58)
        val main = Host.launch()
        main.findViewById<View>(R.id.btn_boost).performClick()
        val boost = Host.next(main, WifiBoostActivity::class.java)
        assertEquals(boost.getString(R.string.speed_connect_wifi_name, "Home"),
            boost.findViewById<TextView>(R.id.tvCurrentConnect).text.toString())
        assertEquals(boost.getString(R.string.speed_connect_wifi_ip, "192.168.1.23"),
            boost.findViewById<TextView>(R.id.tvWifiName).text.toString())

        val speedView = boost.findViewById<SpeedView>(R.id.speedView)
        val tvSpeed = boost.findViewById<View>(R.id.tvSpeed)
        tvSpeed.performClick()
        assertEquals(2, speedView.state)
        idle(10)

        assertEquals(View.VISIBLE, boost.findViewById<View>(R.id.tvFinishMsg).visibility)
        assertEquals(View.GONE, boost.findViewById<View>(R.id.cl_run).visibility)
        assertEquals(3, speedView.state)
        // Bonus is score × 1% × speed, rounded: score 200 and speed 30 give 60, so the ticker must
        // read 260.
        val bonus = (speedView.score * 0.01f * speedView.speed).roundToInt()
        assertEquals((speedView.score + bonus).toString(), boost.findViewById<TickerView>(R.id.tickerView).text)
        // The arrow's light band was moved along it while it ran.
        val arrow = boost.findViewById<UpArrowView>(R.id.upArrowView)
        assertFalse(Matrix().also { arrow.gradient!!.getLocalMatrix(it) }.isIdentity)
        // WifiStateManager.refresh measures BOOST_VALID_INTERVAL from this stored time.
        assertTrue(PrefsHelper.getPrefs("function").prefs.getLong("wifi_boost", 0) > 0)
        // The main activity was never relaunched, so its label must have changed while the boost
        // screen was in front.
        assertEquals("当前网络已经加速", main.findViewById<TextView>(R.id.network_state).text.toString())

        // A second tap does nothing.
        tvSpeed.performClick()
        idle(1)
        assertEquals(3, speedView.state)
    }
}
