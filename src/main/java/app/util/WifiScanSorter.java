/*
 * Turns a raw Wi-Fi scan into one result per non-empty SSID, ordered by signal strength, with the
 * first network that isConnectedTo accepts moved to the front.
 */
package app.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WifiScanSorter {
    static {
        new Random();
    }

    public WifiScanSorter() {
    }

    public static List<ScanResult> sortScanResults(List<ScanResult> scanResults, final Context context) {
        HashMap result = new HashMap();
        Iterator iterator = scanResults.iterator();

        while (iterator.hasNext()) {
            ScanResult key = (ScanResult) iterator.next();
            if (!TextUtils.isEmpty(key.SSID)) {
                // A later result with the same SSID replaces an earlier one, so the last entry for
                // each name survives.
                result.put(key.SSID, key);
            }
        }

        ArrayList sortedResults = new ArrayList();
        iterator = result.keySet().iterator();

        while (iterator.hasNext()) {
            String index = (String) iterator.next();
            sortedResults.add((ScanResult) result.get(index));
        }

        Collections.sort(sortedResults, new Comparator() {
            @Override
            public int compare(Object object, Object object1) {
                ScanResult r1 = (ScanResult) object;
                ScanResult r2 = (ScanResult) object1;
                // Descending by level: -40 dBm sorts before -70; equal levels keep the HashMap's
                // iteration order since Collections.sort is stable.
                return r2.level - r1.level;
            }
        });

        int preferIndex = -1;

        for (int i = 0; i < sortedResults.size(); ++i) {
            ScanResult preferItem = (ScanResult) sortedResults.get(i);
            if (WifiHelper.Companion.isConnectedTo(preferItem.SSID, context)) {
                preferIndex = i;
                break;
            }
        }

        // Move the first matching network to the top of the list
        if (preferIndex != -1) {
            // Removing and reinserting at index 0 shifts the stronger items down by one and keeps
            // the rest in signal order.
            ScanResult movedItem = (ScanResult) sortedResults.remove(preferIndex);
            sortedResults.add(0, movedItem);
        }

        return sortedResults;
    }
}
