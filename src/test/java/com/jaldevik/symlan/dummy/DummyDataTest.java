/*
 * Checks the static data holders under dummy/ and one screen that fills them. It covers which APs
 * count for licences, the timezone name table, the mapping between VLAN SSID names and indices
 * with its conflict checks, and how anti-phishing records merge into rows. The holders keep static
 * lists, so setUp clears all three before each test, and the ap helper both builds a status and
 * adds it to the AP list. The last test hosts the record fragment in a bare activity, feeds it a
 * decoded JSON message, and reads the rows left in the shared list.
 */
package com.jaldevik.symlan.dummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.jaldevik.symlan.AdmMsg;
import com.jaldevik.symlan.AntifishRecFragment;
import com.jaldevik.symlan.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules in dummy/ and the screens: licence counts, timezone table, VLAN checks, anti-phishing record merge. */
@RunWith(RobolectricTestRunner.class)
public class DummyDataTest {
    /**
     * Used only to decode the JSON in the record test.
     */
    private final AdmMsg msg = new AdmMsg();

    @Before
    public void setUp() {
        // The holders are static and outlive a test; without clearing, items from earlier tests
        // would change the counts and conflicts.
        ItemData.clearAll();
        VlanItemData.clearAll();
        AntifishRecItemData.clearAll();
    }

    private static AdmMsg.AdmElemApStatus ap(String mac, int state, int type) {
        AdmMsg.AdmElemApStatus s = new AdmMsg.AdmElemApStatus();
        s.ap_mac = mac;
        s.state = state;
        s.license_type = type;
        // Each call registers the AP in the static list that the licence methods read.
        ItemData.addItem(ItemData.createApItem(null, s, false));
        return s;
    }

    @Test
    public void licenceCountsSkipBadAps() {
        AdmMsg.AdmElemApStatus good = ap("A", ItemData.YCM_AP_STATE_GOOD, ItemData.YCM_AP_TYPE_AP_LICENSE_HIGH);
        ap("B", ItemData.YCM_AP_STATE_BAD, ItemData.YCM_AP_TYPE_AP_LICENSE_HIGH);
        AdmMsg.AdmElemApStatus off = ap("C", ItemData.YCM_AP_STATE_WIFI_OFF, ItemData.YCM_AP_TYPE_AP_LICENSE_MID);
        // The AP in the bad state is left out and the Wi-Fi-off one is kept, in insertion order.
        assertEquals(Arrays.asList(good, off), ItemData.getLicensableApList());
        // 5 is the sum of the licence counts for A's and C's types; B adds nothing.
        assertEquals(5, ItemData.getTotalLicenseCount());
    }

    @Test
    public void timezoneNamesMapToPosixAndEtcZonesBothWays() {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = app.getResources().getStringArray(R.array.timezone);
        // The POSIX string reverses the sign of the Etc name, as both formats count offsets
        // west-positive.
        AdmMsg.AdmElemTimezone plus8 = TimezoneData.getTimezone(app, names[8]);
        assertEquals("<+08>-8", plus8.timezone);
        assertEquals("Etc/GMT-8", plus8.zonename);
        AdmMsg.AdmElemTimezone minus5 = TimezoneData.getTimezone(app, names[19]);
        assertEquals("<-05>5", minus5.timezone);
        assertEquals("Etc/GMT+5", minus5.zonename);
        for (String name : names)
            assertEquals(name, TimezoneData.getDisplayTimezone(app, TimezoneData.getTimezone(app, name).timezone));
        // A name or string outside the table gives null in either direction.
        assertNull(TimezoneData.getTimezone(app, "UTC+15"));
        assertNull(TimezoneData.getDisplayTimezone(app, "<+15>-15"));
    }

    private AdmMsg.AdmElemVlanSsid ssid(String name, int idx) {
        AdmMsg.AdmElemVlanSsid s = new AdmMsg.AdmElemVlanSsid();
        s.ssid = name;
        s.ssidIdx = idx;
        return s;
    }

    @Test
    public void vlanSsidNamesAndIndicesMapBothWays() {
        // Device indices need not be contiguous: guest has index 2 but option position 1.
        VlanItemData.setAllSsids(new ArrayList<>(Arrays.asList(ssid("office", 0), ssid("guest", 2))));
        assertEquals(Arrays.asList("office", "guest"), Arrays.asList(VlanItemData.ssidOptionsGet()));
        AdmMsg.AdmElemVlan vlan = new AdmMsg.AdmElemVlan();
        vlan.vlanTag = 10;
        vlan.vlanSsidIdx = new ArrayList<>(Arrays.asList(2, 5));
        VlanItemData.VlanItem fromDevice = VlanItemData.createVlanItem(vlan);
        assertEquals("guest", fromDevice.vlanSsids.get(0).ssid);
        // Index 5 matches no known SSID, so the item keeps an entry with a null name instead of
        // dropping it.
        assertNull(fromDevice.vlanSsids.get(1).ssid);
        VlanItemData.VlanItem fromUser = VlanItemData.createVlanItem(20, "192.168.20.1", new ArrayList<>(Arrays.asList("guest", "nosuch")));
        assertEquals(2, fromUser.vlanSsids.get(0).ssidIdx);
        // An unknown name maps to index 0, the same index as office.
        assertEquals(0, fromUser.vlanSsids.get(1).ssidIdx);
        // A null name list gives a null SSID list, not an empty one.
        assertNull(VlanItemData.createVlanItem(20, "192.168.20.1", null).vlanSsids);
    }

