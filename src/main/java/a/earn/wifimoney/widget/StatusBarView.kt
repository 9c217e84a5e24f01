/*
 * Draws a blank view whose measured height is the system status bar height and whose width follows
 * the parent's width spec. The height is read once, at construction, from a value shared through
 * DisplayUtils.densityDpi.
 */
package a.earn.wifimoney.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.util.DisplayUtils

class StatusBarView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    var statusBarHeight: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        loadStatusBarHeight()
    }

    private fun loadStatusBarHeight() {
        val context = context
        var densityDpi = DisplayUtils.densityDpi
        // A non-positive cached value means no height has been looked up yet, so it is read by
        // reflection from the system dimension resource. A failure only prints the error and
        // leaves the cached value unchanged.
        if (densityDpi <= 0) {
            // 反射读取系统 status_bar_height 资源
            try {
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val `object` = clazz.newInstance()
                val field = clazz.getField("status_bar_height")
                val id = field[`object`].toString().toInt()
                DisplayUtils.densityDpi = context.resources.getDimensionPixelSize(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        densityDpi = DisplayUtils.densityDpi
        statusBarHeight = densityDpi
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        MeasureSpec.getMode(heightMeasureSpec)
        MeasureSpec.getSize(heightMeasureSpec)
        MeasureSpec.getMode(widthMeasureSpec)
        // The height spec is ignored, so even an exact or limited height from the parent is
        // overridden by statusBarHeight.
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(widthSize, statusBarHeight)
    }

    init {
        loadStatusBarHeight()
    }
}
