/*
 * Runnable that shows the current scan results in the fragment, which must be attached when it
 * runs.
 */
package app.wifi.list

import app.util.WifiHelper

internal class WifiScanLoader(private val fragment: WifiListFragment) : Runnable {

    override fun run() {
        val scanResults = WifiHelper.getScanResults2(fragment.context!!)
        fragment.showScanResults(scanResults)
    }
}
