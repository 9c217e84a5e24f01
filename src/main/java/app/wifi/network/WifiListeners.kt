/*
 * Sends Wi-Fi system events to a process-wide list of WifiStateListener objects. register hooks
 * up, against the application context, a broadcast receiver for four Wi-Fi actions and a
 * WifiNetworkCallback. Each event becomes a call on every listener: scan results as a list, signal
 * strength as a level, authentication failures as a bare notice, and state changes as a numeric
 * code. dispatchState picks that code from the Wi-Fi state and WifiHelper's network type.
 * WifiNetworkCallback walks the same listener list.
 */
package app.wifi.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import app.util.WifiHelper
import java.util.concurrent.CopyOnWriteArrayList

class WifiListeners {
    companion object {
        /**
         * Copy-on-write lets listeners be added while a dispatch loop runs without a
         * ConcurrentModificationException. A listener stays until remove() drops it, and adding the
         * same listener twice makes it fire twice.
         */
        val listeners = CopyOnWriteArrayList<WifiStateListener>()

        fun addListener(l: WifiStateListener) {
            listeners.add(l)
        }

        fun remove(l: WifiStateListener) {
            listeners.remove(l)
        }

        /**
         * Holds the application context already registered with. It is compared by identity, so
         * the receiver and callback are hooked only once for that context.
         */
        private var registeredWith: Context? = null

        /**
         * Registers the broadcast receiver for the four actions it handles and the network callback,
         * once for the application.
         */
        fun register(context: Context) {
            // Reducing every caller's context to the application context makes calls from
            // different activities compare equal. It also ties the receiver to the application
            // rather than to one screen.
            val appContext = context.applicationContext
            if (registeredWith === appContext) {
                return
            }
            registeredWith = appContext
            val filter = IntentFilter()
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION)
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            appContext.registerReceiver(WifiBroadcastReceiver(), filter)
            // The request is built with no added settings. Its WifiNetworkCallback posts its own
            // networkTypeChange calls to the main handler.
            WifiHelper.getConnectivityManager2(appContext).registerNetworkCallback(
                NetworkRequest.Builder().build(), WifiNetworkCallback(appContext))
        }

        class WifiBroadcastReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (context == null) {
                    return
                }
                if (intent == null) {
                    return
                }
                when {
                    TextUtils.equals(intent.action,
                        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) -> {
                        for (l in listeners) {
                            // scanResults is fetched again inside the loop, so with three
                            // listeners the manager is queried three times.
                            l.onScanResults(WifiHelper.getWifiManager2(context).scanResults)
                        }
                    }
                    TextUtils.equals(intent.action, WifiManager.WIFI_STATE_CHANGED_ACTION) -> {
                        for (l in listeners) {
                            // Passes false for isConnected; notifyWifiChanged is the path that
                            // passes true.
                            l.dispatchState(false, context)
                        }
                    }

                    TextUtils.equals(intent.action,
                        WifiManager.RSSI_CHANGED_ACTION) -> {
                        notifyRssi(
                            context)
                    }

                    TextUtils.equals(intent.action,
                        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) -> {
                        // A missing extra defaults to -1, which never equals ERROR_AUTHENTICATING,
                        // so only an authentication failure notifies the listeners.
                        val supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,
                            -1)
                        if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                            for (l in listeners) {
                                l.onSupplicantError()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Lets callers outside the receiver push a state update with isConnected set to true,
         * followed by a fresh signal level.
         */
        fun notifyWifiChanged(context: Context) {
            for (l in listeners) {
                l.dispatchState(true, context)
            }
            notifyRssi(context)
        }

        fun notifyRssi(context: Context) {
            val wifiInfo = WifiHelper.getWifiManager2(context).connectionInfo
            // Missing connection info, or a null or empty SSID, counts as no network. In that case
            // every listener gets level 0 instead of a converted RSSI.
            if (wifiInfo != null && !wifiInfo.ssid.isNullOrEmpty()) {
                val level = WifiHelper.getSignalLevel(wifiInfo.rssi)
                for (l in listeners) {
                    l.onRssiChanged(level)
                }
            } else {
                for (l in listeners) {
                    l.onRssiChanged(0)
                }
            }
        }

        /**
         * Every hook has an empty default, so a subclass overrides only the events it needs.
         * dispatchState is final and routes all state changes into networkTypeChange.
         */
        abstract class WifiStateListener {

            open fun networkTypeChange(s: Int,isConnected: Boolean = false) {

            }

            open fun onRssiChanged(rssi: Int?) {

            }

            open fun onScanResults(toMutableList: MutableList<ScanResult>) {}

            open fun onSupplicantError() {

            }

            /**
             * 根据当前wifi状态和网络类型通知networkTypeChange
             */
            fun dispatchState(isConnected: Boolean, context: Context) {
                // Trace: enabled and Wi-Fi connected gives 0. Enabled but not connected maps
                // network type -1 to 2, 0 to 0 and 1 to 1. Disabled maps type 1 to 1 and -1 to -1.
                // Any other type makes no call, and so do the enabling, disabling and unknown
                // states.
                if (WifiHelper.getWifiManager2(context).wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    if (WifiHelper.isWifiConnected(
                            context)) {
                        networkTypeChange(0,isConnected)
                    } else {
                        when (WifiHelper.getNetworkType(context)) {
                            -1 -> {
                                networkTypeChange(2,isConnected)
                            }
                            0 -> {
                                networkTypeChange(0,isConnected)
                            }
                            1 -> {
                                networkTypeChange(1,isConnected)
                            }
                        }
                    }
                } else if (WifiHelper.getWifiManager2(context).wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // With Wi-Fi disabled, a network type of 0 matches no branch, so listeners
                    // hear nothing.
                    when (WifiHelper.getNetworkType(context)) {
                        1 -> {
                            networkTypeChange(1,isConnected)
                        }
                        -1 -> {
                            networkTypeChange(-1,isConnected)
                        }
                    }
                } else if (WifiHelper.getWifiManager2(context).wifiState == WifiManager.WIFI_STATE_DISABLING) {

                } else if (WifiHelper.getWifiManager2(context).wifiState == WifiManager.WIFI_STATE_UNKNOWN) {

                }
            }
        }
    }
}
