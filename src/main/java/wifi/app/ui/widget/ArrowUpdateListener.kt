package wifi.app.ui.widget

import a.earn.wifimoney.widget.UpArrowView
import android.animation.ValueAnimator
import android.graphics.Matrix

/**
 * Moves the arrow's gradient from below the arrow to above it as the value runs from 0 to 1, so
 * the light band runs up the arrow, and redraws it.
 */
class ArrowUpdateListener(private val view: UpArrowView) : ValueAnimator.AnimatorUpdateListener {
    private val matrix = Matrix()

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        matrix.setTranslate(0f, (1f - 2f * value) * view.height)
        view.gradient?.setLocalMatrix(matrix)
        view.invalidate()
    }
}
