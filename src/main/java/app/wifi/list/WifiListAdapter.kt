/*
 * Binds each ScanResult to a list row: the SSID as the name, a white name for the connected
 * network, a lock icon for secured networks and a signal-strength icon. WifiHelper decides the
 * connection, the cipher type and the signal level, and the adapter only maps those answers onto
 * views.
 */
package app.wifi.list

import a.zero.wifi.master.R
import android.content.Context
import android.graphics.Color
import android.net.wifi.ScanResult
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.common.BaseAdapter
import app.ui.common.ItemViewHolder
import app.util.WifiHelper
import app.util.WifiHelper.Companion.WifiCipherType

internal class WifiListAdapter(context: Context)
    :BaseAdapter<ScanResult>(context, R.layout.item_wifi_list){

    /**
     * Colour for the names of networks that are not currently connected; the connected one is
     * drawn in white.
     */
    var textColor = context.getColor(R.color.wifi_name_text)

    override fun bind(viewHolder: ItemViewHolder?, item: ScanResult?) {
        val ssid = item?.SSID

        viewHolder?.let {
            val ssid2 = ssid?.let { name -> name.replace("", "") }
            val textView = it.getView<TextView>(R.id.tv_wifi_name)
            textView?.let { textView ->
                if (TextUtils.isEmpty(ssid2)) {
                    textView.visibility = View.GONE
                } else {
                    textView.text = ssid2
                    textView.visibility = View.VISIBLE
                }
            }
        }

        val wifiNameView = viewHolder?.getView<TextView>(R.id.tv_wifi_name)
        if (WifiHelper.isConnectedTo(ssid, context)) {
            wifiNameView?.setTextColor(Color.WHITE)
        } else {
            wifiNameView?.setTextColor(textColor)
        }
        // item must be non-null from here on, unlike the null-safe reads above.
        val cipherType = WifiHelper.getCipherType(item!!.capabilities)
        val isUnlocked = (cipherType == WifiCipherType.WIFI_CIPHER_NO_PASS)
        viewHolder?.getView<ImageView>(R.id.iv_wifi_lock)?.let {
            // INVISIBLE, not GONE, keeps the lock's space in the row layout.
            it.visibility = if (isUnlocked) View.INVISIBLE else View.VISIBLE
        }

        // Levels 0 to 4 each map to one icon; any other value sets no image, so a recycled row
        // keeps its previous icon.
        when (WifiHelper.getSignalLevel(item.level)) {
            0 -> {
                viewHolder?.setImageResource(R.id.iv_wifi_level,
                        R.drawable.ic_wifi_24_n_0)
            }
            1 -> {
                viewHolder?.setImageResource(R.id.iv_wifi_level,
                        R.drawable.ic_wifi_74_1)
            }
            2 -> {
                viewHolder?.setImageResource(R.id.iv_wifi_level,
                        R.drawable.ic_wifi_74_2)
            }
            3 -> {
                viewHolder?.setImageResource(R.id.iv_wifi_level,
                        R.drawable.ic_wifi_74_3)
            }
            4 -> {
                viewHolder?.setImageResource(R.id.iv_wifi_level,
                        R.drawable.ic_wifi_74_4)
            }
        }
    }
}
