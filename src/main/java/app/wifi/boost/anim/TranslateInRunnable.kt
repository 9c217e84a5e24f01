/*
 * Brings the up-arrow view into place as a Runnable: it slides up from dp_38 below its resting
 * position to 0 while fading from transparent to opaque. Both animations run for 600 ms and start
 * together.
 */
package app.wifi.boost.anim

import a.earn.wifimoney.ui.speed.WifiBoostActivity
import a.earn.wifimoney.widget.UpArrowView
import a.zero.wifi.master.R
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

class TranslateInRunnable(private val activity: WifiBoostActivity) : Runnable {
    override fun run() {
        var transInAnim = ObjectAnimator.ofFloat(activity.findViewById<UpArrowView>(R.id.upArrowView), "translationY",
                activity.resources.getDimension(R.dimen.dp_38),0f)
        transInAnim.duration = 600
        var alphaViewAnim = ObjectAnimator.ofFloat(activity.findViewById<UpArrowView>(R.id.upArrowView), "alpha", 0f, 1f)
        alphaViewAnim.duration = 600

        var animatorSet = AnimatorSet()
        animatorSet.playTogether(transInAnim, alphaViewAnim)
        animatorSet.start()
    }

}
