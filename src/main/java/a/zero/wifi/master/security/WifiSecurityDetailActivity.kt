/*
 * Shows the strings held in ScanResultStore.results as a RecyclerView list, one per row, with a
 * back button. The store is read once, when the views are built. Entries the scan screen adds to
 * the store afterwards do not appear until this screen is opened again.
 */
package a.zero.wifi.master.security

import a.zero.wifi.master.R
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scan.ScanResultStore
import app.ui.common.BaseActivity
import app.ui.common.BaseAdapter
import app.ui.common.ItemViewHolder

class WifiSecurityDetailActivity : BaseActivity() {
    override fun setLayout() {
        setContentView(R.layout.activity_security_details)
    }

    override fun initData() {
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed();
        }
        val adapter1 = IpAdapter(applicationContext)
        findViewById<RecyclerView>(R.id.wifi_list).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.wifi_list).adapter = adapter1
        // Items go straight into the adapter's own list, which does not notify the view. That is
        // why the full refresh below is needed.
        adapter1.items.addAll(ScanResultStore.results)
        adapter1.notifyDataSetChanged()
    }


    class IpAdapter(context: Context) : BaseAdapter<String?>(context, R.layout.item_ip_connect1) {

        override fun bind(holder: ItemViewHolder?, item: String?) {
            (holder?.itemView as TextView).text = item
        }

    }
}
