/*
 * Drives the SSID list, add, info and remove screens from the app's menu after a login, and checks
 * both what the screens show and what the device holds afterwards. Each test opens the list with
 * openList, fills form fields, presses buttons, and reads the outcome from field errors, toasts
 * and the alert dialog. Changes that need a reboot end with the app quitting. deviceSsids then
 * asks the device, over the same connection singleton the app used, for its SSID overview so the
 * stored values can be checked. The tests rely on base-class helpers such as waitFor, view, click
 * and the dialog helpers.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The SSID screens from the menu (list, add, view and edit, remove) against the stand-in. */
public class SsidScreensTest extends AppTestBase {

    @Before
    public void setUp() {
        // Each test starts logged in, so the SSID entry in the menu can be opened.
        loggedIn();
    }

    /** The SSID list from the menu, once it shows the device's SSIDs. */
    private void openList(int count) {
        menu(R.id.action_mssid);
        // Waits for the fragment and for the adapter count together, because the list is filled
        // after the screen appears. Checking the fragment alone could read an empty list.
        waitFor(() -> current() instanceof MssidFragment
                && ((RecyclerView) view(R.id.recycler_list)).getAdapter().getItemCount() == count);
    }

    /** One access-subnet row of the form (the form's recycler_list). */
    private void subnet(int row, String ip, String netmask) {
        // getChildAt takes the index of a laid-out child, so the row must already be added and
        // shown. For example, row 0 exists after one click on the add-subnet button.
        View item = ((RecyclerView) view(R.id.recycler_list)).getChildAt(row);
        ((EditText) item.findViewById(R.id.val_access_subnet_ip)).setText(ip);
        ((EditText) item.findViewById(R.id.val_access_subnet_netmask)).setText(netmask);
    }

    /** The app has quit after the reboot dialog: the device's SSIDs, asked through the app's connection. */
    private ArrayList<AdmMsg.AdmElemSsidInfo> deviceSsids() {
        // Checks the quit-on-reboot toast first, so the query below runs only after the change was
        // confirmed.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.quit_reboot)));
        AdmConn conn = AdmConn.getInstance(activity);
        AtomicReference<ArrayList<AdmMsg.AdmElemSsidInfo>> ssids = new AtomicReference<>();
        // The listener stores the overview into the reference, and waitFor polls until it is
        // non-null. The method therefore returns the device's list as it stands after the change.
        conn.setMssidOverviewListener(ssids::set);
        conn.admCmdGetMssidOverview();
        waitFor(() -> ssids.get() != null);
        return ssids.get();
    }

