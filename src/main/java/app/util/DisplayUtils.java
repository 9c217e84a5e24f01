/*
 * Lazily caches screen width and density from the first non-null Context and uses them to convert
 * dp to pixels; either method fills both cached values.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int screenWidth;
    public static int densityDpi;
    public static float density;

    public DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        // Read once: later calls return the first width even if the display changes; with nothing
        // cached and a null context this returns 0.
        if ((screenWidth <= 0) && (context != null)) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            density = displayMetrics.density;
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    public static int dpToPx(Context context, float dp) {
        if ((density <= 0.0F) && (context != null)) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            density = displayMetrics.density;
            screenWidth = displayMetrics.widthPixels;
        }
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44; with no density cached and
        // a null context the result is 0.
        return Math.round(dp * density);
    }

    static {
        screenWidth = 0;
        density = 0.0F;
    }
}
