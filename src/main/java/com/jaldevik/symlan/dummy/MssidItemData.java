/*
 * Holds the static list of SSID entries; each MssidItem copies the SSID name and password from an
 * AdmElemSsidInfo and keeps that info object too. The int constants name SSID operation codes,
 * encryption kinds, access scopes and radio interfaces. The mItemChanged flag is public but is
 * never set or read here. getInstance returns a stateless singleton; the data lives in the static
 * fields.
 */
package com.jaldevik.symlan.dummy;

import com.jaldevik.symlan.AdmMsg;

import java.util.ArrayList;
import java.util.List;

public class MssidItemData {

    public static final int YCM_SSID_MAX = 8;

    public static final int YCM_ADM_SSID_OPER_ADD = 0;
    public static final int YCM_ADM_SSID_OPER_DEL = 1;
    public static final int YCM_ADM_SSID_OPER_UPDATE = 2;

    public static final int YCM_SSID_ENCRYP_PSK2 = 0;
    public static final int YCM_SSID_ENCRYP_NONE = 1;
    public static final int YCM_SSID_ENCRYP_PSK = 2;
    public static final int YCM_SSID_ENCRYP_8021X_EAP = 3;

    public static final int YCM_SSID_ACCESS_ALL = 0;
    public static final int YCM_SSID_ACCESS_WAN = 1;
    public static final int YCM_SSID_ACCESS_STA_SUBNET = 2;

    public static final int YCM_SSID_WIFI_IFACE_ALL = 0;
    public static final int YCM_SSID_WIFI_IFACE_2G = 1;
    public static final int YCM_SSID_WIFI_IFACE_5G = 2;

    /**
     * addItem appends in order and checks neither the count nor duplicates.
     */
    public static final List<MssidItem> ITEMS = new ArrayList<MssidItem>();

    public static boolean mItemChanged = false;

    private static MssidItemData instance = null;
    protected MssidItemData() {
    }

    public static MssidItemData getInstance() {
        if(instance == null) {
            instance = new MssidItemData();
        }
        return instance;
    }

    public static void addItem(MssidItem item) {
        ITEMS.add(item);
    }

    public static void clearAll() {
        ITEMS.clear();
    }

    public static class MssidItem {
        public final String ssid;
        public final String pwd;
        /**
         * This field can be reassigned, but ssid and pwd are final copies taken in the
         * constructor, so they keep the old values after ssidInfo changes.
         */
        public AdmMsg.AdmElemSsidInfo ssidInfo;

        public MssidItem(AdmMsg.AdmElemSsidInfo ssidInfo) {
            this.ssid = ssidInfo.ssid;
            this.pwd = ssidInfo.ssid_pwd;
            this.ssidInfo = ssidInfo;
        }

    }

    public static MssidItem createMssidItem(AdmMsg.AdmElemSsidInfo ssidInfo) {
        return new MssidItem(ssidInfo);
    }
}