    @Test
    public void listShowsBandAndAccessZoneAndDisablesAddAtEight() {
        openList(1);
        View row = ((RecyclerView) view(R.id.recycler_list)).getChildAt(0);
        assertEquals("Symlan-Guest", ((TextView) row.findViewById(R.id.tvSsid)).getText().toString());
        assertEquals(activity.getString(R.string.wifi_iface_all), ((TextView) row.findViewById(R.id.tvWifiIface)).getText());
        assertEquals(activity.getString(R.string.access_zone_all), ((TextView) row.findViewById(R.id.tvAccess)).getText());
        assertTrue(view(R.id.btn_ssid_add).isEnabled());

        // 7 more SSIDs reach the device (as from another admin), each band and zone among them
        AdmConn conn = AdmConn.getInstance(activity);
        AtomicInteger added = new AtomicInteger();
        // Counts only successful replies (rc true), so the wait below ends only once all seven
        // additions were accepted.
        conn.setSetReplyListener((rc, et, jo, msg) -> {
            if (rc) added.incrementAndGet();
        });
        for (int i = 1; i <= 7; i++) {
            AdmMsg.AdmElemSsidInfo ssid = new AdmMsg.AdmElemSsidInfo();
            ssid.ssid = "Guest-" + i;
            // i % 3 spreads the bands and zones: Guest-1 gets 1 (2.4G, WAN), Guest-2 gets 2 (5G,
            // STA subnet) and Guest-3 gets 0 (all), as the assertions below check.
            ssid.wifi_iface = i % 3;
            ssid.access_zone = i % 3;
            ssid.ssid_encryp = 1;
            ssid.sta_dhcp_ip = "10.10.0.1";
            ssid.sta_dhcp_netmask = "255.255.0.0";
            conn.admCmdSsidOper(0, ssid);
        }
        waitFor(() -> added.get() == 7);

        // Leaving and reopening the list makes it fetch the overview again, now with eight SSIDs.
        activity.onBackPressed();
        openList(8);
        // Rows follow the device's order: the original SSID at 0, then Guest-1, Guest-2 and so on.
        row = ((RecyclerView) view(R.id.recycler_list)).getChildAt(2); // Guest-2
        assertEquals("Guest-2", ((TextView) row.findViewById(R.id.tvSsid)).getText().toString());
        assertEquals(activity.getString(R.string.wifi_iface_5g), ((TextView) row.findViewById(R.id.tvWifiIface)).getText());
        assertEquals(activity.getString(R.string.access_zone_sta_subnet), ((TextView) row.findViewById(R.id.tvAccess)).getText());
        row = ((RecyclerView) view(R.id.recycler_list)).getChildAt(1); // Guest-1
        assertEquals(activity.getString(R.string.wifi_iface_2g), ((TextView) row.findViewById(R.id.tvWifiIface)).getText());
        assertEquals(activity.getString(R.string.access_zone_wan), ((TextView) row.findViewById(R.id.tvAccess)).getText());
        // With eight SSIDs the add button is disabled; with one it was enabled.
        assertFalse(view(R.id.btn_ssid_add).isEnabled());
    }

