package ui.ext.common.view.dimen.util

import kotlin.math.roundToInt

object SizeConverter {
    /**
     * A pixel size from Resources.getDimension, rounded to whole pixels.
     */
    fun toPixels(size: Float): Int = size.roundToInt()
}
