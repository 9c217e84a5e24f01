/*
 * Stand-in for the LAN-scan library's scan (not served): checks the 254 hosts of the /24 around a
 * base address, a few at once, and reports each one that answers. The base address is the system
 * property lanscan.base, by default 127.0.0.1, this machine.
 */
package g.h.a;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class c implements Runnable {
    public static final String BASE_PROPERTY = "lanscan.base";
    public static final int THREADS = 4;
    public static final int TIMEOUT_MS = 300;

    public final d scanner;
    public final d.a_2 callback;

    public c(d scanner, d.a_2 callback) {
        this.scanner = scanner;
        this.callback = callback;
    }

    @Override
    public void run() {
        String base = System.getProperty(BASE_PROPERTY, "127.0.0.1");
        String prefix = base.substring(0, base.lastIndexOf('.') + 1);
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        try {
            for (int first = 1; first <= 254 && !scanner.f; first += THREADS) {
                List<Future<Boolean>> batch = new ArrayList<>();
                for (int host = first; host < first + THREADS && host <= 254; host++) {
                    String address = prefix + host;
                    batch.add(pool.submit(() -> InetAddress.getByName(address).isReachable(TIMEOUT_MS)));
                }
                for (int i = 0; i < batch.size() && !scanner.f; i++) {
                    if (answered(batch.get(i))) {
                        g.h.a.f.a_2 device = new g.h.a.f.a_2(prefix + (first + i));
                        scanner.c.add(device);
                        callback.a(device);
                    }
                }
            }
        } finally {
            pool.shutdownNow();
        }
        if (!scanner.f) {
            callback.a(scanner.c);
        }
    }

    public static boolean answered(Future<Boolean> check) {
        try {
            return check.get();
        } catch (Exception e) {
            return false;
        }
    }
}
