/*
 * Stand-in for the LAN-scan library's scanner state (not served): one shared scanner with its
 * callback, stop flag and list of devices found, as WifiSecurityScanActivity uses them.
 */
package g.h.a;

import java.util.ArrayList;

public class d {
    public static final d INSTANCE = new d();

    /**
     * Told of each device as it is found, then of the whole list.
     */
    public a_2 d;
    /**
     * Set to stop a running scan before its next host.
     */
    public volatile boolean f;
    public ArrayList<g.h.a.f.a_2> c = new ArrayList<>();

    public static d a() {
        return INSTANCE;
    }

    public interface a_2 {
        void a(g.h.a.f.a_2 device);

        void a(ArrayList<g.h.a.f.a_2> devices);
    }
}
