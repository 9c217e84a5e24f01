/*
 * Finishes the boost screen when an animation ends while the activity's SpeedView is in state 2.
 * It stores the finish time and records the boost in the shared stats holder. It then swaps the
 * running views for the finish message, moves SpeedView to state 3, and stops and hides the arrow.
 * An end in any other state does nothing, and so do the start, repeat and cancel callbacks.
 */
package app.wifi.boost.anim

import a.earn.wifimoney.ui.speed.WifiBoostActivity
import a.earn.wifimoney.ui.view.SpeedView
import a.earn.wifimoney.widget.UpArrowView
import a.zero.wifi.master.R
import android.animation.Animator
import android.view.View
import android.widget.TextView
import app.stats.BoostStatsHolder
import app.util.PrefsHelper

class BoostAnimListener(private val activity: WifiBoostActivity) : Animator.AnimatorListener {
    override fun onAnimationEnd(operation_: Animator) {
        // Views are looked up from the activity on each call, so the listener keeps no view
        // references of its own.
        val finishd = activity.findViewById<SpeedView>(R.id.speedView).state == 2
        if (finishd) {
            // Throws if the stats holder has no instance yet.
            val stats = BoostStatsHolder.instance!!
            val now = PrefsHelper.getPrefs("function")
            // Stores the wall-clock time in milliseconds under the key wifi_boost of the function
            // preferences.
            now.getEditor().putLong("wifi_boost", System.currentTimeMillis()).apply()
            stats.record()

            val tvSpeeding = activity.findViewById<TextView>(R.id.tvSpeeding)
            tvSpeeding.visibility = View.GONE

            val viewLine = activity.findViewById<View>(R.id.viewLine)
            viewLine.visibility = View.GONE

            val clRun = activity.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_run)
            clRun.visibility = View.GONE

            val tvFinishMsg = activity.findViewById<TextView>(R.id.tvFinishMsg)
            tvFinishMsg.visibility = View.VISIBLE

            // After the move to state 3, a later end event finds state 3 and skips this block.
            activity.findViewById<SpeedView>(R.id.speedView).setState(3)
            activity.findViewById<UpArrowView>(R.id.upArrowView).animator?.cancel()
            activity.findViewById<View>(R.id.upArrowView).visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }

}
