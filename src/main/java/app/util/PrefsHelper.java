/*
 * Hands out wrappers around SharedPreferences files looked up by name, caching each under a soft
 * reference so repeated lookups reuse the same instance until the garbage collector clears it. The
 * application context is taken from MainApplication when the class loads.
 */
package app.util;

import a.zero.wifi.master.app.MainApplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {
    public static Context appContext;
    public SharedPreferences prefs;
    public static Map<String, SoftReference<SharedPreferences>> prefsCache;

    public PrefsHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsHelper getPrefs(String name) {
        SharedPreferences pref = null;
        // A missing entry or a cleared reference falls back to getSharedPreferences with mode 0
        // (MODE_PRIVATE) and refreshes the cache; each call returns a new wrapper around the
        // shared instance.
        if (prefsCache.containsKey(name)) {
            SoftReference reference = (SoftReference) prefsCache.get(name);
            if (reference != null) {
                pref = (SharedPreferences) reference.get();
            }
        }

        if (pref == null) {
            pref = appContext.getSharedPreferences(name, 0);
            prefsCache.put(name, new SoftReference(pref));
        }

        return new PrefsHelper(pref);
    }

    public static PrefsHelper getDefaultPrefs() {
        return getPrefs("default_share_preference");
    }

    public SharedPreferences.Editor getEditor() {
        return this.prefs.edit();
    }

    static {
        // MainApplication.context must be set before this class first loads, otherwise appContext
        // is null and a cache miss in getPrefs throws NullPointerException.
        appContext = MainApplication.context;
        prefsCache = new HashMap();
    }
}
