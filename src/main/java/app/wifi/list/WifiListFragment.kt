/*
 * Shows nearby Wi-Fi networks in a list below a header for the current connection. wifiListener is
 * the entry point. Scan results go to showScanResults. Network-type changes go to
 * updateConnectionStatus and then either start a fresh scan or only adjust visibility, and RSSI
 * changes refresh the signal percentage. showScanResults either fills the adapter with sorted
 * results or asks WifiStatusView whether to hide the list. Every path uses context!! and
 * requireView(), so callbacks must arrive only while the fragment has a view, and onDestroyView
 * removes the listener and unregisters from the event bus.
 */
package app.wifi.list

import a.zero.wifi.master.R
import a.zero.wifi.master.widget.WifiStatusView
import android.graphics.Color
import android.net.wifi.ScanResult
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.NetworkStateEvent
import app.permission.PermissionUtils
import app.ui.common.BaseFragment
import app.util.BackgroundHandlers
import app.util.WifiHelper
import app.util.WifiScanSorter
import app.wifi.network.WifiListeners
import app.wifi.network.WifiListeners.Companion.WifiStateListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WifiListFragment : BaseFragment() {

    /**
     * Stays null until it is set elsewhere; while it is null, showScanResults still toggles
     * visibility but fills no rows.
     */
    @JvmField
    internal var adapter: WifiListAdapter? = null

    @JvmField
    val wifiListener = object: WifiStateListener() {
        override fun onScanResults(results: MutableList<ScanResult>) {
            showScanResults(results)
        }

        override fun networkTypeChange(networkType: Int, isHandlePending: Boolean) {
            updateConnectionStatus(networkType)
            // Codes 0 and 2 try a new scan, and 1 and -1 only recheck list visibility; any other
            // code changes nothing after the header update.
            when (networkType) {
                0 -> {
                    if (!isHandlePending) {
                        // When startScan2 returns false, the cached scan results are shown right
                        // away.
                        if (!WifiHelper.startScan2(context!!)) {
                            val scanResults = WifiHelper.getScanResults2(context!!)
                            showScanResults(scanResults)
                        }
                    }
                }

                2 -> {
                    if (!isHandlePending) {
                        if (!WifiHelper.startScan2(context!!)) {
                            val scanResults =
                                    WifiHelper.getScanResults2(context!!)
                            showScanResults(scanResults)
                        }
                    }
                }

                1 -> {
                    updateListVisibility()
                }

                -1 -> {
                    updateListVisibility()
                }
            }
        }

        override fun onRssiChanged(rssi: Int?) {
            // A null rssi also takes this branch. The percentage comes from the cached scan result
            // for the current SSID, not from rssi, and stays unchanged if that SSID is not among
            // the results.
            if (rssi != 0) {
                val scanResult = findScanResult(WifiHelper.getCurrentSsid(context!!))
                val level = scanResult?.level
                if (null != level) {
                    requireView().findViewById<TextView>(R.id.tv_single)
                            .text = WifiHelper.getSignalPercent(level)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_single).text = "0%"
            }
            // Redraws every row so that the connected network's white name follows the change.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Marks a refresh as pending only when the fragment is attached and visible.
        if (isAdded && !isHidden) {
            pendingRefresh = true
        }
        val view = requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status)
        // Runs the status view's pending check once location permissions are granted
        if (view.statusFlag) {
            // The flag is cleared before the permission check, so the deferred check runs at most
            // once each time the flag is set, even when permissions are still missing.
            view.statusFlag = false
            val permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION")
            if (PermissionUtils.hasPermissions(view.context, permissions)) {
                view.checkWifiRunnable.run()
            }
        }
    }

    /**
     * Notifies the Wi-Fi listeners and shows the current scan results on the main thread.
     */
    fun refresh() {
        // Scan results are read on the calling thread; only the list update is posted to the main
        // thread.
        WifiListeners.notifyWifiChanged(context!!)
        val scanResults = WifiHelper.getScanResults2(context!!)
        BackgroundHandlers.MAIN_HANDLER.post {
            showScanResults(scanResults)
        }
    }

    /**
     *  Update the list and status bar visibility
     */
    fun updateListVisibility() {
        val isEmpty = WifiHelper.getScanResults2(context!!)?.isEmpty()
        val statusView = requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status)
        // Passes false as the first flag, where showScanResults passes the Wi-Fi enabled state; a
        // true return means the list should be hidden.
        if (statusView.updateStatus(false, isEmpty!!)) {
            requireView().findViewById<RecyclerView>(R.id.wifi_list).visibility = View.GONE
        }
    }

    /**
     * Shows whether the current network can be accelerated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(bean: NetworkStateEvent) {
        if (bean.canAccelerate) {
            requireView().findViewById<TextView>(R.id.network_state).text = "当前网络可以加速"
        } else {
            requireView().findViewById<TextView>(R.id.network_state).text = "当前网络已经加速"
        }
    }

    /**
     * Clears the root view, removes the Wi-Fi state listener
     * and unregisters from the event bus.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the held root view so that it is not kept after the view is destroyed.
        rootView = null
        WifiListeners.remove(wifiListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * show the scan result
     */
    fun showScanResults(results: List<ScanResult>?) {
        // A null list and an empty list are handled the same way.
        if (null == results || results.isEmpty()) {
            val statusView = requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status)
            if (statusView.updateStatus(WifiHelper.getWifiManager2(context!!).isWifiEnabled, true)) {
                requireView().findViewById<RecyclerView>(R.id.wifi_list).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.wifi_list).visibility = View.VISIBLE
            adapter?.let {
                // The sorted results replace the adapter's items before the full redraw.
                it.items = WifiScanSorter.sortScanResults(results, context)
                it.notifyDataSetChanged()
            }
            // The return value is ignored here because the list has just been made visible.
            requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status).updateStatus(true, false)
        }
    }

    private fun updateConnectionStatus(status: Int) {
        // Codes 2 and -1 give the same result: the name is cleared and both containers are hidden.
        // Code 1 shows the mobile-network text with only ll_container visible. Code 0 shows the
        // current SSID with both containers visible. Any other code leaves the header unchanged.
        when (status) {
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_connect_status).text = ""
                requireView().findViewById<TextView>(R.id.tv_connect_status).setBackgroundColor(
                        context!!.getColor(R.color.connect_status_bg))
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_container).visibility =
                        View.GONE
                requireView().findViewById<LinearLayout>(R.id.function_ll).visibility =
                        View.GONE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_connect_status).text = ""
                requireView().findViewById<TextView>(R.id.tv_connect_status).setBackgroundColor(
                        context!!.getColor(R.color.connect_status_bg))
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text =
                        "正在使用移动网络"
                requireView().findViewById<LinearLayout>(R.id.ll_container).visibility =
                        View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.function_ll).visibility =
                        View.GONE
            }
            -1 -> {
                requireView().findViewById<TextView>(R.id.tv_connect_status).text = ""
                requireView().findViewById<TextView>(R.id.tv_connect_status).setBackgroundColor(
                        context!!.getColor(R.color.connect_status_bg))
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_container).visibility =
                        View.GONE
                requireView().findViewById<LinearLayout>(R.id.function_ll).visibility =
                        View.GONE
            }
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_connect_status).text = ""
                requireView().findViewById<TextView>(R.id.tv_connect_status).setBackgroundColor(
                        Color.TRANSPARENT)
                // A null SSID leaves the name view empty.
                val ssid = WifiHelper.getCurrentSsid(context!!)
                val finalSsid = ssid?.let { it.replace("", "") }
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text =
                        finalSsid
                requireView().findViewById<LinearLayout>(R.id.ll_container).visibility =
                        View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.function_ll).visibility =
                        View.VISIBLE
            }
        }
    }

    /** Kotlin's view lookup on this fragment's view, read by BaseFragment. */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /**
     * Finds the scan result with the given SSID.
     */
    private fun findScanResult(ssid: String?): ScanResult? {
        // Returns the first match in scan order, so among access points that share an SSID the
        // earliest one wins; a null ssid matches only a result whose SSID is also null.
        return WifiHelper.getScanResults2(context!!)!!.firstOrNull {
            TextUtils.equals(it.SSID, ssid)
        }
    }
}
