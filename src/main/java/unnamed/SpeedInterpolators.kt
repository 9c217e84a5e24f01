package unnamed

/**
 * Done callbacks of the boost screen's first three loading steps; they capture nothing and touch
 * no view.
 */
object SpeedInterpolators {
    val firstLoadingDone: () -> Unit = {}
    val secondLoadingDone: () -> Unit = {}
    val thirdLoadingDone: () -> Unit = {}
}
