/*
 * Runs SpeedTester, through SpeedTestActivity and on its own, against local HTTP servers. It
 * covers a successful run, a run where every URL refuses, and averaging when only some attempts
 * succeed. TEST_URLS is shared and mutable: urls keeps the value from before any test changed it,
 * and tearDown restores it and stops any server, so one test's URLs and port never reach the next.
 */
package a.zero.wifi.master

import a.zero.wifi.master.speed.SpeedTestActivity
import a.zero.wifi.master.widget.SpeedProgressView
import android.os.Looper
import android.widget.TextView
import app.asynctask.SpeedTester
import app.util.PrefsHelper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import speedtest.DownloadServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {
    private val urls = SpeedTester.TEST_URLS
    private var server: HttpServer? = null

    @Before
    fun setUp() = Host.reset()

    @After
    fun tearDown() {
        SpeedTester.TEST_URLS = urls
        server?.stop(0)
    }

    /**
     * Polls running every 20 ms for up to 30 s and fails if the run is still going. It then
     * advances the main looper by 200 ms so the UI updates posted by the tester are applied before
     * the views are read.
     */
    private fun waitFor(tester: SpeedTester) {
        val deadline = System.currentTimeMillis() + 30_000
        while (tester.running && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(tester.running)
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
    }

    @Test
    fun speedTestMeasuresTheDownloadsAndShowsTheSpeed() {
        // The download server that res/values/arrays.xml points at.
        server = DownloadServer.start(DownloadServer.DEFAULT_PORT)
        val main = Host.launch()
        main.findViewById<android.view.View>(R.id.ll_speed_test).performClick()
        val activity = Host.next(main, SpeedTestActivity::class.java)
        // Opening the activity starts the test by itself; nothing is clicked to begin.
        waitFor(activity.tester)

        val shown = activity.findViewById<TextView>(R.id.tv_speed_result).text.toString()
        // The whole text must be a number followed by KB/s or MB/s: "512.3KB/s" gives group 1
        // "512.3". A mismatch fails on the !!.
        val match = Regex("([0-9.]+)(KB|MB)/s").matchEntire(shown)!!
        assertTrue(match.groupValues[1].toFloat() > 0)
        assertTrue(activity.tester.success)
        assertEquals(1, activity.findViewById<SpeedProgressView>(R.id.speed_progress).state)
        // Asks for -1 when the key is missing, so the assert fails unless the run stored a time.
        assertTrue(PrefsHelper.getDefaultPrefs().prefs.getLong("speedTest_time", -1) >= 0)
    }

    @Test
    fun everyUrlFailingShowsZeroWithErrorCode2() {
        // Binds a free port and closes it at once, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        SpeedTester.TEST_URLS = arrayOf("http://127.0.0.1:$closedPort/1024", "http://127.0.0.1:$closedPort/2048")
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        waitFor(activity.tester)

        assertFalse(activity.tester.success)
        // When every URL fails, the tester must report error code 2 and a speed text of 0KB/s.
        assertEquals(2, activity.tester.errorCode)
        assertEquals("0KB/s", activity.tester.speedText)
        assertEquals(activity.getString(R.string.speed_test_failed, "0KB/s"),
            activity.findViewById<TextView>(R.id.tv_speed_result).text.toString())
    }

    @Test
    fun theAverageCountsOnlyTheAttemptsThatSucceeded() {
        var requests = 0
        // Port 0 takes any free port; a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                if (requests++ % 2 == 0) DownloadServer.answer(exchange) else exchange.sendResponseHeaders(500, -1)
                exchange.close()
            }
            start()
        }
        SpeedTester.TEST_URLS = arrayOf("http://127.0.0.1:${server!!.address.port}/65536")
        val tester = SpeedTester()
        // Clears old log lines so only this run's speed lines are parsed below.
        ShadowLog.clear()
        tester.start()
        waitFor(tester)

        val speeds = ShadowLog.getLogsForTag(tester.tag).mapNotNull {
            // E is allowed because a Float may print in exponent form, such as 1.5E7.
            Regex("测试速度为：([0-9.E]+) KB/s").find(it.msg)?.groupValues?.get(1)?.toFloat()
        }
        assertEquals(2, speeds.size)
        // Two logged speeds of 100 and 300 must give an average of 200, within a tolerance of 2
        // (1% of the average). If failed attempts were also counted, the average would come out
        // lower.
        assertEquals(speeds.sum() / 2, tester.averageSpeed, speeds.sum() / 200)
        assertTrue(tester.success)
    }
}
