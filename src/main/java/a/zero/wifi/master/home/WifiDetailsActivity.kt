/*
 * Shows one Wi-Fi network's name, signal and security, and lets the user join it. BaseActivity
 * runs setLayout, initViews and initData in that order, and initData picks the mode by whether a
 * ScanResult extra is present. Joining goes through WifiHelper.connect, after PasswordDialogHelper
 * asks for a key unless the network is open, and a toast says whether the attempt started or
 * failed.
 */
package a.zero.wifi.master.home

import a.zero.wifi.master.R
import android.net.wifi.ScanResult
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ui.common.BaseActivity
import app.util.WifiHelper
import app.util.WifiHelper.Companion.WifiCipherType
import app.wifi.password.PasswordDialogHelper

/**
 * A scanned network ("scan_result") with its connect button, or the current one ("level").
 */
class WifiDetailsActivity : BaseActivity() {
    private val passwordDialog = PasswordDialogHelper()

    override fun setLayout() {
        setContentView(R.layout.activity_wifi_details)
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun initData() {
        val result = intent.getParcelableExtra<ScanResult>("scan_result")
        val connectButton = findViewById<Button>(R.id.btn_connect)
        // No scan result means the current connection was opened: the name is asked from the
        // system, the level is the text the caller passed, and there is nothing to join.
        if (result == null) {
            findViewById<TextView>(R.id.tv_wifi_name).text = WifiHelper.getCurrentSsid(this)
            findViewById<TextView>(R.id.tv_signal).text = intent.getStringExtra("level")
            connectButton.visibility = View.GONE
            return
        }
        val cipherType = WifiHelper.getCipherType(result.capabilities)
        findViewById<TextView>(R.id.tv_wifi_name).text = result.SSID
        findViewById<TextView>(R.id.tv_signal).text = WifiHelper.getSignalPercent(result.level)
        // Indexed by the enum's ordinal, so cipher_types must follow WifiCipherType's declared
        // order.
        findViewById<TextView>(R.id.tv_security).text = resources.getStringArray(R.array.cipher_types)[cipherType.ordinal]
        connectButton.setOnClickListener {
            if (cipherType == WifiCipherType.WIFI_CIPHER_NO_PASS) {
                connect(result.SSID, null)
            } else {
                passwordDialog.showDialog(this, result.SSID) { password, ssid -> connect(ssid, password) }
            }
        }
    }

    private fun connect(ssid: String, password: String?) {
        val connected = WifiHelper.connect(this, ssid, password)
        Toast.makeText(this, if (connected) R.string.connect_started else R.string.connect_failed,
            Toast.LENGTH_SHORT).show()
    }
}
