/*
 * Moves the up-arrow view out: it slides up by dp_38 from its resting position in 300 ms while
 * fading out over 500 ms, so the slide ends before the fade. As a () -> Unit, it can be passed
 * wherever a plain lambda is expected.
 */
package app.wifi.boost.anim

import a.earn.wifimoney.ui.speed.WifiBoostActivity
import a.earn.wifimoney.widget.UpArrowView
import a.zero.wifi.master.R
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

class TranslateOutAction(private val activity: WifiBoostActivity) : () -> Unit {
    override fun invoke() {
        var transOutAnim = ObjectAnimator.ofFloat(activity.findViewById<UpArrowView>(R.id.upArrowView), "translationY",
                0f, -activity.resources.getDimension(R.dimen.dp_38))
        transOutAnim.duration = 300
        var alphaViewAnim = ObjectAnimator.ofFloat(activity.findViewById<UpArrowView>(R.id.upArrowView), "alpha", 1f, 0f)
        alphaViewAnim.duration = 500

        var animatorSet = AnimatorSet()
        animatorSet.playTogether(transOutAnim, alphaViewAnim)
        animatorSet.start()
    }

}
