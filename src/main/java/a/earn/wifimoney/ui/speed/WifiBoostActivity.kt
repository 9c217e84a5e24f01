/*
 * Runs the Wi-Fi boost screen. initViews wires two click handlers and seeds the SpeedView, and
 * initData fills in the current SSID and IPv4 address. Tapping tvSpeed moves the SpeedView to
 * state 2. The callback it invokes then runs showRunningLayout, starts the endless up-arrow
 * animator and posts TranslateInRunnable. showRunningLayout slides the cl_run panel in and plays
 * four staggered loaders built by createLoadingAnimator. The last loader to finish triggers
 * TranslateOutAction, and BoostAnimListener is attached to the whole set.
 */
package a.earn.wifimoney.ui.speed

import a.earn.wifimoney.ui.view.SpeedView
import a.earn.wifimoney.widget.UpArrowView
import a.zero.wifi.master.R
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import ui.ext.common.view.dimen.util.SizeConverter
import app.wifi.boost.anim.BoostAnimListener
import app.wifi.boost.anim.TranslateInRunnable
import app.wifi.boost.anim.TranslateOutAction
import wifi.app.ui.widget.ArrowUpdateListener
import app.ui.common.BaseActivity
import app.util.WifiHelper
import unnamed.SpeedInterpolators
import java.util.Random

class WifiBoostActivity : BaseActivity() {
    /**
     * Swaps the speed button for the running panel, empties the ad card, and plays the panel's 300
     * ms slide-down and fade-in together with all four loaders in one AnimatorSet.
     */
    private fun showRunningLayout(activity: WifiBoostActivity) {
        activity.findViewById<TextView>(R.id.tvSpeed).visibility = View.GONE
        activity.findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
        activity.findViewById<ConstraintLayout>(R.id.cl_run).visibility = View.VISIBLE
        activity.findViewById<CardView>(R.id.cv_ad).removeAllViews()
        val floatArray = FloatArray(2)
        // Starts one panel height above its resting place, using whatever height the last layout
        // pass gave cl_run.
        floatArray[0] = (-activity.findViewById<ConstraintLayout>(R.id.cl_run).height).toFloat()
        floatArray[1] = 0.0f
        val translateYAnimator = ObjectAnimator.ofFloat(
            activity.findViewById<ConstraintLayout>(R.id.cl_run), "translationY",
            *floatArray
        )
        translateYAnimator.duration = 300L
        val alphaAnimator = ObjectAnimator.ofFloat(
            activity.findViewById<ConstraintLayout>(R.id.cl_run), "alpha",
            0.0f, 1.0f
        )
        alphaAnimator.duration = 300L
        val animatorSet = AnimatorSet()
        // All six slots are filled below before the spread into playTogether, so no null reaches
        // the set.
        val arrayOfNulls = arrayOfNulls<Animator>(6) as Array<Animator>
        arrayOfNulls[0] = translateYAnimator
        arrayOfNulls[1] = alphaAnimator
        // The loaders spin for 1, 2, 3 and 4 seconds, so their ticks appear one after another.
        // Each then fades in over 500 ms and calls its onDone.
        arrayOfNulls[2] =
            activity.createLoadingAnimator(activity.findViewById(R.id.ivLoading1), 1000L, SpeedInterpolators.firstLoadingDone)
        arrayOfNulls[3] =
            activity.createLoadingAnimator(activity.findViewById(R.id.ivLoading2), 2000L, SpeedInterpolators.secondLoadingDone)
        arrayOfNulls[4] =
            activity.createLoadingAnimator(activity.findViewById(R.id.ivLoading3), 3000L, SpeedInterpolators.thirdLoadingDone)
        // Only this last loader's completion runs TranslateOutAction, about 4.5 s after start.
        arrayOfNulls[5] =
            activity.createLoadingAnimator(activity.findViewById(R.id.ivLoading4), 4000L, TranslateOutAction(activity))
        animatorSet.playTogether(*arrayOfNulls)
        animatorSet.start()
        animatorSet.addListener(BoostAnimListener(activity))
    }

    /**
     * Cleared by the first tap on tvSpeed so that later taps do not set the SpeedView state again.
     */
    var clickEnabled = true

