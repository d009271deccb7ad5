/*
 * Holds the VLAN list being edited and the pool of wireless SSIDs, each paired with its index in
 * the SSID list, that a VLAN can be bound to. setAllSsids must run before VlanItems are built,
 * because both VlanItem constructors look up SSIDs in ALL_SSIDS: one turns indices into names, the
 * other turns names into indices. addItem and removeItem set mItemChanged, clearAll and clearItems
 * reset it, and checkItemChanged reports it. createVlanItem and checkConflictVlanTag both reject a
 * tag already in the list.
 */
package com.jaldevik.symlan.dummy;

import com.jaldevik.symlan.AdmMsg;
import com.jaldevik.symlan.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class VlanItemData {

    public static final ArrayList<VlanItem> ITEMS = new ArrayList<VlanItem>();

    /**
     * Holds the names of ALL_SSIDS in the same order and is rebuilt by setAllSsids; it is null
     * until the first call.
     */
    public static String[] SSID_OPTIONS;
    // 元素为ssid及其在无线SSID列表的索引
    public static ArrayList<AdmMsg.AdmElemVlanSsid> ALL_SSIDS = new ArrayList<>();

    public static boolean mItemChanged = false;

    private static VlanItemData instance = null;

    protected VlanItemData() {
    }

    public static VlanItemData getInstance() {
        if (instance == null) {
            instance = new VlanItemData();
        }
        return instance;
    }

    public static void addItem(VlanItem item) {
        ITEMS.add(item);
        mItemChanged = true;
    }

    /**
     * Removes entries whose vlanTag equals tag. The change flag is set only when something is
     * removed, so no match leaves it as it was.
     */
    public static void removeItem(int tag) {
        for (int i=0; i<ITEMS.size(); i++) {
            if (ITEMS.get(i).vlanTag == tag) {
                ITEMS.remove(i);
                mItemChanged = true;
            }
        }
    }

    public static boolean checkItemChanged() {
        return mItemChanged;
    }

    /**
     * Unlike clearItems, this also empties the SSID pool in place, which also empties any list
     * that setAllSsids adopted or getAllSsids returned.
     */
    public static void clearAll() {
        ITEMS.clear();
        ALL_SSIDS.clear();
        mItemChanged = false;
    }

    public static void clearItems() {
        ITEMS.clear();
        mItemChanged = false;
    }

    public static class VlanItem implements Serializable, Cloneable {
        public int vlanTag;
        public String vlanGw;

        public ArrayList<VlanSsid> vlanSsids;

        /**
         * vlanSsids stays null when the index list is null or empty. An index with no match in
         * ALL_SSIDS gives a VlanSsid whose ssid is null. For example, index 3 with a pool entry
         * {ssid "guest", idx 3} gives ("guest", 3).
         */
        public VlanItem(AdmMsg.AdmElemVlan vlan) {
            this.vlanTag = vlan.vlanTag;
            this.vlanGw = vlan.vlanGw;

            Utils.logwtf("vlanSsidIdx:" + vlan.vlanSsidIdx);
            if (vlan.vlanSsidIdx != null && vlan.vlanSsidIdx.size() > 0) {

                ArrayList<VlanSsid> tmp = new ArrayList<>();

                for (int i = 0; i < vlan.vlanSsidIdx.size(); i++) {
                    VlanSsid vlanSsid = new VlanSsid();
                    vlanSsid.ssidIdx = vlan.vlanSsidIdx.get(i);

                    // look up the SSID name by its index
                    for (int j = 0; j < ALL_SSIDS.size(); j++) {
                        Utils.logwtf("ALL_SSIDS ssid:"+ALL_SSIDS.get(j).ssid + " idx:"+ALL_SSIDS.get(j).ssidIdx);
                        // The first pool entry with a matching index wins.
                        if (ALL_SSIDS.get(j).ssidIdx == vlanSsid.ssidIdx) {
                            vlanSsid.ssid = ALL_SSIDS.get(j).ssid;
                            break;
                        }
                    }

                    Utils.logwtf("vlanSsid: " + vlanSsid.ssid + " idx:"+vlanSsid.ssidIdx);
                    tmp.add(vlanSsid);
                }

                this.vlanSsids = tmp;
            }
        }

        /**
         * vlanSsids stays null when the name list is null or empty. A name not found in the pool
         * keeps ssidIdx at 0, the int default. Each pool entry needs a non-null ssid, because
         * equals is called on it.
         */
        public VlanItem(int tag, String gw, ArrayList<String> ssidNames) {
            this.vlanTag = tag;
            this.vlanGw = gw;
            if (ssidNames != null && ssidNames.size() > 0) {

                ArrayList<VlanSsid> tmp = new ArrayList<>();

                for (int i = 0; i < ssidNames.size(); i++) {
                    VlanSsid vlanSsid = new VlanSsid();
                    vlanSsid.ssid = ssidNames.get(i);

                    // look up the SSID index by its name
                    for (int j = 0; j < ALL_SSIDS.size(); j++) {
                        if (ALL_SSIDS.get(j).ssid.equals(vlanSsid.ssid)) {
                            vlanSsid.ssidIdx = ALL_SSIDS.get(j).ssidIdx;
                            break;
                        }
                    }
                    tmp.add(vlanSsid);
                }

                this.vlanSsids = tmp;
            }
        }

        /**
         * super.clone copies vlanTag and vlanGw. The SSID list is then rebuilt with new VlanSsid
         * objects, so editing the clone's bindings leaves the original unchanged.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            VlanItem item = (VlanItem)super.clone();
            if (vlanSsids != null) {
                item.vlanSsids = new ArrayList<>();
                for (int i = 0; i < vlanSsids.size(); i++) {
                    VlanSsid ssid = new VlanSsid();
                    ssid.ssid = vlanSsids.get(i).ssid;
                    ssid.ssidIdx = vlanSsids.get(i).ssidIdx;
                    item.vlanSsids.add(ssid);
                }
            }

            return item;
        }
    }

    public static class VlanSsid {
        public String ssid;
        public int ssidIdx;
    }

    public static VlanItem createVlanItem(AdmMsg.AdmElemVlan vlan) {
        return new VlanItem(vlan);
    }

    /**
     * Returns null when the tag is already in the list. Otherwise it builds the item but does not
     * add it; the caller must call addItem.
     */
    public static VlanItem createVlanItem(int tag, String gw, ArrayList<String> ssidNames) {
        for (int i=0; i<ITEMS.size(); i++) {
            if (ITEMS.get(i).vlanTag == tag) {
                return null;
            }
        }
        return new VlanItem(tag, gw, ssidNames);
    }

    // true-conflict
    public static boolean checkConflictVlanTag(int newTag) {
        for (int i=0; i<ITEMS.size(); i++) {
            if (ITEMS.get(i).vlanTag == newTag) {
                return true;
            }
        }
        return false;
    }


    // true-conflict
    public static boolean checkConflictVlanSsid(ArrayList<String> newVlanSsid) {
        for (int i=0; i<ITEMS.size(); i++) {
            ArrayList<VlanSsid> vlanSsid = ITEMS.get(i).vlanSsids;
            if (vlanSsid == null) {
                continue;
            }
            for (int j=0; j<vlanSsid.size(); j++) {
                for (int k=0; k<newVlanSsid.size(); k++) {
                    if (newVlanSsid.get(k).equals(vlanSsid.get(j).ssid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When a different list is passed, the old pool is cleared in place, which also affects anyone
     * still holding it. The caller's list is then adopted by reference, so later changes to it
     * show here. The option names are rebuilt from the new list.
     */
    public static void setAllSsids(ArrayList<AdmMsg.AdmElemVlanSsid> ssids) {
        if (ALL_SSIDS != ssids) {
            ALL_SSIDS.clear();
        }
        SSID_OPTIONS = null;

        ALL_SSIDS = ssids;
        SSID_OPTIONS = new String[ssids.size()];
        for (int i=0; i<ssids.size(); i++) {
            SSID_OPTIONS[i] = ssids.get(i).ssid;
        }

    }

    /**
     * Returns the live pool, not a copy.
     */
    public static ArrayList<AdmMsg.AdmElemVlanSsid> getAllSsids() {
        return ALL_SSIDS;
    }

    public static String[] ssidOptionsGet() {
        return SSID_OPTIONS;
    }
}
