/*
 * Draws an upward arrow whose outline clips both a vertical gradient fill and an overlay bitmap
 * scaled to the view. Size comes from the width alone at a fixed ratio. Every size change rebuilds
 * the scaled bitmap, outline path and gradient shader. The animator is assigned from outside and
 * is cancelled with the bitmaps recycled on detach, after which onDraw draws no bitmap.
 */
package a.earn.wifimoney.widget

import a.zero.wifi.master.R
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import app.util.DisplayUtils

class UpArrowView(context: Context, attrs: AttributeSet?, defStyle: Int) :  View(context, attrs, defStyle) {

    private var sourceBitmap: Bitmap? = null
    private var scaledBitmap: Bitmap? = null
    /**
     * Width divided by height. A 100 px wide view is measured 138 px tall.
     */
    private val aspectRatio = 0.7246377f
    private val shoulderRatio = 0.464f
    private val sideInsetRatio = 0.259f
    private val gradientColors = IntArray(5)
    private val gradientPositions = FloatArray(5)
    private val colorStart = Color.parseColor("#1E9FFC")
    private val colorMid = Color.parseColor("#7ED9F9")
    private val colorEnd = Color.parseColor("#1E9FFC")
    internal var gradient: LinearGradient? = null
    private val arrowPath = Path()
    private val fillPaint = Paint()
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator the activity stored here, so it does not keep running after
        // the view leaves the window.
        if (animator != null) {
            animator?.cancel()
            animator = null
        }
        if (sourceBitmap != null) {
            sourceBitmap?.recycle()
            sourceBitmap = null
        }
        if (scaledBitmap != null) {
            scaledBitmap?.recycle()
            scaledBitmap = null
        }
    }

    var animator: ValueAnimator? = null

    override fun onDraw(canvas: Canvas) {
        // Clipping before any drawing keeps both the gradient rectangle and the bitmap inside the
        // arrow outline.
        canvas.clipPath(arrowPath)
        super.onDraw(canvas)
        canvas.drawRect(0.0f, 0.0f, width.toFloat(), height.toFloat(), fillPaint)
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap!!, 0.0f, 0.0f, null as Paint?)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        MeasureSpec.getMode(heightMeasureSpec)
        MeasureSpec.getSize(heightMeasureSpec)
        var modeW = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Without an exact width the view takes 50dp, and the height always follows from the
        // ratio, so the height spec has no effect.
        when (modeW) {
            MeasureSpec.UNSPECIFIED -> {
                widthSize = DisplayUtils.dpToPx(context, 50.0f)
            }
            MeasureSpec.AT_MOST -> {
                widthSize = DisplayUtils.dpToPx(context, 50.0f)
            }
            MeasureSpec.EXACTLY -> {}
        }
        setMeasuredDimension(widthSize, (widthSize / aspectRatio).toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scaledBitmap = if (sourceBitmap != null) {
            Bitmap.createScaledBitmap(sourceBitmap!!, w, h, true)
        } else null
        // Traces the apex at top centre, the shoulders at 46.4% of the height out to both edges,
        // and the stem between 25.9% and 74.1% of the width. At 100×138 px, the shoulders sit at
        // y≈64 and the stem spans x 25.9–74.1.
        arrowPath.reset()
        arrowPath.moveTo(w.toFloat() / 2.0f, 0.0f)
        arrowPath.lineTo(0.0f, h.toFloat() * shoulderRatio)
        arrowPath.lineTo(w.toFloat() * sideInsetRatio, h.toFloat() * shoulderRatio)
        arrowPath.lineTo(w.toFloat() * sideInsetRatio, h.toFloat())
        arrowPath.lineTo(w.toFloat() * (1.0f - sideInsetRatio), h.toFloat())
        arrowPath.lineTo(w.toFloat() * (1.0f - sideInsetRatio), h.toFloat() * shoulderRatio)
        arrowPath.lineTo(w.toFloat(), h.toFloat() * shoulderRatio)
        arrowPath.close()
        // Spans from two heights above to three below with the five colours evenly spaced, since
        // positions is null. MIRROR repeats the band beyond those ends.
        gradient = LinearGradient(
            0.0f, -height.toFloat() * 2, 0.0f, 3.0f * height, gradientColors,
            null, Shader.TileMode.MIRROR
        )
        fillPaint.shader = gradient
    }

    /**
     * Only this constructor decodes the bitmap and fills gradientColors. The three-argument
     * constructor alone leaves them empty.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        fillPaint.style = Paint.Style.FILL
        val resources = context.resources
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_speed_upgrade)
        sourceBitmap = bitmap
        gradientColors[0] = colorStart
        gradientColors[1] = colorStart
        gradientColors[2] = colorMid
        gradientColors[3] = colorEnd
        gradientColors[4] = colorEnd
    }
}