    @Test
    public void addRefusesBadInputThenTheNewSsidReachesTheDeviceAndTheAppQuits() {
        openList(1);
        click(R.id.btn_ssid_add);
        assertTrue(current() instanceof SsidAddFragment);
        EditText ssid = view(R.id.val_ssid);
        EditText pwd = view(R.id.val_pwd);
        // Adding with an empty name puts the required-field error on the name field.
        click(R.id.btn_ssid_add);
        assertEquals(activity.getString(R.string.error_field_required), ssid.getError());

        ssid.setText("Office");
        pwd.setText("short"); // WPA2-PSK, the first choice
        click(R.id.btn_ssid_add);
        // A too-short password under the first encryption choice is refused with an error on the
        // password field.
        assertEquals(activity.getString(R.string.pwd_len_too_short), pwd.getError());

        // open: no password asked, straight to the reboot dialog (cancelled here)
        ((Spinner) view(R.id.val_ssid_encryp)).setSelection(1);
        // Running the main looper lets the spinner's selection callback hide the password field
        // before it is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(pwd.isShown());
        click(R.id.btn_ssid_add);
        assertEquals(activity.getString(R.string.reboot_alert_msg), dialogMessage());
        // Cancelling keeps the form open, so the same screen can be tried again with other
        // settings.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        // 802.1X: password and RADIUS server
        ((Spinner) view(R.id.val_ssid_encryp)).setSelection(3);
        ((Spinner) view(R.id.val_access_zone)).setSelection(2);
        // The RADIUS field appears only after the looper has run the selection callbacks.
        ShadowLooper.idleMainLooper();
        assertTrue(view(R.id.val_radius_svr_ip).isShown());
        pwd.setText("office-2026");
        click(R.id.btn_ssid_add);
        // An empty RADIUS address fails the IP check.
        assertEquals(activity.getString(R.string.invalid_ip), error(R.id.val_radius_svr_ip));
        ((EditText) view(R.id.val_radius_svr_ip)).setText("10.0.0.9");
        click(R.id.btn_add_access_subnet);
        subnet(0, "10.9.0.300", "255.255.0.0");
        click(R.id.btn_ssid_add);
        // Subnet errors come as a toast built from the message, a colon and the bad value; 300 is
        // past 255, so this address is refused.
        assertEquals(activity.getString(R.string.invalid_ip) + ":10.9.0.300", ShadowToast.getTextOfLatestToast());
        subnet(0, "10.9.0.0", "255.0.255.0");
        click(R.id.btn_ssid_add);
        // This mask is refused because its one bits are not contiguous.
        assertEquals(activity.getString(R.string.invalid_netmask) + ":255.0.255.0", ShadowToast.getTextOfLatestToast());
        subnet(0, "10.9.0.0", "255.255.0.0");
        ((Switch) view(R.id.switch_bandwidth_limit)).setChecked(true);
        EditText bw = view(R.id.val_bandwidth_limit);
        bw.setText("12345678901");
        click(R.id.btn_ssid_add);
        // An eleven-digit limit cannot be read as a number, so the field shows the invalid-number
        // error.
        assertEquals(activity.getString(R.string.invalid_number), bw.getError());
        bw.setText("1001");
        click(R.id.btn_ssid_add);
        // 1001 parses but is past the allowed maximum, so it gets a different error from the parse
        // failure.
        assertEquals(activity.getString(R.string.beyond_max_limit), bw.getError());

        bw.setText("300");
        click(R.id.btn_ssid_add);
        assertEquals(activity.getString(R.string.reboot_alert_msg), dialogMessage());
        // Confirming the reboot sends the new SSID, and the app then finishes.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);

        // The new SSID comes second on the device, after the existing one at index 0.
        AdmMsg.AdmElemSsidInfo added = deviceSsids().get(1);
        assertEquals("Office", added.ssid);
        assertEquals(3, added.ssid_encryp);
        assertEquals("office-2026", added.ssid_pwd);
        assertEquals("10.0.0.9", added.radius_svr_ip);
        assertEquals(2, added.access_zone);
        assertEquals("10.9.0.0", added.accessSubnets.get(0).subnet_ip);
        assertEquals("255.255.0.0", added.accessSubnets.get(0).subnet_netmask);
        assertEquals(300, added.bw_limit);
    }

    @Test
    public void editShowsValuesSendsBandwidthAloneAsSsidTcAndSecurityAfterTheDialog() {
        openList(1);
        clickText("Symlan-Guest");
        assertTrue(current() instanceof SsidInfoFragment);
        assertEquals("Symlan-Guest", text(R.id.val_ssid));
        assertEquals("172.16.0.0", text(R.id.val_sta_subnet));
        assertEquals("255.255.255.0", text(R.id.val_sta_netmask));
        assertEquals(2, ((Spinner) view(R.id.val_ssid_encryp)).getSelectedItemPosition()); // WPA-PSK
        assertEquals("guest-2026", text(R.id.val_ssid_pwd));
        assertTrue(((Switch) view(R.id.switch_bandwidth_limit)).isChecked());
        assertEquals("100", text(R.id.val_bandwidth_limit));
        // With the values as loaded, update sends nothing and shows the no-change toast.
        click(R.id.btn_ssid_update);
        assertEquals(activity.getString(R.string.no_change_for_update), ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.val_bandwidth_limit)).setText("12345678901");
        click(R.id.btn_ssid_update);
        assertEquals(activity.getString(R.string.invalid_number), error(R.id.val_bandwidth_limit));

        // the bandwidth alone: no dialog
        ((EditText) view(R.id.val_bandwidth_limit)).setText("200");
        click(R.id.btn_ssid_update);
        // A bandwidth-only change needs no reboot: no dialog appears, and the change is sent as
        // the traffic-control setting. The toast confirming it is the label, a colon and the
        // success text.
        assertNull(ShadowDialog.getLatestDialog());
        String tc = activity.getString(R.string.ssid_tc) + ":" + activity.getString(R.string.set_success);
        // Polls because the toast appears only when the device's reply comes back.
        waitFor(() -> tc.equals(ShadowToast.getTextOfLatestToast()));

