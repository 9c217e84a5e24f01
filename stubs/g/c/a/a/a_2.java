/*
 * Stand-in for the permission library's list helper (not served): the one member that
 * WifiStatusView calls.
 */
package g.c.a.a;

import java.util.ArrayList;
import java.util.Arrays;

public class a_2 {
    /**
     * The items as a new, growable list.
     */
    public static ArrayList<String> a(String[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
