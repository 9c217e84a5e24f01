/*
 * Opens the details screen for a tapped list item and passes the ScanResult as the "scan_result"
 * extra.
 */
package app.wifi.list

import a.zero.wifi.master.home.WifiDetailsActivity
import android.app.Activity
import android.content.Intent
import app.ui.common.ItemViewHolder
import app.ui.common.OnItemClickListener
import android.net.wifi.ScanResult

internal class WifiDetailsOpener<T>(private val fragment: WifiListFragment)
    :OnItemClickListener<T> {

    override fun onItemClick(item: T, position: Int, viewHolder: ItemViewHolder?) {
        // Items must be ScanResult; any other type throws here.
        val result = item as ScanResult
        val activity: Activity? = fragment.activity
        val i = Intent(activity, WifiDetailsActivity::class.java)
        i.putExtra("scan_result", result)
        // Nothing is started if the fragment is detached.
        activity?.startActivity(i)
    }

}
