/*
 * Keeps the access-point list as static state: an ordered list of ApItem entries, plus a map from
 * each entry's title (the AP or AC MAC) to the same entry. addItem writes to both collections and
 * clearAll empties both, so they stay in step only when callers use those methods. An ApItem wraps
 * either an AP status or an AC status, and the AC form has a null apStatus. The licence total and
 * the licensable list walk the list and skip entries in state YCM_AP_STATE_BAD. The class also
 * holds an AP mode value and preference key names, and its getInstance object carries no data.
 */
package com.jaldevik.symlan.dummy;

import android.graphics.drawable.Drawable;

import com.jaldevik.symlan.AdmMsg;
import com.jaldevik.symlan.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemData {

    public static final List<ApItem> ITEMS = new ArrayList<ApItem>();

    /**
     * Items keyed by title (AP or AC MAC).
     */
    public static final Map<String, ApItem> ITEM_MAP = new HashMap<String, ApItem>();

    public static final String PREF_FILE = "nm_parm";
    public static final String PREF_WLAN_NAME_2G = "wlan_name_2g";
    public static final String PREF_WLAN_NAME_5G = "wlan_name_5g";
    public static final String PREF_WIFI_PWD = "wifi_pwd";

    public static final int YCM_AP_STATE_GOOD = 0;
    public static final int YCM_AP_STATE_BAD = 1;
    public static final int YCM_AP_STATE_WIFI_OFF = 2;

    public static final int YCM_AP_TYPE_AP_LICENSE_HIGH = 2;
    public static final int YCM_AP_TYPE_AP_LICENSE_MID = 3;
    public static final int YCM_AP_TYPE_AP_LICENSE_LOW = 4;

    public static final int LICENSE_HIGH_WEIGHT = 3;
    public static final int LICENSE_MID_WEIGHT = 2;
    public static final int LICENSE_LOW_WEIGHT = 1;


    /**
     * Public and mutable, so it can be changed directly as well as through setApMode; it starts at
     * 0.
     */
    public static int AP_MODE = 0;

    public static int getApMode() {
        return AP_MODE;
    }

    public static void setApMode(int mode) {
        AP_MODE = mode;
    }

    private static ItemData instance = null;
    protected ItemData() {
    }

    public static ItemData getInstance() {
        if(instance == null) {
            instance = new ItemData();
        }
        return instance;
    }

    public static String getAcMac() {
        // The list must not be empty, or get(0) throws IndexOutOfBoundsException. The first entry
        // must be built from an AP status, because the AC form leaves apStatus null.
        return ITEMS.get(0).apStatus.ap_mac;
    }

    /**
     * Returns a new list that holds the same status objects, not copies. Entries in state
     * YCM_AP_STATE_WIFI_OFF (2) are kept; only state 1 is left out. Every entry must have a
     * non-null apStatus.
     */
    public static ArrayList<AdmMsg.AdmElemApStatus> getLicensableApList() {
        ArrayList<AdmMsg.AdmElemApStatus> tmpApList = new ArrayList<AdmMsg.AdmElemApStatus>();

        for (int i = 0; i < ITEMS.size(); i++) {
            AdmMsg.AdmElemApStatus apStatus = ITEMS.get(i).apStatus;
            if (apStatus.state != YCM_AP_STATE_BAD) {
                tmpApList.add(apStatus);
            }
        }

        return tmpApList;
    }

    public static void addItem(ApItem item) {
        ITEMS.add(item);
        // If two items share a title, the map keeps the later one while the list keeps both, so
        // ITEMS.size() can be larger than ITEM_MAP.size().
        ITEM_MAP.put(item.title, item);
    }

    public static ApItem getItem(int pos) {
        // pos must be between 0 and size-1.
        return ITEMS.get(pos);
    }

    public static void clearAll() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    /**
     * Adds Utils.getLicenseCount(license_type) for each entry not in the bad state. With no
     * entries, or with every entry bad, the result is 0.
     */
    public static int getTotalLicenseCount() {
        int totalLicense = 0;
        for (int i=0; i<ITEMS.size(); i++) {
            if (ITEMS.get(i).apStatus.state != ItemData.YCM_AP_STATE_BAD) {
                totalLicense += Utils.getLicenseCount(ITEMS.get(i).apStatus.license_type);
            }
        }
        return totalLicense;
    }

    /**
     * An AP entry, or the AC acting as gateway.
     */
    public static class ApItem {
        public final Drawable icon;
        public final String title;
        public final String description;
        public final AdmMsg.AdmElemApStatus apStatus;
        public final AdmMsg.AdmElemAcStatus acStatus;
        public final boolean isGateway;
        public final boolean isCurAp;

        /**
         * AP form: the title comes from ap_mac and the description from ap_loc, so map lookups by
         * title use the AP MAC.
         */
        public ApItem(Drawable icon, AdmMsg.AdmElemApStatus apStatus, boolean isCurAp) {
            this.icon = icon;
            this.title = apStatus.ap_mac;
            this.description = apStatus.ap_loc;
            this.apStatus = apStatus;
            this.acStatus = null;
            this.isGateway = false;
            this.isCurAp = isCurAp;
        }

        /**
         * AC form: the title is cwMac, the description is fixed to "AC", isGateway is true,
         * isCurAp is false, and apStatus is null.
         */
        public ApItem(Drawable icon, AdmMsg.AdmElemAcStatus acStatus) {
            this.icon = icon;
            this.title = acStatus.cwMac;
            this.description = "AC";
            this.apStatus = null;
            this.acStatus = acStatus;
            this.isGateway = true;
            this.isCurAp = false;
        }

    }

    public static ApItem createApItem(Drawable icon, AdmMsg.AdmElemApStatus item, boolean isCurAp) {
        return new ApItem(icon, item, isCurAp);
    }

    public static ApItem createApItem(Drawable icon, AdmMsg.AdmElemAcStatus item) {
        return new ApItem(icon, item);
    }
}