    @Test
    public void vlanTagAndSsidConflicts() {
        VlanItemData.setAllSsids(new ArrayList<>(Arrays.asList(ssid("office", 0), ssid("guest", 2))));
        VlanItemData.addItem(VlanItemData.createVlanItem(10, "192.168.10.1", new ArrayList<>(Arrays.asList("guest"))));
        VlanItemData.addItem(VlanItemData.createVlanItem(11, "192.168.11.1", null));
        assertTrue(VlanItemData.checkConflictVlanTag(10));
        assertFalse(VlanItemData.checkConflictVlanTag(12));
        // Creating an item with a tag already in use returns null.
        assertNull(VlanItemData.createVlanItem(10, "192.168.10.1", null));
        // a device VLAN whose SSID index is not in the list has a null SSID
        AdmMsg.AdmElemVlan unknown = new AdmMsg.AdmElemVlan();
        unknown.vlanTag = 12;
        unknown.vlanSsidIdx = new ArrayList<>(Arrays.asList(5));
        VlanItemData.addItem(VlanItemData.createVlanItem(unknown));
        // VLAN 10 already holds guest, so a list naming it conflicts; office alone does not, and
        // the VLAN with a null SSID matches neither.
        assertTrue(VlanItemData.checkConflictVlanSsid(new ArrayList<>(Arrays.asList("office", "guest"))));
        assertFalse(VlanItemData.checkConflictVlanSsid(new ArrayList<>(Arrays.asList("office"))));
    }

    /**
     * Bare host activity whose empty listener method lets the record fragment attach to it.
     */
    public static class Host extends FragmentActivity implements AntifishRecFragment.OnAntifishRecFragmentInteractionListener {
        @Override
        public void onAntifishRecFragmentInteractionListener() {
        }
    }

    @Test
    public void antifishRecordsSeenByTwoApsMergeIntoOneRow() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        AntifishRecFragment fragment = new AntifishRecFragment();
        // commitNow attaches the fragment at once, so its listener can be called straight after.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "rec").commitNow();
        String time = "'fish_ap_time':{'year':2026,'month':5,'day':7,'hour':9,'min':3,'sec':0}";
        String fish = "{'wifi_ssid':'free','wifi_bssid':'f1','chan':6,'neigh_mac':'%s','neigh_loc':'%s'}";
        // The org.json parser accepts the single quotes. The first two records report BSSID f1
        // through neighbours n1 and n2, and the second record also carries f2.
        fragment.onAntifishRecListener(msg.decodeElemAntifishRec(new JSONObject("{'antifish_rec':["
                + "{" + time + ",'fish_ap_list':[" + String.format(fish, "n1", "Hall") + "]},"
                + "{" + time + ",'fish_ap_list':[" + String.format(fish, "n2", "Gate") + ","
                + String.format(fish, "n2", "Gate").replace("'f1'", "'f2'") + "]},"
                + "{" + time + ",'fish_ap_list':[{'wifi_ssid':'cut'}]}]}"))); // an entry cut short: no row

        // f1 seen by n1 and n2 becomes one row and f2 another; the cut entry adds none, which
        // makes two.
        assertEquals(2, AntifishRecItemData.ITEMS.size());
        AntifishRecItemData.AntifishRec both = AntifishRecItemData.ITEMS.get(0).data;
        // Date parts are joined by dashes and colons without zero padding, and the merged row
        // lists both neighbours in arrival order.
        assertEquals(Arrays.asList("2026-5-7 9:3:0", "f1", 2, "Hall", "n1", "Gate", "n2"),
                Arrays.asList(both.date, both.fishBssid, both.neighNum, both.neighLoc1, both.neighBssid1, both.neighLoc2, both.neighBssid2));
        AntifishRecItemData.AntifishRec one = AntifishRecItemData.ITEMS.get(1).data;
        // A row with one neighbour has an empty second location.
        assertEquals(Arrays.asList("f2", 1, "Gate", ""), Arrays.asList(one.fishBssid, one.neighNum, one.neighLoc1, one.neighLoc2));
    }
}
