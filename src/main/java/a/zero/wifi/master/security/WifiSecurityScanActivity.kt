/*
 * Starts c on a new thread and shows each string its callback reports as a row, with a running
 * count in two text views. The callback object is an anonymous d.a_2 whose two a overloads both
 * move their work to the UI thread. The single-element overload appends a row. The list overload
 * shows the list's size, replaces ScanResultStore.results (which WifiSecurityDetailActivity reads)
 * and stops the SpreadView. Pause and resume only toggle that view's paused flag and redraw it.
 */
package a.zero.wifi.master.security

import a.zero.wifi.master.R
import a.zero.wifi.master.widget.SpreadView
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scan.ScanResultStore
import app.ui.common.BaseActivity
import app.ui.common.BaseAdapter
import app.ui.common.ItemViewHolder
import g.h.a.c
import g.h.a.d
import g.h.a.f.a_2
import java.util.ArrayList

class WifiSecurityScanActivity : BaseActivity() {

    override fun setLayout() {
        setContentView(R.layout.activity_security_scan)
    }

    override fun initData() {
        val adapter1 = ResultAdapter(applicationContext)
        adapter = adapter1
        findViewById<RecyclerView>(R.id.wifi_list).adapter = adapter1
        try {
            val callback: d.a_2 = object : d.a_2 {
                // Shows the list's size and reveals the result panel. It then clears the shared
                // store and refills it with each element's a field, so a second call replaces the
                // earlier contents instead of appending to them.
                override fun a(devices: ArrayList<a_2>?) {
                    runOnUiThread {
                        showCount(devices?.size)
                        findViewById<LinearLayout>(R.id.result_ll).visibility =
                            View.VISIBLE
                        ScanResultStore.results.clear()
                        devices!!.forEach { ScanResultStore.results.add(it.a) }
                        findViewById<SpreadView>(R.id.spread).stopped = true
                        findViewById<SpreadView>(R.id.spread).invalidate()
                    }
                }

                // Appends one element's a field per call. The scroll target is size - 1, the row
                // just added: after the third call the list scrolls to index 2.
                override fun a(device: a_2?) {
                    runOnUiThread {
                        adapter?.apply {
                            items.add(device?.a)
                            notifyDataSetChanged()
                        }
                        showCount(adapter?.items?.size)
                        adapter?.items?.size?.let {
                            findViewById<RecyclerView>(R.id.wifi_list).smoothScrollToPosition(it - 1)
                        }
                    }
                }
            }
            // Fields d, f and c are set on this object before c is started on the thread, so they
            // are already in place when the thread runs.
            val callOut = d.a()
            callOut.d = callback
            callOut.f = false
            callOut.c = arrayListOf()
            Thread(c(callOut, callback)).start()
        } catch (e: Exception) {
            findViewById<LinearLayout>(R.id.result_ll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.scan_result_tv).text = "ip解析失败"
        }

    }

    override fun initViews() {
        showCount(0)
        findViewById<RecyclerView>(R.id.wifi_list).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<Button>(R.id.btn_detail)
            .setOnClickListener { startActivity(Intent(this, WifiSecurityDetailActivity::class.java)) }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private var adapter: ResultAdapter? = null
    /**
     * Its length sets where the white span ends in highlightPrefix. The count follows after a
     * space.
     */
    private val prefix = "发现连接设备："

    class ResultAdapter(context: Context) : BaseAdapter<String?>(context, R.layout.item_ip_connect) {

        override fun bind(holder: ItemViewHolder?, item: String?) {
            (holder?.itemView as TextView).text = item
        }

    }

    /**
     * Both text views get the same text. A null count, such as from a null device list, is printed
     * as the word null after the prefix.
     */
    private fun showCount(count: Int?) {
        findViewById<TextView>(R.id.scan_tv).text = highlightPrefix("$prefix $count")
        findViewById<TextView>(R.id.scan_result_tv).text = highlightPrefix("$prefix $count")
    }

    /**
     * Only characters 0 to prefix.length are coloured white. With a count of 5, the space and the
     * 5 keep the view's own text colour. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when
     * text is inserted at its edges.
     */
    private fun highlightPrefix(str: String): SpannableStringBuilder {
        return SpannableStringBuilder(str).also {
            it.setSpan(
                ForegroundColorSpan(Color.WHITE),
                0,
                prefix.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            val callOut = d.a()
            callOut.f = true
        } catch (e: Exception) {

        }
    }

    /**
     * Only the animation flag changes here. The thread started in initData keeps running while the
     * screen is paused.
     */
    override fun onPause() {
        super.onPause()
        findViewById<SpreadView>(R.id.spread).apply {
            paused = true
            invalidate()
        }
    }


    override fun onResume() {
        super.onResume()
        findViewById<SpreadView>(R.id.spread).apply {
            paused = false
            invalidate()
        }
    }

}
