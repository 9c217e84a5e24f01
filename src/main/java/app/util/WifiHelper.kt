/*
 * Wraps the platform Wi-Fi and connectivity services in static helpers for reading the current
 * network, scanning, rating signal strength and joining a network. Both system managers are
 * fetched once from the application context and cached in companion fields, and every other helper
 * goes through those getters. Joining runs through connect: it looks the SSID up in the latest
 * scan results, derives the cipher type from the scan's capabilities string, then either
 * re-enables a saved configuration or builds a new one with createConfiguration and adds it. Saved
 * configurations are matched with their surrounding quotes stripped, because created
 * configurations store the SSID quoted.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.Random

class WifiHelper {
    companion object {
        /**
         * The platform reports the SSID wrapped in double quotes, and all quotes are removed here;
         * missing connection info yields an empty string.
         */
        fun getCurrentSsid(context: Context): String {
            val wifiInfo = getWifiManager2(context).connectionInfo
            return wifiInfo?.ssid?.replace("\"", "") ?: ""
        }

        /**
         * Returns 0 for Wi-Fi and 1 for mobile data (from API 23, cellular or Ethernet). It
         * returns -1 when nothing matches.
         */
        fun getNetworkType(context: Context): Int {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 兼容老版本
                // Before API 23 only the single active network is checked, and a type other than
                // Wi-Fi or mobile falls through to -1.
                val info = getConnectivityManager2(context).activeNetworkInfo
                if (info == null) {
                    return -1
                } else if (info.type == ConnectivityManager.TYPE_WIFI) {
                    return 0
                } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                    return 1
                }
            } else {
                val networks = getConnectivityManager2(context).allNetworks
                // Networks are visited in the order the platform lists them, and only those with
                // internet capability count, so the first qualifying one decides; a Wi-Fi network
                // without internet capability is skipped.
                for (network in networks) {
                    val nwInfo = getConnectivityManager2(context).getNetworkCapabilities(network)
                    if (nwInfo != null && nwInfo.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        if (nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return 0
                        } else if (nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return 1
                        }
                    }
                }
            }
            return -1
        }

        fun getConnectivityManager2(context: Context): ConnectivityManager {
            // Created lazily on first use from the application context, so later calls reuse the
            // cached manager and ignore the context they pass.
            if (!::connectivityManager.isInitialized) {
                connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
            return connectivityManager
        }

        fun getWifiManager2(context: Context): WifiManager {
            // Same lazy caching as the connectivity manager, shared by every Wi-Fi helper in this
            // object.
            if (!::wifiManager.isInitialized) {
                wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            }
            return wifiManager
        }

        fun isWifiConnected(context: Context): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 兼容老版本
                // Before API 23 this is true whenever the platform returns info for the Wi-Fi
                // type.
                val info = getConnectivityManager2(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                return info != null && info.type == ConnectivityManager.TYPE_WIFI

            } else {
                // From API 23 any network with a Wi-Fi transport counts, with no
                // internet-capability check, unlike getNetworkType.
                val networks = getConnectivityManager2(context).allNetworks
                for (network in networks) {
                    val nwInfo = getConnectivityManager2(context).getNetworkCapabilities(network)
                    if (nwInfo != null && nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true
                    }
                }
            }
            return false
        }

        fun startScan2(context: Context): Boolean {
            return getWifiManager2(context).startScan()
        }

        fun getScanResults2(context: Context): List<ScanResult> {
            return getWifiManager2(context).scanResults
        }

        /**
         * Buckets an RSSI in dBm into levels 0 to 4, with each bound inclusive; for example -80 is
         * above -88 but at most -77, giving 2, while -55 gives 3 and -54 gives 4. A null RSSI is
         * treated as level 0.
         */
        fun getSignalLevel(rssi: Int?): Int? {
            if (rssi == null) {
                return 0
            }
            val signal: Int
            when {
                rssi <= -100 -> signal = 0
                rssi <= -88 -> signal = 1
                rssi <= -77 -> signal = 2
                rssi <= -55 -> signal = 3
                else -> signal = 4
            }
            return signal
        }

        fun getSignalPercent(rssi: Int): String {
            // A non-null RSSI always gets a level, so the !! holds here.
            val signalLevel = getSignalLevel(rssi)!!
            val random = Random()
            val percent: String
            // Each level maps to a band with random jitter, so repeated calls can differ: level 3
            // gives 80 to 84, levels 2 and 1 give 60 to 69 and 40 to 49, level 0 gives 0 to 9, and
            // only level 4 is fixed at 100. For example -70 dBm is level 3 and yields a value such
            // as "82%".
            when (signalLevel) {
                4 -> percent = 100.toString()
                3 -> percent = (80 + random.nextInt(5)).toString()
                2 -> percent = (60 + random.nextInt(10)).toString()
                1 -> percent = (40 + random.nextInt(10)).toString()
                else -> percent = (0 + random.nextInt(10)).toString()
            }
            return "$percent%"
        }

        /**
         * Returns the first saved configuration whose SSID, with quotes removed, equals the given
         * plain SSID; a null list throws NullPointerException.
         */
        fun findConfiguration(currConfigs: List<WifiConfiguration>?, ssid: String): WifiConfiguration? {
            for (config in currConfigs!!) {
                if (TextUtils.equals(config.SSID.replace("\"", ""), ssid)) {
                    return config
                }
            }
            return null
        }

        /**
         * False when there is no current SSID; otherwise the given SSID is compared with the
         * unquoted current one, so a null ssid never matches.
         */
        fun isConnectedTo(ssid: String?, context: Context): Boolean {
            return if (TextUtils.isEmpty(getCurrentSsid(context))) {
                false
            } else {
                TextUtils.equals(ssid, getCurrentSsid(context).replace("\"", ""))
            }
        }

        /**
         * Matches the SSID exactly, with no quote handling, and returns the first match or null.
         */
        fun findScanResult(scanResults: List<ScanResult>, targetSsid: String): ScanResult? {
            for (scanResult in scanResults) {
                if (TextUtils.equals(scanResult.SSID, targetSsid)) {
                    return scanResult
                }
            }
            return null
        }

        fun createConfiguration(context: Context, ssid: String, password: String, type: WifiCipherType): WifiConfiguration {
            val config = WifiConfiguration()
            // All allowed-setting bit sets start cleared so that only the bits set below for the
            // chosen cipher type are enabled.
            config.allowedAuthAlgorithms.clear()
            config.allowedGroupCiphers.clear()
            config.allowedKeyManagement.clear()
            config.allowedPairwiseCiphers.clear()
            config.allowedProtocols.clear()
            // The platform expects an ASCII SSID in double quotes, which is why lookups elsewhere
            // strip quotes before comparing.
            config.SSID = "\"" + ssid + "\""
            // With fine location granted, any saved configuration for the same SSID is disabled,
            // removed and the list saved before the new one is returned; without the permission
            // the old entry stays.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val tempConfig = findConfiguration(getWifiManager2(context).configuredNetworks, ssid)
                if (tempConfig != null) {
                    getWifiManager2(context).disableNetwork(tempConfig.networkId)
                    getWifiManager2(context).removeNetwork(tempConfig.networkId)
                    getWifiManager2(context).saveConfiguration()
                }
            }
            if (type == WifiCipherType.WIFI_CIPHER_NO_PASS) {
                config.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE] = true
            } else if (type == WifiCipherType.WIFI_CIPHER_WEP) {
                // WEP uses key slot 0 as the transmit key and allows both open and shared
                // authentication.
                config.hiddenSSID = true
                config.wepKeys[0] = "\"" + password + "\""
                config.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
                config.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.SHARED] = true
                config.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE] = true
                config.wepTxKeyIndex = 0
            } else if (type == WifiCipherType.WIFI_CIPHER_WPA) {
                // The passphrase is quoted as the platform expects for an ASCII key, and both TKIP
                // and CCMP are allowed for group and pairwise ciphers, so either is accepted.
                config.preSharedKey = "\"" + password + "\""
                config.hiddenSSID = true
                config.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
                config.allowedGroupCiphers[WifiConfiguration.GroupCipher.TKIP] = true
                config.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] = true
                config.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.TKIP] = true
                config.allowedGroupCiphers[WifiConfiguration.GroupCipher.CCMP] = true
                config.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.CCMP] = true
                config.status = WifiConfiguration.Status.ENABLED
            }
            return config
        }

        /**
         * Only an SSID present in the latest scan results is tried; otherwise, or without fine
         * location permission, false is returned. context and ssid must not be null, and pwd must
         * not be null when the network needs a password.
         */
        fun connect(context: Context?, ssid: String?, pwd: String?): Boolean {
            val scanResults = getWifiManager2(context!!).scanResults
            val scanResult = findScanResult(scanResults, ssid!!)
            if (scanResult != null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
                val currConfigs = getWifiManager2(context).configuredNetworks
                val tempConfig = findConfiguration(currConfigs, ssid)
                val isConnected: Boolean
                // A saved network is reused unless it is disabled
                if (tempConfig == null || tempConfig.status == WifiConfiguration.Status.DISABLED) {
                    // The cipher type comes from the scan's capabilities string, and open networks
                    // are configured with an empty password.
                    if (getCipherType(scanResult.capabilities) == WifiCipherType.WIFI_CIPHER_NO_PASS) {
                        Log.d("wifi_dev", "不需要密码连接wifi: " + scanResult.SSID)
                        val wc = createConfiguration(context, scanResult.SSID, "", getCipherType(scanResult.capabilities))
                        val networkId = getWifiManager2(context).addNetwork(wc)
                        isConnected = getWifiManager2(context).enableNetwork(networkId, true)
                    } else {
                        Log.d("wifi_dev", "需要密码连接wifi: " + scanResult.SSID)
                        val wc = createConfiguration(context, scanResult.SSID, pwd!!, getCipherType(scanResult.capabilities))
                        val networkId = getWifiManager2(context).addNetwork(wc)
                        isConnected = getWifiManager2(context).enableNetwork(networkId, true)
                    }
                } else {
                    Log.d("wifi_dev", "找到了历史wifi: " + scanResult.SSID)
                    isConnected = getWifiManager2(context).enableNetwork(tempConfig.networkId, true)
                }
                // The flag is the return value of enableNetwork; nothing here waits for the
                // connection to come up.
                return isConnected
            } else {
                return false
            }
        }

        /**
         * Checks run in order, so a capabilities string containing both WEP and PSK maps to WEP,
         * and "[WPA2-PSK-CCMP][ESS]" maps to WPA. Strings with WPS, and all others, map to no
         * password.
         */
        fun getCipherType(capabilities: String): WifiCipherType {
            return if (capabilities.contains("WEP")) {
                WifiCipherType.WIFI_CIPHER_WEP
            } else if (capabilities.contains("PSK")) {
                WifiCipherType.WIFI_CIPHER_WPA
            } else if (capabilities.contains("WPS")) {
                WifiCipherType.WIFI_CIPHER_NO_PASS
            } else {
                WifiCipherType.WIFI_CIPHER_NO_PASS
            }
        }

        enum class WifiCipherType {
            WIFI_CIPHER_WEP, WIFI_CIPHER_WPA, WIFI_CIPHER_NO_PASS
        }

        /**
         * Cached by the getters above; reading these before the first getter call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var wifiManager: WifiManager
        lateinit var connectivityManager: ConnectivityManager
    }
}
