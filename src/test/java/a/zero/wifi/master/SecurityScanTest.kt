/*
 * Drives the security scan from the main screen's entry and checks what it reports and passes to
 * the detail screen. It then checks that destroying the scan screen stops the shared scanner
 * before the last host. setUp resets Host and empties ScanResultStore.results so neither test sees
 * the other's results.
 */
package a.zero.wifi.master

import a.zero.wifi.master.security.WifiSecurityDetailActivity
import a.zero.wifi.master.security.WifiSecurityScanActivity
import a.zero.wifi.master.widget.SpreadView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.scan.ScanResultStore
import app.ui.common.BaseAdapter
import g.h.a.d
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SecurityScanTest {
    @Before
    fun setUp() {
        Host.reset()
        ScanResultStore.results.clear()
    }

    /**
     * Reads the rows of a list whose adapter is a BaseAdapter; any other adapter type throws
     * ClassCastException.
     */
    private fun items(list: RecyclerView) = (list.adapter as BaseAdapter<*>).items

    @Test
    fun scanListsTheDevicesOnTheLocalNetwork() {
        val main = Host.launch()
        main.findViewById<View>(R.id.ll_security_scan).performClick()
        val scan = Host.next(main, WifiSecurityScanActivity::class.java)
        val result = scan.findViewById<View>(R.id.result_ll)
        // Polls for up to 60 s until result_ll shows, idling the main looper each turn so
        // callbacks posted there by the scan run; past the deadline the loop ends and the asserts
        // below fail instead of hanging.
        val deadline = System.currentTimeMillis() + 60_000
        while (result.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        val found = items(scan.findViewById(R.id.wifi_list))
        // Every host of 127.0.0.0/24 answers on this machine.
        assertEquals((1..254).map { "127.0.0.$it" }, found)
        assertEquals("发现连接设备： 254", scan.findViewById<TextView>(R.id.scan_result_tv).text.toString())
        assertTrue(scan.findViewById<SpreadView>(R.id.spread).stopped)

        scan.findViewById<View>(R.id.btn_detail).performClick()
        val detail = Host.next(scan, WifiSecurityDetailActivity::class.java)
        // The detail screen must get the same addresses in the same order as the scan list.
        assertEquals(found, items(detail.findViewById(R.id.wifi_list)))
    }

    @Test
    fun leavingTheScanScreenStopsItsScanEarly() {
        Robolectric.buildActivity(WifiSecurityScanActivity::class.java).create().destroy()
        val scanner = d.a()
        assertTrue(scanner.f)
        var seen = -1
        // Loops until the list size is unchanged across a 300 ms sleep, meaning the scan thread
        // has stopped adding devices.
        while (seen != scanner.c.size) {
            seen = scanner.c.size
            Thread.sleep(300)
        }
        ShadowLooper.idleMainLooper()
        // Fewer than the 254 hosts of a /24 shows that the scan stopped early rather than
        // finishing.
        assertTrue(seen < 254)
        // The whole list is never handed over, so the detail screen has nothing from it.
        assertTrue(ScanResultStore.results.isEmpty())
    }
}
