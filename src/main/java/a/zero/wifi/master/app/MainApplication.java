/*
 * Publishes the Application as a static Context in onCreate; SpeedTester reads its resources
 * through it when that class loads.
 */
package a.zero.wifi.master.app;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    /**
     * Read by PrefsHelper when it loads.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
