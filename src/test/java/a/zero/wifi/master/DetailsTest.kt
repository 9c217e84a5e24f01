/*
 * Robolectric tests of the details screen reached by tapping a list row. They cover a secured
 * network, whose password dialog needs eight characters, masks and unmasks the key and adds a
 * quoted configuration on confirm; cancelling that dialog; an open network joined without a
 * dialog; a failure toast once location permission is withdrawn; and the current-connection row
 * carrying its shown level across.
 */
package a.zero.wifi.master

import a.zero.wifi.master.home.WifiDetailsActivity
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiManager
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.ui.common.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    @Before
    fun setUp() {
        Host.reset()
        // Granted up front so the main screen lists scan results to tap.
        Host.grantLocation()
    }

    /**
     * One scan result at -60 dBm gives one row; single() fails the test on any other count, and
     * next() checks that the tap started WifiDetailsActivity.
     */
    private fun openDetails(ssid: String, capabilities: String): WifiDetailsActivity {
        Host.wifi.setScanResults(listOf(Host.scanResult(ssid, capabilities, -60)))
        val main = Host.launch()
        Host.rows(main.findViewById(R.id.wifi_list)).single().performClick()
        return Host.next(main, WifiDetailsActivity::class.java)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Taps connect, lets the main looper run, and returns the latest dialog, or null when none was
     * shown.
     */
    private fun Activity.connect(): CustomDialog? {
        findViewById<Button>(R.id.btn_connect).performClick()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as CustomDialog?
    }

    @Test
    fun securedNetworkConnectsWithThePasswordTyped() {
        val details = openDetails("Cafe", "[WPA2-PSK-CCMP][ESS]")
        assertEquals("Cafe", details.text(R.id.tv_wifi_name))
        // -60 dBm must come out somewhere from 80% to 89%.
        assertTrue(details.text(R.id.tv_signal).matches(Regex("8\\d%")))
        assertEquals("WPA/WPA2", details.text(R.id.tv_security))

        // An empty password at confirm: the toast, and nothing added.
        var dialog = details.connect()!!
        dialog.findView<TextView>(R.id.tv_confirm).performClick()
        assertTrue(ShadowToast.showedToast(""))
        assertFalse(dialog.isShowing)
        assertTrue(Host.wifiManager.configuredNetworks.isEmpty())

        dialog = details.connect()!!
        val input = dialog.findView<EditText>(R.id.et_password)
        val confirm = dialog.findView<TextView>(R.id.tv_confirm)
        input.setText("1234567")
        // Seven characters keep confirm disabled and eight enable it, so eight is the shortest
        // accepted key.
        assertFalse(confirm.isEnabled)
        input.setText("12345678")
        assertTrue(confirm.isEnabled)

        val toggle = dialog.findView<View>(R.id.iv_show_password)
        toggle.performClick()
        // Each tap on the toggle flips the field between plain and masked text.
        assertTrue(input.transformationMethod is HideReturnsTransformationMethod)
        toggle.performClick()
        assertTrue(input.transformationMethod is PasswordTransformationMethod)

        confirm.performClick()
        val config = Host.wifiManager.configuredNetworks.single()
        // WifiConfiguration holds the SSID and an ASCII pre-shared key inside double quotes.
        assertEquals("\"Cafe\"", config.SSID)
        assertEquals("\"12345678\"", config.preSharedKey)
        // enableNetwork must get the new configuration's id with true as its second argument.
        assertEquals(Pair(config.networkId, true), Host.wifi.lastEnabledNetwork.let { Pair(it.first, it.second) })
        assertEquals(details.getString(R.string.connect_started), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelClosesThePasswordDialog() {
        val dialog = openDetails("Cafe", "[WPA2-PSK-CCMP][ESS]").connect()!!
        dialog.findView<TextView>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(Host.wifiManager.configuredNetworks.isEmpty())
    }

    @Test
    fun openNetworkConnectsWithNoDialog() {
        val details = openDetails("Library", "[ESS]")
        assertEquals("开放", details.text(R.id.tv_security))
        // No dialog opens, so connect() returns null and the network is added at once.
        assertEquals(null, details.connect())
        assertEquals("\"Library\"", Host.wifiManager.configuredNetworks.single().SSID)
        assertEquals(details.getString(R.string.connect_started), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutLocationPermissionConnectChangesNothingAndSaysItFailed() {
        val details = openDetails("Library", "[ESS]")
        // Withdrawn after the screen opened, so only the connect step runs without it.
        shadowOf(Host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        details.connect()
        assertTrue(Host.wifiManager.configuredNetworks.isEmpty())
        assertEquals(details.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun currentNetworkRowShowsItsLevel() {
        Host.connect("Home", -58)
        Host.wifi.setScanResults(listOf(Host.scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -58)))
        val main = Host.launch()
        // The RSSI broadcast makes the main screen fill tv_single before it is read.
        Host.app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        ShadowLooper.idleMainLooper()
        val level = main.text(R.id.tv_single)
        main.findViewById<View>(R.id.ll_container).performClick()

        val details = Host.next(main, WifiDetailsActivity::class.java)
        assertEquals("Home", details.text(R.id.tv_wifi_name))
        // The row passes tv_single's text as the level extra, so both screens show the same
        // string.
        assertEquals(level, details.text(R.id.tv_signal))
        assertEquals(View.GONE, details.findViewById<View>(R.id.btn_connect).visibility)
    }
}
