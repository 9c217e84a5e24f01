/*
 * Checks small helpers one at a time under Robolectric, mostly on the main looper that Robolectric
 * drives by hand: logging levels, timers, click throttling, URL handling, sizes by density, view
 * paging and serial execution. Waits use Thread.sleep where a helper reads wall-clock time, and
 * looper idling where it posts to the main thread. Some helpers keep values in static fields, so
 * the tests that use them reset those fields first.
 */
package a.zero.wifi.master

import a.earn.wifimoney.widget.StatusBarView
import a.zero.wifi.master.widget.NoScrollViewPager
import android.app.Activity
import android.content.res.Resources
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.viewpager.widget.PagerAdapter
import app.asynctask.SpeedTestTask
import app.log.AndroidLogger
import app.util.CountDownTimer
import app.util.DisplayUtils
import app.util.ThrottleUtils
import app.util.UrlLoadClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    /**
     * Read on each access, so it always gives the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun androidLoggerWritesLevelsAtTheirLogCatPriorities() {
        ShadowLog.clear()
        val logger = AndroidLogger("wifi")
        logger.log(Level.FINER, "finer")
        logger.log(Level.CONFIG, "config")
        logger.log(Level.INFO, "info")
        logger.log(Level.WARNING, "warning")
        logger.log(Level.SEVERE, "severe")
        logger.log(Level.OFF, "off")
        logger.log(Level.WARNING, "failed", IllegalStateException("boom"))
        val logs = ShadowLog.getLogsForTag("wifi")
        // FINER becomes VERBOSE, CONFIG DEBUG, INFO INFO, WARNING WARN and SEVERE ERROR. OFF
        // writes nothing, so seven calls give six entries, the last being the one with an
        // exception.
        assertEquals(listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.WARN), logs.map { it.type })
        assertEquals(listOf("finer", "config", "info", "warning", "severe"), logs.take(5).map { it.msg })
        // With an exception, the message is followed by a newline and the exception's stack trace.
        assertTrue(logs.last().msg.startsWith("failed\njava.lang.IllegalStateException: boom\n\tat "))
    }

    /**
     * Counts onFinish calls, so a duplicate start would show as 2; the tick interval is 100 ms.
     */
    class Timer(millis: Long) : CountDownTimer(millis, 100) {
        var finished = 0
        override fun onFinish() {
            finished++
        }
    }

    @Test
    fun countDownTimerFinishesOnceItsTimeIsOver() {
        val looper = shadowOf(Looper.getMainLooper())
        val timer = Timer(1000)
        timer.startTimer(1000, true)
        // A second unique start while the first is pending is ignored.
        timer.startTimer(1000, true)
        // At 900 ms the 1000 ms timer has not fired; by 1100 ms it has fired once.
        looper.idleFor(900, TimeUnit.MILLISECONDS)
        assertEquals(0, timer.finished)
        looper.idleFor(200, TimeUnit.MILLISECONDS)
        assertEquals(1, timer.finished)

        val now = Timer(0)
        // A zero-length timer finishes during the call itself, with no looper idling.
        now.startTimer(0, false)
        assertEquals(1, now.finished)
    }

    @Test
    fun throttleRefusesASecondCallWithin500Ms() {
        // The result is ignored: this call only sets the time the next call is measured from.
        ThrottleUtils.isIntervalPassed()
        assertFalse(ThrottleUtils.isIntervalPassed())
        // Sleeping 520 ms leaves a 20 ms margin over the 500 ms interval.
        Thread.sleep(520)
        assertTrue(ThrottleUtils.isIntervalPassed())
    }

    @Test
    fun urlLoadClientLoadsOnlyWebLinks() {
        val webView = WebView(context)
        val client = UrlLoadClient(webView)
        // A tel: link is claimed (true) but nothing is loaded. An uppercase HTTPS scheme still
        // loads, so the scheme check ignores case.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        assertNull(shadowOf(webView).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(webView, "HTTPS://example.org/help"))
        assertEquals("HTTPS://example.org/help", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun displayUtilsConvertsDpByTheDensity() {
        // Zeroes the stored density so the value comes from the xhdpi configuration: 10 dp at
        // density 2.0 gives 20 px.
        DisplayUtils.density = 0f
        assertEquals(20, DisplayUtils.dpToPx(context, 10f))
    }

    @Test
    fun statusBarViewIsAsWideAsItsParentAndAsHighAsTheStatusBar() {
        DisplayUtils.densityDpi = 0
        val view = StatusBarView(context, null)
        // An exact width of 300 and an unspecified height, so the view picks its own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        assertEquals(300, view.measuredWidth)
        assertEquals(context.resources.getDimensionPixelSize(id), view.measuredHeight)
        assertTrue(view.measuredHeight > 0)
    }

    /**
     * Drags from 80% to 20% of the width in ten 6% steps, 10 ms apart, then lifts at 110 ms. That
     * is far and fast enough for a normal pager to move to the next page.
     */
    private fun swipe(pager: NoScrollViewPager) {
        val start = SystemClock.uptimeMillis()
        var x = pager.width * 0.8f
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 100f, 0))
        for (step in 1..10) {
            x -= pager.width * 0.06f
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, 100f, 0))
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x, 100f, 0))
    }

    @Test
    fun noScrollViewPagerSwipesOnlyWhileScrollingIsOn() {
        // ViewPager lays out its pages only in a window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = NoScrollViewPager(activity)
        activity.setContentView(pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        // Runs the pending layout so the pager has a width before swipe reads it.
        shadowOf(Looper.getMainLooper()).idle()
        swipe(pager)
        // Scrolling starts off, so the swipe leaves the pager on page 0.
        assertEquals(0, pager.currentItem)
        pager.scrollEnabled = true
        swipe(pager)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun serialExecutorRunsTasksInOrderOneAtATimeAndGoesOnAfterAFailure() {
        val executor = SpeedTestTask.SerialExecutor()
        val order = Collections.synchronizedList(ArrayList<Int>())
        val running = AtomicInteger()
        val done = CountDownLatch(4)
        for (task in 1..4) {
            executor.execute {
                try {
                    // A failing assert here throws on the executor's thread, not the test's. The
                    // failure would show up as the task's number missing from order.
                    assertEquals(1, running.incrementAndGet())
                    Thread.sleep(20)
                    order.add(task)
                    running.decrementAndGet()
                    // The throw comes after the decrement, so running is back to 0. Tasks 3 and 4
                    // then appearing in order shows the executor carries on after a task fails.
                    if (task == 2) throw IllegalStateException("task 2 fails")
                } finally {
                    // Counts down even when the task throws, so the latch reaches zero after all
                    // four tasks.
                    done.countDown()
                }
            }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3, 4), order)
    }
}
