/*
 * Sets activity_main as the content view and does nothing else; the main screen's behaviour comes
 * from that layout's contents.
 */
package a.zero.wifi.master.home

import a.zero.wifi.master.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Launcher: its layout holds WifiListFragment.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
