package app.stats;

import org.greenrobot.eventbus.EventBus;

import app.event.NetworkStateEvent;

public class BoostStatsHolder {
    public static final BoostStatsHolder instance = new BoostStatsHolder();

    /**
     * Records a finished boost: the list screen shows the network as accelerated.
     */
    public void record() {
        EventBus.getDefault().post(new NetworkStateEvent(false));
    }
}
