/*
 * Holds a static ordered list of VLAN status entries. Each VlanStatusItem copies the tag and
 * interface IP from an AdmElemVlanStatus when built and keeps the status object as well. addItem
 * appends without a duplicate check and clearAll empties the list. getInstance returns a singleton
 * that holds no data.
 */
package com.jaldevik.symlan.dummy;

import com.jaldevik.symlan.AdmMsg;

import java.util.ArrayList;
import java.util.List;

public class VlanStatusItemData {

    public static final List<VlanStatusItem> ITEMS = new ArrayList<VlanStatusItem>();

    private static VlanStatusItemData instance = null;
    protected VlanStatusItemData() {
    }

    public static VlanStatusItemData getInstance() {
        if(instance == null) {
            instance = new VlanStatusItemData();
        }
        return instance;
    }

    public static void addItem(VlanStatusItem item) {
        ITEMS.add(item);
    }

    public static void clearAll() {
        ITEMS.clear();
    }


    public static class VlanStatusItem {
        public int tag;
        public String vlanIfaceIp;

        public AdmMsg.AdmElemVlanStatus vlanStatus;

        public VlanStatusItem(AdmMsg.AdmElemVlanStatus vlanStatus) {
            // tag and vlanIfaceIp are copies taken here, so later changes to vlanStatus fields do
            // not show in them.
            this.tag = vlanStatus.vlanTag;
            this.vlanIfaceIp = vlanStatus.vlanIfaceIp;

            this.vlanStatus = vlanStatus;
        }

    }

    public static VlanStatusItem createVlanStatusItem(AdmMsg.AdmElemVlanStatus vlanStatus) {
        return new VlanStatusItem(vlanStatus);
    }

}