    /**
     * One listener type serves both buttons: index 0 is the speed button and index 1 is the back
     * arrow.
     */
    class ClickHandler(private val index: Int, private val target: WifiBoostActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                0 -> if (target.clickEnabled) {
                    target.clickEnabled = false
                    target.findViewById<SpeedView>(R.id.speedView).setState(2)
                }
                1 -> target.finish()
            }
        }

    }

    override fun finish() {
        super.finish()
        // Passing 0 as the enter animation means none, so only the exit slide plays.
        overridePendingTransition(0x00000000, R.anim.slide_out_from_right)
    }

    override fun initData() {
        val wifiInfo = WifiHelper.getWifiManager2(applicationContext).connectionInfo
        val ssid = wifiInfo.ssid
        if (ssid != null) {
            val view = findViewById<TextView>(R.id.tvCurrentConnect)
            // Strips the first and last characters, which Android puts as quotes around a UTF-8
            // SSID, so "\"Home\"" becomes Home.
            val string = ssid.substring(1, ssid.length - 1)
            view.text = getString(R.string.speed_connect_wifi_name, string)
            val wifiInfo2 = WifiHelper.getWifiManager2(applicationContext).connectionInfo
            val ip = wifiInfo2.ipAddress
            // ipAddress holds the lowest octet in its low byte, so it is printed low byte first.
            // For example, 0x0101A8C0 gives 192.168.1.1.
            val str = "${ip and 0xFF}.${(ip shr 8) and 0xFF}.${(ip shr 16) and 0xFF}.${(ip shr 24) and 0xFF}"
            val view2 = findViewById<TextView>(R.id.tvWifiName)

            view2.text = getString(R.string.speed_connect_wifi_ip, str)
        }
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvSpeed).setOnClickListener(ClickHandler(0, this))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(ClickHandler(1, this))
        // Random values in the ranges 60–64 for score and 50–53 for speed.
        findViewById<SpeedView>(R.id.speedView).score = Random().nextInt(5) + 60
        findViewById<SpeedView>(R.id.speedView).speed = Random().nextInt(4) + 50
        // Runs when the SpeedView invokes its callback after leaving state 2, switching the screen
        // into its running look.
        findViewById<SpeedView>(R.id.speedView).callback =  object : () -> Unit {
            override fun invoke() {
                showRunningLayout(this@WifiBoostActivity)
                findViewById<TextView>(R.id.tvSpeeding).visibility = View.VISIBLE
                val view = findViewById<UpArrowView>(R.id.upArrowView)
                val upArrowView : UpArrowView = view
                // Cancels any previous arrow animator so two endless loops never drive the same
                // view.
                upArrowView.animator?.cancel()
                val animator = ValueAnimator.ofFloat(0f,1f)
                animator?.duration = 1200L
                animator?.repeatCount = ValueAnimator.INFINITE
                animator?.repeatMode = ValueAnimator.RESTART

                animator?.addUpdateListener(ArrowUpdateListener(view))
                // Stored on the view so that UpArrowView.onDetachedFromWindow can cancel this
                // infinite loop.
                upArrowView.animator = animator
                animator?.start()
                findViewById<View>(R.id.upArrowView).visibility = View.VISIBLE
                // Posted so the slide-in runs after the view, just made visible, has been laid
                // out.
                findViewById<UpArrowView>(R.id.upArrowView).post(TranslateInRunnable(this@WifiBoostActivity))
            }

        }
        findViewById<SpeedView>(R.id.speedView).setState(1)
    }

    override fun setLayout() {
       setContentView(R.layout.activity_wifi_speed)
    }

    /**加载动画效果 duration 持续时间
     * onDone 动画结束回调 */
    fun createLoadingAnimator(
        view: ImageView,
        duration: Long,
        onDone: () -> Unit
    ): Animator {
        // Angle grows with duration at 480° per second under the linear interpolator. For example,
        // 1000 ms gives 480° and 4000 ms gives 1920°.
        val rotateAnimator =
            ObjectAnimator.ofFloat(view, "rotation", 0f, (duration / 750f * 360f).toFloat())
        rotateAnimator.duration = duration
        rotateAnimator.interpolator = LinearInterpolator()
        val alphaAnimator =  ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
        // The fade begins only once the spin has ended, so each set lasts duration + 500 ms.
        alphaAnimator.startDelay = duration
        alphaAnimator.duration = 500L
        alphaAnimator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                onDone()
            }

            override fun onAnimationCancel(animator: Animator) {}

            // At the start of the fade, the spinner is turned into a 16dp, unrotated done icon.
            override fun onAnimationStart(animator: Animator) {
                view.rotation = 0.0f
                view.setImageResource(R.drawable.ic_speed_upgrade_done)
                view.layoutParams.width = SizeConverter.toPixels(resources.getDimension(R.dimen.dp_16))
                view.layoutParams.height = SizeConverter.toPixels(resources.getDimension(R.dimen.dp_16))
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*arrayOf(rotateAnimator, alphaAnimator))
        return animatorSet
    }

}
