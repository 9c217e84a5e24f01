/*
 * Draws an animated two-ring score gauge over an inflated layout and moves it through three
 * display states set by setState. Both rings share one centre, start at 140 degrees and map a
 * score to a percentage of a 265 degree sweep: the inner ring shows score, and the outer ring
 * shows score plus a bonus derived from speed. setState restarts progressAnimator, whose update
 * listener redraws the view and whose end listener drives the next step. In state 1 that step
 * fades in the text and starts secondProgressAnimator; in state 2 it hides the old widgets and
 * invokes callback. onSizeChanged must run before onDraw, because it creates the sweep gradients
 * that the paints and onDraw use.
 */
package a.earn.wifimoney.ui.view

import a.zero.wifi.master.R

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.robinhood.ticker.TickerView

import kotlin.math.roundToInt

class SpeedView : FrameLayout {

    var state = 1 // 1: before, 2: switching, 3: after
        private set
    /**
     * Bonus percentage: the bonus added to score is round(score * speed / 100). For example, score
     * 80 and speed 25 give 20.
     */
    var speed = 0
    /**
     * Read as a percentage of mCircleAngle. For example, 50 fills 132.5 degrees; values above 100
     * sweep past the 265 degree track.
     */
    var score = 0

    /**
     * Called once, from the end listener of progressAnimator, when the state 2 animation finishes.
     */
    var callback: (() -> Unit)? = null

    /**
     * Assigned only in onSizeChanged; onDraw reads them, so drawing before the first size change
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sweepGradient1: SweepGradient
    private lateinit var sweepGradient2: SweepGradient
    private lateinit var matrix1: Matrix
    private lateinit var matrix2: Matrix
    private lateinit var mBgBitmap: Bitmap
    private lateinit var mDestRect: Rect
    /**
     * Set when the state 2 animation ends, so later state 2 frames skip the background bitmap.
     */
    private var finished = false
    /**
     * Vertical centre shared by both rings and both gradients; the horizontal centre is half of
     * measuredWidth.
     */
    private val mRoundCenterTop by lazy {
        resources.getDimension(R.dimen.dp_116)
    }
    private val mBigRoundRadius by lazy {
        resources.getDimension(R.dimen.dp_75)
    }
    private val mSmallRoundRadius by lazy {
        resources.getDimension(R.dimen.dp_62)
    }
    /**
     * Degrees covered by a score of 100, measured from the 140 degree start angle.
     */
    private val mCircleAngle by lazy {
        265
    }
    /**
     * Value in 0..1 driven by progressAnimator; it scales the inner ring in states 1 and 3 and
     * both rings in state 2.
     */
    var progress = 0F
    var progressAnimator: ValueAnimator? = null
    /**
     * Value in 0..1 driven by secondProgressAnimator; it scales the outer ring outside state 2.
     */
    var secondProgress: Float = 0F
    var secondProgressAnimator: ValueAnimator? = null

