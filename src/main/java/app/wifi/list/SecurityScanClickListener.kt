/*
 * Opens the Wi-Fi security scan screen from the list fragment's activity whenever the attached
 * view is clicked.
 */
package app.wifi.list

import a.zero.wifi.master.security.WifiSecurityScanActivity
import android.content.Intent
import android.view.View

internal class SecurityScanClickListener(private val fragment: WifiListFragment)
        : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(fragment.activity, WifiSecurityScanActivity::class.java)
        fragment.startActivity(intent)
    }
}
