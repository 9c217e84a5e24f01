/*
 * Refreshes the Wi-Fi list whenever the status view reports a change.
 */
package app.wifi.list

import a.zero.wifi.master.widget.WifiStatusView

internal class WifiStatusListener(private val fragment: WifiListFragment)
    : WifiStatusView.StatusListener {

    override fun onStatusChanged() {
        fragment.refresh()
    }
}
