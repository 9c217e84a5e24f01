/*
 * Runs a download speed test when the screen opens and shows its result. initData records the
 * start time, readies the progress view and starts SpeedTester, whose work goes to SpeedTestTask's
 * serial executor, then posts checkFinished on the main looper. That runnable polls tester.running
 * and, once it is false, calls showResult, which marks the view finished, shows the speed or a
 * failure text and saves the run's duration. onDestroy removes any pending poll, so showResult is
 * not reached after the screen is gone.
 */
package a.zero.wifi.master.speed

import a.zero.wifi.master.R
import a.zero.wifi.master.widget.SpeedProgressView
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.asynctask.SpeedTester
import app.ui.common.BaseActivity
import app.util.PrefsHelper

class SpeedTestActivity : BaseActivity() {
    val tester = SpeedTester()
    private var startTime = 0L
    /**
     * Main looper, so showResult touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Looks again every 100 ms until the tester has stopped running.
     */
    private val checkFinished = object : Runnable {
        override fun run() {
            if (tester.running) {
                handler.postDelayed(this, 100)
            } else {
                showResult()
            }
        }
    }

    override fun setLayout() {
        setContentView(R.layout.activity_speed_test)
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun initData() {
        startTime = System.currentTimeMillis()
        val progressView = findViewById<SpeedProgressView>(R.id.speed_progress)
        progressView.startTime = startTime
        progressView.state = 0
        progressView.handler.sendEmptyMessage(49)
        tester.start()
        handler.post(checkFinished)
    }

    private fun showResult() {
        findViewById<SpeedProgressView>(R.id.speed_progress).state = 1
        findViewById<TextView>(R.id.tv_speed_result).text =
            if (tester.success) tester.speedText else getString(R.string.speed_test_failed, tester.speedText)
        // SpeedProgressView paces the next test by this one's duration.
        PrefsHelper.getDefaultPrefs().getEditor()
            .putLong("speedTest_time", System.currentTimeMillis() - startTime).apply()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(checkFinished)
    }
}
