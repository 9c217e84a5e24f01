/*
 * Opens one of several screens from a list fragment, chosen by an action code fixed when the
 * listener is built. Codes 0 to 2 start an activity from the fragment directly, while code 3 first
 * reads the signal text shown in the fragment's view and passes it on as an extra.
 */
package app.wifi.listener

import a.earn.wifimoney.ui.speed.WifiBoostActivity
import a.zero.wifi.master.R
import a.zero.wifi.master.home.WifiDetailsActivity
import a.zero.wifi.master.setting.SettingActivity
import a.zero.wifi.master.speed.SpeedTestActivity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.wifi.list.WifiListFragment

/**
 * The host is cast to WifiListFragment only when a click arrives, so a host of any other type
 * throws ClassCastException at that point.
 */
class WifiListClickListener(private val action:Int, private val mHost : Any) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any code outside 0 to 3 throws on click.
        when(action){
            // open settings
            0 ->
                (mHost as WifiListFragment).startActivity(Intent(mHost.activity,SettingActivity::class.java))
            // open wifi boost
            1 ->
                (mHost as WifiListFragment).startActivity(Intent(mHost.activity,WifiBoostActivity::class.java))
            // open speed test
            2 ->
                (mHost as WifiListFragment).startActivity(Intent(mHost.activity,SpeedTestActivity::class.java))
            // open wifi details with the shown signal level
            3 ->{
                val thisHost = mHost as WifiListFragment
                val view= thisHost.activity
                // requireView throws if the fragment has no view yet. The text is trimmed before
                // being sent.
                val level = thisHost.requireView().findViewById<TextView>(R.id.tv_single).text.toString().trim()
                val intent = Intent(view,WifiDetailsActivity::class.java)
                // The extra is sent as a String under the key "level".
                intent.putExtra("level",level)
                view?.startActivity(intent)
            }
            else -> throw NullPointerException()
        }
    }
}
