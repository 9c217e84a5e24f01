/*
 * Debounces repeated actions with a 500 ms window measured from the previous call.
 */
package app.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ThrottleUtils {

    public static long lastClickTime;

    static {
        new HashSet<>(Arrays.asList("com.jiubang.goscreenlock"));
        Pattern.compile("^[0-9]+$");

    }


    public static boolean isIntervalPassed() {
        long interval = 500;
        long now = System.currentTimeMillis();
        boolean passed = now - lastClickTime >= interval;

        // Updated even when the check fails: after a first call, calls 300 and then 400 ms apart
        // both return false.
        lastClickTime = now;
        return passed;
    }

}
