package app.event

/**
 * Posted on EventBus; WifiListFragment.update shows it as the boost label.
 */
class NetworkStateEvent(val canAccelerate: Boolean)
