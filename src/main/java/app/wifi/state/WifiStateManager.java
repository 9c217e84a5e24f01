package app.wifi.state;

import org.greenrobot.eventbus.EventBus;

import app.event.NetworkStateEvent;
import app.util.PrefsHelper;

/**
 * Tells the list screen whether the network can still be accelerated.
 */
public class WifiStateManager {
    public static final WifiStateManager instance = new WifiStateManager();

    /**
     * How long a finished boost counts.
     */
    public static final long BOOST_VALID_INTERVAL = 30 * 60 * 1000L;

    /**
     * Reads the boost finish time that BoostAnimListener stores and posts it as a NetworkStateEvent.
     */
    public void refresh() {
        long boostTime = PrefsHelper.getPrefs("function").prefs.getLong("wifi_boost", 0L);
        boolean canAccelerate = System.currentTimeMillis() - boostTime > BOOST_VALID_INTERVAL;
        EventBus.getDefault().post(new NetworkStateEvent(canAccelerate));
    }
}