        ((Spinner) view(R.id.val_ssid_encryp)).setSelection(0); // WPA2-PSK
        ((EditText) view(R.id.val_ssid_pwd)).setText("guest-2027");
        ((Spinner) view(R.id.val_access_zone)).setSelection(2);
        // Runs the selection callbacks so the changed form fields are shown before they are
        // filled.
        ShadowLooper.idleMainLooper();
        click(R.id.btn_add_access_subnet);
        subnet(0, "10.9.0.0", "255.255.0.0");
        click(R.id.btn_ssid_update);
        assertEquals(activity.getString(R.string.reboot_alert_msg), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);

        // The edited SSID stays at index 0, and the bandwidth of 200 from the earlier
        // bandwidth-only update is still stored.
        AdmMsg.AdmElemSsidInfo edited = deviceSsids().get(0);
        assertEquals("Symlan-Guest", edited.ssid);
        assertEquals(0, edited.ssid_encryp);
        assertEquals("guest-2027", edited.ssid_pwd);
        assertEquals(2, edited.access_zone);
        assertEquals("10.9.0.0", edited.accessSubnets.get(0).subnet_ip);
        assertEquals(200, edited.bw_limit);
    }

    /** VLAN 30 from the VLAN page's add page, with the first SSID offered. */
    private void addVlan30WithSymlan() {
        click(R.id.btn_vlan_add);
        type(R.id.val_vlan_tag, "30");
        type(R.id.val_vlan_gw, "10.0.30.1");
        chooseSsid(0); // Symlan
        // The second press of the same button id submits the filled add form.
        click(R.id.btn_vlan_add);
    }

    @Test
    public void removeWarnsThatThePortalUsesTheSsidThenReachesTheDeviceAndItsVlans() {
        // Two VLANs are put on the device before the app reads them.
        deviceVlans(vlan(10, "10.0.10.1", 1), vlan(20, "10.0.20.1", 0));
        openList(1);
        clickText("Symlan-Guest");
        // the portal uses this SSID (stubs/device.json portal_mssid); the page learns it a moment after opening
        waitFor(() -> {
            // The remove click is retried. Until the page has learnt that the portal uses this
            // SSID, the dialog shows another message, so that dialog is dismissed and the click
            // repeated.
            click(R.id.btn_ssid_remove);
            if (activity.getString(R.string.remove_ssid_alert_msg).equals(dialogMessage())) return true;
            // Dismissing the wrong dialog keeps the next try from reading it again.
            dialog().dismiss();
            return false;
        });
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        // Removing the only SSID leaves the device with none.
        assertTrue(deviceSsids().isEmpty());

        // VLAN 10 held only Symlan-Guest and is gone; VLAN 20 names Symlan, and the add page checks against it
        restart();
        // After the restart the app must log in and pass the licence step again before the VLAN
        // page opens.
        login(PASSWORD);
        passLicence();
        openVlans(1);
        assertEquals("20", text(list().getChildAt(0), R.id.val_vlan_tag));
        assertEquals("Symlan", text(list().getChildAt(0), R.id.val_vlan_ssid));
        addVlan30WithSymlan();
        // VLAN 20 already names this SSID, so adding VLAN 30 with it is refused with the conflict
        // toast.
        assertEquals(activity.getString(R.string.vlan_ssid_conflict), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        clickText("10.0.20.1");
        // Removing VLAN 20 through its popup menu frees the SSID, so the same add then succeeds
        // and returns to the VLAN list.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_remove_vlan, 0);
        addVlan30WithSymlan();
        assertTrue(current() instanceof VlanFragment);
        assertEquals("30", text(list().getChildAt(0), R.id.val_vlan_tag));
    }
}
