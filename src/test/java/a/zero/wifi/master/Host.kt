package a.zero.wifi.master

import android.Manifest
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.PrefsHelper
import app.util.WifiHelper
import app.wifi.network.WifiListeners
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

/** The device around the app: Robolectric's shadows stand in for Wi-Fi, connectivity and permissions. */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    val wifiManager: WifiManager get() = app.getSystemService(WifiManager::class.java)
    val wifi get() = shadowOf(wifiManager)
    private val connectivity get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /**
     * A new device for each test: the app's static caches drop the last test's application, Wi-Fi
     * is on with nothing scanned and no network.
     */
    fun reset() {
        WifiHelper.wifiManager = wifiManager
        WifiHelper.connectivityManager = app.getSystemService(ConnectivityManager::class.java)
        PrefsHelper.appContext = app
        PrefsHelper.prefsCache.clear()
        WifiListeners.listeners.clear()
        wifi.setScanResults(emptyList())
        connectivity.clearAllNetworks()
    }

    fun scanResult(ssid: String, capabilities: String, level: Int): ScanResult =
        ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + ssid.length, capabilities, level, 2412)

    /** Joins a Wi-Fi network with internet, as the system reports it. */
    fun connect(ssid: String, rssi: Int) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setRssi(rssi)
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"))
        wifi.setConnectionInfo(info)
        addNetwork(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** A network with internet over the transport, such as mobile data. */
    fun addNetwork(transport: Int) {
        val network = ShadowNetwork.newInstance(transport + 1)
        connectivity.addNetwork(network, null)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        connectivity.setNetworkCapabilities(network, capabilities)
    }

    fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The last activity that launch() started, to move it through its lifecycle. */
    lateinit var launched: ActivityController<Activity>

    /** Starts the manifest's launcher activity, as the launcher would. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        launched = Robolectric.buildActivity(type, intent).setup()
        ShadowLooper.idleMainLooper()
        return launched.get()
    }

    /** The rows that a list shows, laid out on a phone-sized screen. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Runs what the activity started next, the way a tap opens a screen. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(type.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }
}
