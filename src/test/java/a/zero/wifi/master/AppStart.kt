package a.zero.wifi.master

import android.content.Intent
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app in its host, Robolectric, on a device with Wi-Fi on, three networks around and
 * one of them joined, and prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Host.reset()
        Host.grantLocation()
        Host.connect("HomeWifi", -58)
        Host.wifi.setScanResults(listOf(
            Host.scanResult("HomeWifi", "[WPA2-PSK-CCMP][ESS]", -58),
            Host.scanResult("CoffeeShop", "[ESS]", -71),
            Host.scanResult("Neighbour", "[WPA2-PSK-CCMP][ESS]", -90)))
        // The system's sticky Wi-Fi state broadcast, which a new receiver gets at once.
        Host.app.sendStickyBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))
        val activity = Host.launch()
        Host.app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("=== ${activity.javaClass.simpleName} ===")
        parts(root).forEach(::println)
    }

    /** What a person sees: texts, images by resource name, one line for each list row. */
    private fun parts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ImageView -> listOfNotNull(view.drawable?.let { shadowOf(it).createdFromResId }
            ?.takeIf { it != 0 }?.let { "[" + view.resources.getResourceEntryName(it) + "]" })
        view is RecyclerView -> (0 until view.childCount).map { "- " + parts(view.getChildAt(it)).joinToString("  ") }
        view is ViewGroup -> (0 until view.childCount).flatMap { parts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
