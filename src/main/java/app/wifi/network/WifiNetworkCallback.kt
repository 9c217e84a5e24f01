/*
 * Turns ConnectivityManager network availability and loss into networkTypeChange calls on every
 * WifiListeners listener. Availability is checked in the callback itself, and loss is checked
 * later on DB_HANDLER. Either way, the chosen enum constant is posted to MAIN_HANDLER, so
 * listeners are always called on that handler's thread.
 */
package app.wifi.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiManager
import app.util.BackgroundHandlers
import app.util.WifiHelper

class WifiNetworkCallback(private val context: Context) : ConnectivityManager.NetworkCallback() {
    /**
     * A connected Wi-Fi takes priority. Otherwise network type 0 posts MOBILE_CONNECTED, type 1
     * posts NO_CONNECTION, and -1 or any other type posts nothing.
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (WifiHelper.isWifiConnected(context)) {
            BackgroundHandlers.MAIN_HANDLER.post(Runnable.WIFI_CONNECTED)
        } else {
            when (WifiHelper.getNetworkType(context)) {
                -1 -> {
                }
                0 -> {
                    BackgroundHandlers.MAIN_HANDLER.post(Runnable.MOBILE_CONNECTED)
                }
                1 -> {
                    BackgroundHandlers.MAIN_HANDLER.post(Runnable.NO_CONNECTION)
                }

            }
        }
    }

    /**
     * This name hides java.lang.Runnable inside the file, which is why onLost spells
     * java.lang.Runnable out in full. Each constant is a single enum instance, so repeated posts
     * reuse the same object.
     */
    private enum class Runnable : java.lang.Runnable {
        WIFI_CONNECTED,
        MOBILE_CONNECTED,
        NO_CONNECTION;

        override fun run() {
            when (this) {
                // WIFI_CONNECTED and MOBILE_CONNECTED both send code 0; only NO_CONNECTION sends
                // 1.
                WIFI_CONNECTED -> {
                    for (l in WifiListeners.listeners) {
                        l.networkTypeChange(0, false)
                    }
                }
                MOBILE_CONNECTED -> {
                    for (l in WifiListeners.listeners) {
                        l.networkTypeChange(0, false)
                    }
                }
                NO_CONNECTION -> {
                    for (l in WifiListeners.listeners) {
                        l.networkTypeChange(1, false)
                    }
                }
            }
        }

    }

    /**
     * Posted only from onLost. ENABLED sends 1, DISABLED sends -1 and CONNECTING sends 2.
     */
    private enum class StateChangeRunnable : java.lang.Runnable {
        ENABLED,
        DISABLED,
        CONNECTING;
        override fun run() {
            when (this) {
                ENABLED -> {
                    for (l in WifiListeners.listeners) {
                        l.networkTypeChange(1,false)
                    }
                }
                DISABLED -> {
                    for (l in WifiListeners.listeners) {
                        l.networkTypeChange(-1,false)
                    }
                }
                CONNECTING -> {
                    for (l in WifiListeners.listeners) {
                        l.networkTypeChange(2,false)
                    }
                }
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        val handler = BackgroundHandlers.DB_HANDLER
        // 延迟500ms后根据wifi状态重新通知网络类型
        val r = java.lang.Runnable {
            // If Wi-Fi is neither disabled nor disabling and is not connected, CONNECTING is
            // posted; if it is connected, nothing is sent. Otherwise network type 1 posts ENABLED
            // and any other type posts DISABLED.
            if (WifiHelper.getWifiManager2(context).wifiState != WifiManager.WIFI_STATE_DISABLED
                && WifiHelper.getWifiManager2(context).wifiState != WifiManager.WIFI_STATE_DISABLING
            ) {
                if (!WifiHelper.isWifiConnected(context)) {
                    BackgroundHandlers.MAIN_HANDLER.post(StateChangeRunnable.CONNECTING)
                }
            } else if (WifiHelper.getNetworkType(context) == 1)
                BackgroundHandlers.MAIN_HANDLER.post(StateChangeRunnable.ENABLED)
            else
                BackgroundHandlers.MAIN_HANDLER.post(StateChangeRunnable.DISABLED)
        }
        // The state is read on DB_HANDLER's thread as it stands when the delay ends, not as it was
        // at the moment of loss. Only the resulting post runs on MAIN_HANDLER.
        handler.postDelayed(r, 500)
    }
}
