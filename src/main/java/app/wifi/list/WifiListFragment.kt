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
import app.text.StringReplacer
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

    private var adapter: WifiListAdapter? = null

    private val wifiListener = object: WifiStateListener {
        override fun onScanResults(results: List<ScanResult>?) {
            showScanResults(results)
        }

        override fun onNetworkTypeChanged(networkType: Int, isHandlePending: Boolean) {
            updateConnectionStatus(networkType)
            when (networkType) {
                0 -> {
                    if (!isHandlePending) {
                        if (!WifiHelper.startScan2(k()!!)) {
                            val scanResults = WifiHelper.getScanResults2(k()!!)
                            showScanResults(scanResults)
                        }
                    }
                }

                2 -> {
                    if (!isHandlePending) {
                        if (!WifiHelper.startScan2(k()!!)) {
                            val scanResults =
                                    WifiHelper.getScanResults2(k()!!)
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
            if (rssi != 0) {
                val scanResult = findScanResult(WifiHelper.getCurrentSsid(k()!!))
                val level = scanResult?.level
                if (null != level) {
                    requireView().findViewById<TextView>(R.id.tv_single)
                            .text = WifiHelper.getSignalPercent(level)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_single).text = "0%"
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun B() {
        super.B()
        if (u() && !y) {
            pendingRefresh = true
        }
        val view = requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status)
        // Runs the status view's pending check once location permissions are granted
        if (view.visible) {
            view.visible = false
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
        WifiListeners.notifyWifiChanged(k()!!)
        val scanResults = WifiHelper.getScanResults2(k()!!)
        BackgroundHandlers.MAIN_HANDLER.post {
            showScanResults(scanResults)
        }
    }

    /**
     *  Update the list and status bar visibility
     */
    fun updateListVisibility() {
        val isEmpty = WifiHelper.getScanResults2(k()!!)?.isEmpty()
        val statusView = requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status)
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
    override fun x() {
        super.x()
        rootView = null
        WifiListeners.remove(wifiListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * show the scan result
     */
    fun showScanResults(results: List<ScanResult>?) {
        if (null == results || results.isEmpty()) {
            val statusView = requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status)
            if (statusView.updateStatus(WifiHelper.getWifiManager(k()!!).isWifiEnabled, true)) {
                requireView().findViewById<RecyclerView>(R.id.wifi_list).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.wifi_list).visibility = View.VISIBLE
            adapter?.let {
                it.items = WifiScanSorter.sortScanResults(results, k())
                it.notifyDataSetChanged()
            }
            requireView().findViewById<WifiStatusView>(R.id.layout_wifi_status).updateStatus(true, false)
        }
    }

    private fun updateConnectionStatus(status: Int) {
        when (status) {
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_connect_status).text = ""
                requireView().findViewById<TextView>(R.id.tv_connect_status).setBackgroundColor(
                        Color.parseColor(""))
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text = ""
                requireView().findViewById<LinearLayout>(R.id.ll_container).visibility =
                        View.GONE
                requireView().findViewById<LinearLayout>(R.id.function_ll).visibility =
                        View.GONE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_connect_status).text = ""
                requireView().findViewById<TextView>(R.id.tv_connect_status).setBackgroundColor(
                        Color.parseColor(""))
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
                        Color.parseColor(""))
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
                val ssid = WifiHelper.getCurrentSsid(k()!!)
                val finalSsid = ssid?.let { StringReplacer.replace(it, "", "", false, 4) }
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text =
                        finalSsid
                requireView().findViewById<LinearLayout>(R.id.ll_container).visibility =
                        View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.function_ll).visibility =
                        View.VISIBLE
            }
        }
    }

    /**
     * Finds the scan result with the given SSID.
     */
    private fun findScanResult(ssid: String?): ScanResult? {
        return WifiHelper.getScanResults2(k()!!)!!.firstOrNull {
            TextUtils.equals(it.SSID, ssid)
        }
    }
}
