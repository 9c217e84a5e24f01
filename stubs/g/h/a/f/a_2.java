/*
 * Stand-in for the LAN-scan library's device (not served): a host that answered, by its address.
 */
package g.h.a.f;

public class a_2 {
    /**
     * The host's IPv4 address.
     */
    public final String a;

    public a_2(String a) {
        this.a = a;
    }
}
