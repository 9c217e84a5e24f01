package app.scan

/**
 * The addresses that the last security scan found; the detail screen lists them.
 */
object ScanResultStore {
    val results = ArrayList<String?>()
}
