/*
 * Robolectric tests of the main screen on a shadowed device. They check row order, colours, lock
 * and level icons, the connection header after Wi-Fi broadcasts and a rescan broadcast; the status
 * view that turns Wi-Fi on or asks for location permission, and the rescan after a grant, whether
 * answered in the request or given in settings and followed by pause and resume; the mobile-data
 * header; and the boost label on each side of BOOST_VALID_INTERVAL.
 */
package a.zero.wifi.master

import a.zero.wifi.master.widget.WifiStatusView
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.PrefsHelper
import app.wifi.state.WifiStateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = Host.reset()

    private fun Activity.rows() = Host.rows(findViewById(R.id.wifi_list))

    private fun View.name() = findViewById<TextView>(R.id.tv_wifi_name)

    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Runs the main looper after sending, so registered receivers have handled the broadcast
     * before the asserts.
     */
    private fun broadcast(action: String) {
        Host.app.sendBroadcast(Intent(action))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listsNearbyNetworksSortedWithTheConnectedOneOnTop() {
        Host.grantLocation()
        Host.connect("Home", -80)
        Host.wifi.setScanResults(listOf(
            Host.scanResult("Cafe", "[WPA2-PSK-CCMP][ESS]", -70),
            Host.scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -80),
            Host.scanResult("Open", "[ESS]", -50),
            Host.scanResult("Cafe", "[WPA2-PSK-CCMP][ESS]", -90),
            Host.scanResult("", "[ESS]", -40)))
        val activity = Host.launch()

        val rows = activity.rows()
        // One row per SSID, none for the empty SSID, the connected network first and the rest by
        // signal, so Open at -50 comes before Cafe.
        assertEquals(listOf("Home", "Open", "Cafe"), rows.map { it.name().text.toString() })
        assertEquals(Color.WHITE, rows[0].name().currentTextColor)
        assertEquals(activity.getColor(R.color.wifi_name_text), rows[1].name().currentTextColor)
        // The lock shows for WPA2 rows and is INVISIBLE, keeping its space, for the open one.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.VISIBLE),
            rows.map { it.findViewById<View>(R.id.iv_wifi_lock).visibility })
        // -80 is level 2, -50 level 4, the later Cafe entry (-90) level 1.
        assertEquals(listOf(R.drawable.ic_wifi_74_2, R.drawable.ic_wifi_74_4, R.drawable.ic_wifi_74_1),
            rows.map { it.icon(R.id.iv_wifi_level) })

        // The system reports the connection: name, signal percent and the boost label show.
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION)
        broadcast(WifiManager.RSSI_CHANGED_ACTION)
        assertEquals("Home", activity.findViewById<TextView>(R.id.tv_wifi_name).text.toString())
        // -80 dBm must come out somewhere from 60% to 69%.
        assertTrue(activity.findViewById<TextView>(R.id.tv_single).text.toString().matches(Regex("6\\d%")))
        // Nothing is stored under wifi_boost, so the time since 0 exceeds BOOST_VALID_INTERVAL and
        // the label says the network can be accelerated.
        assertEquals("当前网络可以加速", activity.findViewById<TextView>(R.id.network_state).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.function_ll).visibility)

        // A new scan result list arrives by broadcast.
        Host.wifi.setScanResults(listOf(Host.scanResult("Library", "[ESS]", -60)))
        broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        assertEquals(listOf("Library"), activity.rows().map { it.name().text.toString() })
    }

    @Test
    fun wifiOffShowsTheStatusViewWhoseButtonTurnsWifiOn() {
        // Wi-Fi is switched off before launch, so the status view replaces the list from the
        // start.
        Host.wifiManager.isWifiEnabled = false
        val activity = Host.launch()

        val status = activity.findViewById<WifiStatusView>(R.id.layout_wifi_status)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.wifi_list).visibility)
        status.findViewById<Button>(R.id.btn_action).performClick()
        assertTrue(Host.wifiManager.isWifiEnabled)
    }

    @Test
    fun missingLocationPermissionIsAskedForAndAGrantRescans() {
        // With scans failing and no location permission granted, launch must show the status view.
        Host.wifi.setStartScanSucceeds(false)
        val activity = Host.launch()
        val status = activity.findViewById<WifiStatusView>(R.id.layout_wifi_status)
        assertEquals(View.VISIBLE, status.visibility)

        status.findViewById<Button>(R.id.btn_action).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions.toList())

        Host.grantLocation()
        Host.wifi.setScanResults(listOf(Host.scanResult("Cafe", "[ESS]", -60)))
        // Robolectric shows no system dialog, so the test grants the permissions in the shadow and
        // hands both results to the activity itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper()

        // A grant must hide the status view and rescan, which brings in the Cafe result set just
        // before.
        assertEquals(View.GONE, status.visibility)
        assertEquals(listOf("Cafe"), activity.rows().map { it.name().text.toString() })
    }

    @Test
    fun aPermissionGrantedOutsideTheRequestRescansOnReturn() {
        Host.wifi.setStartScanSucceeds(false)
        val activity = Host.launch()
        activity.findViewById<Button>(R.id.btn_action).performClick()
        // The person grants it in the system's settings instead, and comes back.
        Host.grantLocation()
        Host.wifi.setScanResults(listOf(Host.scanResult("Cafe", "[ESS]", -60)))
        // Pause then resume stands for leaving to settings and coming back; resume must notice the
        // grant and rescan.
        Host.launched.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Cafe"), activity.rows().map { it.name().text.toString() })
    }

    @Test
    fun onMobileDataTheCurrentRowSaysSoWithoutTheFunctions() {
        // Only a cellular network is added; no Wi-Fi network is joined.
        Host.addNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        val activity = Host.launch()
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION)
        assertEquals("正在使用移动网络", activity.findViewById<TextView>(R.id.tv_wifi_name).text.toString())
        assertEquals(activity.getColor(R.color.connect_status_bg),
            (activity.findViewById<View>(R.id.tv_connect_status).background as ColorDrawable).color)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_container).visibility)
        // The current-connection row stays visible while function_ll is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.function_ll).visibility)
    }

    @Test
    fun onlyARecentBoostShowsTheNetworkAsAccelerated() {
        val boosted = PrefsHelper.getPrefs("function").getEditor()
        // Stored one second before the window's start: now minus it is 30 min + 1 s, over
        // BOOST_VALID_INTERVAL, so canAccelerate is true.
        boosted.putLong("wifi_boost", System.currentTimeMillis() - WifiStateManager.BOOST_VALID_INTERVAL - 1000).apply()
        assertEquals("当前网络可以加速", Host.launch().findViewById<TextView>(R.id.network_state).text.toString())
        // Stored just now: the gap is about 0, under the interval, so the new launch shows the
        // network as accelerated.
        boosted.putLong("wifi_boost", System.currentTimeMillis()).apply()
        assertEquals("当前网络已经加速", Host.launch().findViewById<TextView>(R.id.network_state).text.toString())
    }
}
