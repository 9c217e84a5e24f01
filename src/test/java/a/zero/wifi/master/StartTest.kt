/*
 * Launches the main screen and checks that its only fragment is an attached WifiListFragment with
 * its list adapter and status view set up. Its settings, boost, speed test, container and security
 * scan entries must all have click handlers; what those entries open is checked in the other
 * tests.
 */
package a.zero.wifi.master

import a.zero.wifi.master.widget.WifiStatusView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.wifi.list.WifiListFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Host.reset()

    @Test
    fun launcherOpensTheWifiList() {
        val activity = Host.launch()
        // single() throws unless the activity holds exactly one fragment.
        val fragment = (activity as FragmentActivity).supportFragmentManager.fragments.single() as WifiListFragment
        assertTrue(fragment.isAdded)
        val view = fragment.requireView()
        assertNotNull(view.findViewById<RecyclerView>(R.id.wifi_list).adapter)
        assertNotNull(view.findViewById<WifiStatusView>(R.id.layout_wifi_status))
        assertTrue(view.findViewById<ImageView>(R.id.iv_setting).hasOnClickListeners())
        assertTrue(view.findViewById<Button>(R.id.btn_boost).hasOnClickListeners())
        assertTrue(view.findViewById<LinearLayout>(R.id.ll_speed_test).hasOnClickListeners())
        assertTrue(view.findViewById<LinearLayout>(R.id.ll_container).hasOnClickListeners())
        assertTrue(view.findViewById<LinearLayout>(R.id.ll_security_scan).hasOnClickListeners())
    }
}