    /**
     * Inner ring stroke, thinner than secondPaint; its shader is set in onSizeChanged.
     */
    var firstPaint = Paint()
    var secondPaint = Paint()
    val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    /**
     * The order matters: speed and score must be set before calling, because the texts and the
     * arcs all derive from them at this point.
     */
    fun setState(value: Int) {
        this.state = value
        if (state == 1) {
            val spannableString = SpannableString(
                context.getString(
                    R.string.speed_speed_before,
                    speed.toString()
                )
            )
            // Enlarges everything after the first space. If there is no space, indexOf gives -1,
            // so the span covers the whole string.
            spannableString.setSpan(
                RelativeSizeSpan(1.7f), spannableString.indexOf(
                    " ", 0
                ) + 1, spannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tvSpeedBefore).text = spannableString
            //play animation
            findViewById<TextView>(R.id.tvScore).text = score.toString()
            // Fades in the score first; only when that ends does the inner ring start growing,
            // which then chains into the outer ring.
            findViewById<TextView>(R.id.tvScore).run {
                alpha = 0F
                animate()
                    .alpha(1F)
                    .setDuration(300)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationEnd(animation: Animator?) {
                            progressAnimator?.cancel()
                            progressAnimator?.start()
                        }

                        override fun onAnimationCancel(animation: Animator?) {}

                        override fun onAnimationStart(animation: Animator?) {}

                    }).start()
            }
        } else if (state == 2) {
            // Durations are set before restarting. The fade-outs of the old texts are launched
            // from the onAnimationStart callback of progressAnimator, and the rings morph in
            // onDraw.
            progressAnimator?.duration = 500
            secondProgressAnimator?.duration = 500
            progressAnimator?.cancel()
            progressAnimator?.start()
        } else if (state == 3) {
            // Shows the result widgets, and resets the alpha of tvStrength that the state 2
            // fade-out drove to zero.
            findViewById<TickerView>(R.id.tickerView).visibility = VISIBLE
            findViewById<TextView>(R.id.tvStrength).visibility = VISIBLE
            findViewById<ImageView>(R.id.ivSpeedBg2).visibility = VISIBLE
            findViewById<TextView>(R.id.tvSpeedAfter).visibility = VISIBLE
            findViewById<TextView>(R.id.tvStrength).alpha = 1F
            // Shows only the bonus, round(score * 0.01 * speed). For example, score 60 and speed
            // 50 give 30.
            val result = String.format(
                context.getString(R.string.speed_speed_after),
                (score * 0.01f * speed).roundToInt().toString()
            )
            val spannableString = SpannableString(result)
            // All three spans start after the first space, so the text after it is enlarged,
            // coloured and bolded together.
            spannableString.setSpan(
                RelativeSizeSpan(1.5f), spannableString.indexOf(
                    " ", 0
                ) + 1, spannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_016aff
                    )
                ), spannableString.indexOf(
                    " ", 0
                ) + 1, spannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(
                    Typeface.BOLD
                ), spannableString.indexOf(
                    " ", 0
                ) + 1, spannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tvSpeedAfter).text = spannableString
            //play animation
            progressAnimator?.duration = 1000
            secondProgressAnimator?.duration = 1000
            progressAnimator?.cancel()
            progressAnimator?.start()

            // Restricting the characters to digits lets the ticker roll each digit upward to the
            // new total.
            findViewById<TickerView>(R.id.tickerView).setCharacterLists("0123456789")
            findViewById<TickerView>(R.id.tickerView).setPreferredScrollingDirection(TickerView.ScrollingDirection.UP)
            // Shows score plus bonus. It animates only when the ticker already holds text, so the
            // first value appears without scrolling.
            findViewById<TickerView>(R.id.tickerView).setText(
                (score + (score * 0.01f * speed).roundToInt()).toString(),
                !TextUtils.isEmpty(findViewById<TickerView>(R.id.tickerView).text)
            )
        }
    }

    /**
     * Inflates the child layout into this view, then prepares the paints, the background image and
     * both animators; each constructor calls it.
     */
    private fun initView() {
        inflate(context, R.layout.view_speed, this)
        firstPaint.isAntiAlias = true
        firstPaint.style = Paint.Style.STROKE
        firstPaint.strokeWidth = context.resources.getDimension(R.dimen.dp_8)
        firstPaint.strokeJoin = Paint.Join.ROUND
        firstPaint.strokeCap = Paint.Cap.BUTT
        secondPaint.isAntiAlias = true
        secondPaint.style = Paint.Style.STROKE
        secondPaint.strokeWidth = context.resources.getDimension(R.dimen.dp_12)
        secondPaint.strokeJoin = Paint.Join.ROUND
        secondPaint.strokeCap = Paint.Cap.BUTT

        matrix1 = Matrix()
        matrix2 = Matrix()

        // Target box for the background bitmap, anchored at the top-left corner; drawBitmap scales
        // the whole image into it.
        mDestRect = Rect(
            0,
            0,
            context.resources.getDimension(R.dimen.dp_248).roundToInt(),
            context.resources.getDimension(R.dimen.dp_198).roundToInt()
        )
        // A FrameLayout skips onDraw by default; without this line neither the rings nor the
        // background would be painted.
        setWillNotDraw(false)
        // The cast assumes the drawable resource decodes to a BitmapDrawable; any other drawable
        // type throws a ClassCastException here.
        mBgBitmap = (ContextCompat.getDrawable(context, R.drawable.img_speed_process_bg) as BitmapDrawable).bitmap
        bitmapPaint.isFilterBitmap = true
        bitmapPaint.isDither = true
        progressAnimator = ValueAnimator.ofFloat(0F, 1F)
        progressAnimator?.interpolator = LinearInterpolator()
        progressAnimator?.duration = 300
        progressAnimator?.setTarget(progress)
        // Each frame copies the animated value into progress and requests a redraw; onDraw reads
        // progress rather than the animator.
        progressAnimator?.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        progressAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // In state 1, after a 500 ms delay the 'before' text fades in, and the outer ring
                // starts growing as that fade starts.
                if (state == 1) {
                    findViewById<TextView>(R.id.tvSpeedBefore).post {
                        findViewById<TextView>(R.id.tvSpeedBefore).run {
                            alpha = 0F
                            animate()
                                .alpha(1F)
                                .setStartDelay(500)
                                .setDuration(300)
                                .setListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator?) {}

                                    override fun onAnimationEnd(animation: Animator?) {}

                                    override fun onAnimationCancel(animation: Animator?) {}

                                    override fun onAnimationStart(animation: Animator?) {
                                        secondProgressAnimator?.cancel()
                                        secondProgressAnimator?.start()
                                    }

                                }).start()
                        }
                    }
                } else if (state == 2) {
                    // The widgets are hidden, and the alpha of tvStrength is restored, so that
                    // state 3 can show it fully opaque.
                    finished = true
                    findViewById<ImageView>(R.id.ivSpeedBg2).visibility = GONE
                    findViewById<TextView>(R.id.tvScore).visibility = GONE
                    findViewById<TextView>(R.id.tvStrength).visibility = GONE
                    findViewById<TextView>(R.id.tvSpeedBefore).visibility = GONE
                    findViewById<TextView>(R.id.tvStrength).alpha = 1F
                    callback?.invoke()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                // Fades out the three state 1 texts over 300 ms after a 200 ms delay, while the
                // rings morph.
                if (state == 2) {
                    val alphaOutScore =
                        ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tvScore), "alpha", 1F, 0f)
                    val alphaOutStrength = ObjectAnimator.ofFloat(
                        findViewById<TextView>(R.id.tvStrength),
                        "alpha",
                        1F,
                        0F
                    )
                    val alphaOutSpeed = ObjectAnimator.ofFloat(
                        findViewById<TextView>(R.id.tvSpeedBefore),
                        "alpha",
                        1F,
                        0F
                    )
                    AnimatorSet()
                        .apply {
                            startDelay = 200L
                            duration = 300
                            playTogether(alphaOutScore, alphaOutStrength, alphaOutSpeed)
                        }.start()
                }
            }

        })
        secondProgressAnimator = ValueAnimator.ofFloat(0f, 1f)
        secondProgressAnimator?.interpolator = LinearInterpolator()
        secondProgressAnimator?.duration = 300
        secondProgressAnimator?.setTarget(secondProgress)
        secondProgressAnimator?.addUpdateListener {
            secondProgress = it.animatedValue as Float
            invalidate()
        }
    }

    /**
     * The state 2 branch morphs both rings; the other branch grows the inner ring to score in
     * state 1 or afterScore in state 3, and grows the outer ring to afterScore only outside state
     * 3.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Outside state 2 the background is always drawn; within state 2 it is drawn until the
        // animation has ended.
        if (!finished || state != 2) {
            canvas.drawBitmap(mBgBitmap, null, mDestRect, bitmapPaint)
        }
        // For example, score 80 and speed 25 give addScore 20 and afterScore 100, which is the
        // full 265 degrees.
        val addScore = (score * 0.01f * speed).roundToInt()
        val afterScore = addScore + score
        if (state == 2) {
            val basePro: Float
            if (state == 2) {
                // Splits progress into two phases, each remapped to 0..1. For example, progress
                // 0.3 gives 0.5, and progress 0.8 gives (0.8 - 0.6) / 0.4 = 0.5.
                basePro = if (progress > 0.6f) {
                    (progress - 0.6f) / (1 - 0.6f)
                } else if (progress > 0.6f) {
                    1f
                } else {
                    progress / 0.6f
                }
            } else {
                basePro = progress
            }

            var addAngle = 0f
            val baseAngle: Float
            // In phase one the ring grows from its current score angle to the full track; in phase
            // two a full-length sweep is consumed instead.
            if (progress > 0.6f) {
                baseAngle = 0f
            } else {
                baseAngle = score * 0.01f * mCircleAngle
            }
            var sweepAngle: Float
            if (progress > 0.6f) {
                sweepAngle = mCircleAngle.toFloat()
            } else {
                sweepAngle = mCircleAngle - baseAngle
            }
            // The gradient is rotated to follow the moving end of the arc, and is fixed at 40
            // degrees during phase two.
            matrix1.setRotate(
                if (state == 2 && progress > 0.6f) 40f else baseAngle + (basePro * sweepAngle) + 140,
                (measuredWidth / 2).toFloat(), mRoundCenterTop
            )
            sweepGradient1.setLocalMatrix(matrix1)
            // Phase one: start 140, sweep baseAngle + basePro * (265 - baseAngle). With score 50
            // and basePro 0.5 this is 132.5 + 66.25 = 198.75. Phase two: the start moves to 140 +
            // basePro * 265 and the sweep shrinks to (1 - basePro) * 265, so the ring empties from
            // its tail.
            canvas.drawArc(
                (measuredWidth / 2 - mSmallRoundRadius),
                (mRoundCenterTop - mSmallRoundRadius),
                (measuredWidth / 2 + mSmallRoundRadius),
                (mRoundCenterTop + mSmallRoundRadius),
                if (state == 2 && progress > 0.6f) 140 + basePro * mCircleAngle else 140.toFloat(),
                if (state == 2 && progress > 0.6f) ((1 - basePro) * sweepAngle).toFloat() else basePro * sweepAngle + baseAngle,
                false,
                firstPaint
            )
            // The outer ring repeats the same two phases, starting from the afterScore angle
            // instead of the score angle.
            if (progress <= 0.6f) {
                addAngle = (afterScore * 0.01f * mCircleAngle).toFloat()
            }
            if (progress > 0.6f) {
                sweepAngle = mCircleAngle.toFloat()
            } else {
                sweepAngle = (mCircleAngle - addAngle).toFloat()
            }
            matrix2.setRotate(
                if (state == 2 && progress > 0.6f) 40f else addAngle + (basePro * sweepAngle) + 140,
                (measuredWidth / 2).toFloat(), mRoundCenterTop
            )
            sweepGradient2.setLocalMatrix(matrix2)
            canvas.drawArc(
                measuredWidth / 2 - mBigRoundRadius,
                mRoundCenterTop - mBigRoundRadius,
                measuredWidth / 2 + mBigRoundRadius,
                mRoundCenterTop + mBigRoundRadius,
                if (state == 2 && progress > 0.6f) 140 + basePro * mCircleAngle else 140.toFloat(),
                if (state == 2 && progress > 0.6f) (1 - basePro) * sweepAngle else basePro * sweepAngle + addAngle,
                false,
                secondPaint
            )
        } else {
            // Rotating the gradient by the sweep keeps its brighter stop aligned with the arc end.
            // For example, score 40 at progress 1 gives 140 + 106 = 246 degrees.
            matrix1.setRotate(
                140 + progress * (if (state == 3) (afterScore) else score) * 0.01f * mCircleAngle,
                (measuredWidth / 2).toFloat(), mRoundCenterTop
            )
            sweepGradient1.setLocalMatrix(matrix1)
            canvas.drawArc(
                (measuredWidth / 2 - mSmallRoundRadius),
                (mRoundCenterTop - mSmallRoundRadius),
                (measuredWidth / 2 + mSmallRoundRadius),
                (mRoundCenterTop + mSmallRoundRadius),
                140.toFloat(),
                mCircleAngle * (progress * (if (state == 3) afterScore else score) * 0.01f),
                false,
                firstPaint
            )
            // The outer ring appears only in state 1 here; in state 3 the inner ring alone shows
            // afterScore.
            if (state != 3) {
                matrix2.setRotate(
                    140 + secondProgress * afterScore * 0.01f * mCircleAngle,
                    (measuredWidth / 2).toFloat(), mRoundCenterTop
                )
                sweepGradient2.setLocalMatrix(matrix2)
                canvas.drawArc(
                    (measuredWidth / 2 - mBigRoundRadius),
                    (mRoundCenterTop - mBigRoundRadius),
                    (measuredWidth / 2 + mBigRoundRadius),
                    (mRoundCenterTop + mBigRoundRadius),
                    140.toFloat(),
                    secondProgress * afterScore * 0.01f * mCircleAngle,
                    false,
                    secondPaint
                )
            }
        }
    }

    /**
     * The colours are picked by state at the time of the size change; a later setState does not
     * recolour the rings until the next size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (state != 3) {
            // Two colour stops at 0.28 and 1 of the full circle, centred on the shared ring
            // centre.
            sweepGradient1 = SweepGradient(
                measuredWidth / 2f,
                mRoundCenterTop,
                intArrayOf(
                    ContextCompat.getColor(context, R.color.color_fff200),
                    ContextCompat.getColor(context, R.color.color_ff6701)
                ),
                floatArrayOf(0.28f, 1f)
            ).also {
                firstPaint.shader = it
            }
        } else {
            sweepGradient1 = SweepGradient(
                measuredWidth / 2f,
                mRoundCenterTop,
                intArrayOf(
                    ContextCompat.getColor(context, R.color.color_006bff),
                    ContextCompat.getColor(context, R.color.color_00f7ff)
                ),
                floatArrayOf(0.28f, 1f)
            ).also {
                firstPaint.shader = it
            }
        }

        // The outer ring uses the same gradient in every state.
        sweepGradient2 = SweepGradient(
            measuredWidth / 2f,
            mRoundCenterTop,
            intArrayOf(
                ContextCompat.getColor(context, R.color.color_00f7ff),
                ContextCompat.getColor(context, R.color.color_006bff)
            ),
            floatArrayOf(0.28f, 1f)
        ).also {
            secondPaint.shader = it
        }
    }
}
