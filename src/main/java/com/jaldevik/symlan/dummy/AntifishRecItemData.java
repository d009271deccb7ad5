/*
 * Keeps a process-wide static list of anti-fishing records and writes them to the log through
 * Utils.logwtf. Each AntifishRecItem wraps one AntifishRec, which holds a BSSID, an SSID, a
 * channel, a neighbour count and up to two neighbour BSSID/location pairs. Callers build a wrapper
 * with createAntifishRecItem, append it with addItem, log everything with dump and empty the list
 * with clearAll. The getInstance singleton holds no state; all data lives in the static list.
 */
package com.jaldevik.symlan.dummy;

import com.jaldevik.symlan.Utils;

import java.util.ArrayList;
import java.util.List;

public class AntifishRecItemData {

    /**
     * Insertion order is kept, and addItem accepts duplicates because it does no check.
     */
    public static final List<AntifishRecItem> ITEMS = new ArrayList<AntifishRecItem>();

    private static AntifishRecItemData instance = null;
    protected AntifishRecItemData() {
    }

    public static AntifishRecItemData getInstance() {
        if(instance == null) {
            instance = new AntifishRecItemData();
        }
        return instance;
    }

    public static void addItem(AntifishRecItem item) {
        ITEMS.add(item);
        // Both item and item.data must be non-null, because this log line reads data fields; it
        // runs after the add, so an item whose data is null is stored before the call throws.
        Utils.logwtf("addItem: date=" + item.data.date + " ssid=" + item.data.fishSsid +
            " neigh1=" + item.data.neighLoc1 + " neigh2=" + item.data.neighLoc2);
    }

    public static void clearAll() {
        ITEMS.clear();
    }

    public static void dump() {
        Utils.logwtf("AntifishRecItem item cnt=" + ITEMS.size());
        for (int i = 0; i < ITEMS.size(); i++) {
            AntifishRecItem item = ITEMS.get(i);
            Utils.logwtf("AntifishRecItem date=" + item.data.date + " ssid=" + item.data.fishSsid +
                " bssid=" + item.data.fishBssid + " neigh1=" + item.data.neighLoc1 +
                " neigh2=" + item.data.neighLoc2);
        }
    }

    /**
     * Only wraps the record; the list is unchanged until the result is passed to addItem.
     */
    public static AntifishRecItem createAntifishRecItem(AntifishRec item) {
        return new AntifishRecItem(item);
    }

    public static class AntifishRecItem {
        public AntifishRec data;

        public AntifishRecItem(AntifishRec item) {
            this.data = item;
        }
    }

    public static class AntifishRec {
        public String date;

        public String fishBssid;
        public String fishSsid;
        public int chan;
        public int neighNum;
        public String neighBssid1;
        public String neighLoc1;
        public String neighBssid2;
        public String neighLoc2;
    }
}
