/*
 * Drives each settings screen opened from the toolbar menu, after a shared login in setUp,
 * checking field validation first and then that accepted changes reach the device. A change is
 * confirmed by reopening the screen and reading its values back. Where the screen ends the app
 * with a reboot or a Wi-Fi restart, it is confirmed instead by setting listeners on AdmConn and
 * sending its GET commands directly. Some tests log in again to a device whose data drops or
 * replaces a key, to cover an update made before a reply came or with a RADIUS server.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.jaldevik.symlan.dummy.AntifishRecItemData;
import com.jaldevik.symlan.dummy.TimezoneData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The settings screens from the menu (network, AP, NFC, anti-phishing, 802.11k/v) against the stand-in. */
public class SettingsScreensTest extends AppTestBase {

    @Before
    public void setUp() {
        loggedIn();
    }

    @Test
    public void networkSettingsRefuseBadInputThenReachTheDeviceAndQuit() {
        menu(R.id.action_settings);
        // Both values come from the device after the page opens, so the page is used only once
        // they are filled.
        waitFor(() -> text(R.id.val_wlan_name_2g).equals("Symlan") && text(R.id.val_pbx_ip).equals("10.0.0.5"));
        assertEquals("192.168.1.1", ((Spinner) view(R.id.val_sta_dhcp_ip)).getSelectedItem());
        assertEquals("UTC+8", ((Spinner) view(R.id.val_timezone)).getSelectedItem());
        click(R.id.btn_update);
        // Without edits, update stops at the no-change toast, before any dialog.
        assertEquals(activity.getString(R.string.no_change_for_update), toast());

        EditText ssid2g = view(R.id.val_wlan_name_2g);
        EditText pwd = view(R.id.val_ssid_pwd);
        // 33 characters, one over the 32-character SSID limit.
        ssid2g.setText("Symlan-with-a-name-over-32-chars!");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.ssid_len_too_long), ssid2g.getError());
        ssid2g.setText("Symlan-Home");
        // Five characters is refused as too short.
        pwd.setText("short");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.pwd_len_too_short), pwd.getError());

        pwd.setText("home-2026");
        ((Spinner) view(R.id.val_sta_dhcp_ip)).setSelection(1); // 192.168.10.1
        ((Spinner) view(R.id.val_ssid_encryp)).setSelection(0); // WPA2-PSK
        ((Spinner) view(R.id.val_timezone)).setSelection(1); // UTC+1
        // A valid change needs a reboot, so update first asks in a dialog; confirming finishes the
        // app with the quit_reboot toast.
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.reboot_alert_msg), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.quit_reboot)));

        // the app has quit: ask the device through its connection
        AdmConn conn = AdmConn.getInstance(activity);
        // Each GET has its own listener, so both replies are awaited together.
        AtomicReference<AdmMsg.AdmElemNetCfg> cfg = new AtomicReference<>();
        AtomicReference<AdmMsg.AdmElemTimezone> tz = new AtomicReference<>();
        conn.setNetCfgListener(cfg::set);
        conn.setTimezoneListener(tz::set);
        conn.admCmdGetNetCfg();
        conn.admCmdGetTimezone();
        waitFor(() -> cfg.get() != null && tz.get() != null);
        assertEquals("192.168.10.1", cfg.get().sta_dhcp_ip);
        assertEquals("Symlan-Home", cfg.get().ssid_2g);
        // Encryption 0, the spinner position chosen above.
        assertEquals(0, cfg.get().ssid_encryp);
        assertEquals("home-2026", cfg.get().ssid_pwd);
        // The device's timezone value is turned back into the display name for comparison.
        assertEquals("UTC+1", TimezoneData.getDisplayTimezone(activity, tz.get().timezone));
    }

    @Test
    public void networkSettingsUpdatedBeforeTheirRepliesOrWithARadiusServer() throws Exception {
        // The device data has no timezone, yet a rename still reaches the reboot dialog, which is
        // cancelled.
        loggedInTo("timezone", null);
        menu(R.id.action_settings);
        waitFor(() -> text(R.id.val_wlan_name_2g).equals("Symlan"));
        type(R.id.val_wlan_name_2g, "Symlan-Home");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.reboot_alert_msg), dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        // With the net config dropped, update after filling the fields by hand ends in the
        // no-change toast, not the reboot dialog.
        loggedInTo("elem_net_cfg", null);
        menu(R.id.action_settings);
        type(R.id.val_sta_limit, "100");
        type(R.id.val_dhcp_leasetime, "12");
        type(R.id.val_wlan_name_2g, "Symlan");
        type(R.id.val_wlan_name_5g, "Symlan-5G");
        type(R.id.val_ssid_pwd, "wifi-2026");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.no_change_for_update), toast());

        // A config with encryption 3 and a RADIUS server address, which the page then shows.
        loggedInTo("elem_net_cfg", new JSONObject("{'sta_dhcp_ip':'192.168.1.1','sta_dhcp_netmask':'255.255.255.0','sta_dhcp_start':10,"
                + "'sta_dhcp_limit':100,'dhcp_lease_time':12,'ssid_2g':'Symlan','ssid_5g':'Symlan-5G','ssid_encryp':3,"
                + "'ssid_pwd':'radius-2026','radius_svr_ip':'10.0.0.7','cfg_state':1}"));
        menu(R.id.action_settings);
        waitFor(() -> text(R.id.val_radius_svr_ip).equals("10.0.0.7"));
        // Spaces only count as an empty field.
        type(R.id.val_sta_limit, "  ");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_sta_limit));
        type(R.id.val_sta_limit, "100");
        // With a RADIUS server in the config, an empty server address is refused as an invalid IP.
        type(R.id.val_radius_svr_ip, "");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.invalid_ip), error(R.id.val_radius_svr_ip));
        type(R.id.val_radius_svr_ip, "10.0.0.8");
        click(R.id.btn_update);
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.reboot_alert_msg), dialogMessage());
    }

    @Test
    public void apSettingsRefuseLowTxPowerThenSetLocationAndRestartWifi() {
        menu(R.id.action_ap_set);
        Spinner chan2g = view(R.id.val_wifi_channel_2g);
        // Waits on three values from the device: location, 2.4-GHz power and 2.4-GHz channel.
        waitFor(() -> text(R.id.val_ap_loc_location).equals("Lobby") && text(R.id.val_wifi_txpower_2g).equals("20")
                && "6".equals(chan2g.getSelectedItem()));
        EditText txpower2g = view(R.id.val_wifi_txpower_2g);
        // 5 is below the lowest power the page accepts.
        txpower2g.setText("5");
        click(R.id.btn_ap_set_confirm);
        assertEquals(activity.getString(R.string.txpower_lower_min), txpower2g.getError());

        ((EditText) view(R.id.val_ap_loc_location)).setText("Hall");
        txpower2g.setText("25");
        chan2g.setSelection(11); // channel 11
        click(R.id.btn_ap_set_confirm);
        // The location is set and acknowledged first, then a dialog asks to restart Wi-Fi.
        waitFor(() -> reply(R.string.ap_loc_set).equals(toast()));
        assertEquals(activity.getString(R.string.restart_wifi_alert_msg), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.wifi_reboot), toast());

        AdmConn conn = AdmConn.getInstance(activity);
        // The MAC shown on the page is the address used for the per-AP channel and power GETs.
        String mac = text(R.id.val_ap_loc_ap_mac);
        AtomicReference<AdmMsg.AdmElemApStatus> status = new AtomicReference<>();
        AtomicReference<AdmMsg.AdmElemApWifiChan> chan = new AtomicReference<>();
        AtomicReference<AdmMsg.AdmElemApWifiTxpwr> txpwr = new AtomicReference<>();
        conn.setApStatusListener(status::set);
        conn.setApWifiChanListener(chan::set);
        conn.setApWifiTxpwrListener(txpwr::set);
        conn.admCmdGetApStatus();
        conn.admCmdGetApWifiChan(mac);
        conn.admCmdGetApWifiTxpwr(mac);
        waitFor(() -> status.get() != null && chan.get() != null && txpwr.get() != null);
        assertEquals("Hall", status.get().ap_loc);
        assertEquals(11, chan.get().devChans.get(0).chan);
        assertEquals(25, txpwr.get().devTxpwrs.get(0).txpwr);
    }

    @Test
    public void nfcChangeReachesTheDeviceAndPurgeGoesThroughItsDialog() {
        menu(R.id.action_nfc);
        // An enabled switch marks the device's NFC settings as loaded.
        waitFor(() -> view(R.id.switch_nfc).isEnabled());
        assertTrue(((Switch) view(R.id.switch_nfc)).isChecked());
        assertEquals(1, ((Spinner) view(R.id.val_nfc_level)).getSelectedItemPosition());
        ((Switch) view(R.id.switch_nfc)).setChecked(false);
        ((Spinner) view(R.id.val_nfc_level)).setSelection(2);
        click(R.id.btn_update);
        waitFor(() -> reply(R.string.nfc_parm_set).equals(toast()));

        // Back, then the menu again, makes the page read the device, so the switch and level come
        // from what was stored.
        activity.onBackPressed();
        menu(R.id.action_nfc);
        waitFor(() -> view(R.id.switch_nfc).isEnabled());
        assertFalse(((Switch) view(R.id.switch_nfc)).isChecked());
        assertEquals(2, ((Spinner) view(R.id.val_nfc_level)).getSelectedItemPosition());

        // Purge goes through its own confirmation dialog before it is sent.
        click(R.id.btn_nfc_purge);
        assertEquals(activity.getString(R.string.nfc_purge_alert_msg), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> reply(R.string.label_nfc_purge).equals(toast()));
    }

    @Test
    public void antiPhishingScheduleChangeReachesTheDeviceAndRecordsRefreshOnPull() {
        menu(R.id.action_antifish);
        // Start hour 3 comes from the device's schedule.
        waitFor(() -> text(R.id.start_hour).equals("3"));
        ((EditText) view(R.id.start_hour)).setText("4");
        click(R.id.btn_confirm);
        ((EditText) view(R.id.start_hour)).setText(""); // edited again before the device's reply
        // The reopened page below shows 4, so the value sent is the one in the field at the click.
        waitFor(() -> reply(R.string.label_antifish_setting).equals(toast()));

        activity.onBackPressed();
        menu(R.id.action_antifish);
        waitFor(() -> text(R.id.start_hour).equals("4"));

        // The check button opens the page of anti-phishing records.
        click(R.id.btn_check);
        assertTrue(current() instanceof AntifishRecFragment);
        // the first record was seen by two neighbouring APs, the second by one
        waitFor(() -> findText("Symlan-Free") != null);
        RecyclerView list = view(R.id.antifish_record);
        // Each row shows the locations of the neighbouring APs that saw the record; the second
        // row's unused second slot holds a single space.
        assertEquals(2, list.getChildCount());
        assertEquals("Office", text(list.getChildAt(0), R.id.tv_neigh2_loc));
        assertEquals("Office", text(list.getChildAt(1), R.id.tv_neigh1_loc));
        assertEquals(" ", text(list.getChildAt(1), R.id.tv_neigh2_loc));

        // The first record object is kept, so after the refresh a new one can be told apart by
        // identity.
        Object shown = AntifishRecItemData.ITEMS.get(0);
        pullDown(view(R.id.antifish_refresh_layout));
        // During the pull the list is shifted down.
        assertTrue(list.getTranslationY() > 0); // the refresh indicator
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the fragment asks again after 1 s
        assertEquals(0f, list.getTranslationY(), 0f);
        // After the refresh the list holds two records again, and the first is a new object.
        waitFor(() -> AntifishRecItemData.ITEMS.size() == 2 && AntifishRecItemData.ITEMS.get(0) != shown);
    }

    /**
     * Sends down, two moves and up at x 100, dragging from y 10 to 400, all with one timestamp, as
     * a downward pull on the refresh layout.
     */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
    }

    @Test
    public void menuOpens80211kvWhoseChangeReachesTheDeviceAndIsReported() {
        // The 802.11k/v item is enabled on the AP list once past the licence page.
        assertTrue(((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_80211kv).isEnabled());
        menu(R.id.action_80211kv);
        // An enabled switch marks the device's 802.11k/v setting as loaded.
        waitFor(() -> view(R.id.switch_80211kv).isEnabled());
        assertTrue(((Switch) view(R.id.switch_80211kv)).isChecked());
        ((Switch) view(R.id.switch_80211kv)).setChecked(false);
        click(R.id.btn_confirm);
        waitFor(() -> reply(R.string.label_80211kv_setting).equals(toast()));

        // Reopening reads the device again, so the unchecked switch shows the change was stored.
        activity.onBackPressed();
        menu(R.id.action_80211kv);
        waitFor(() -> view(R.id.switch_80211kv).isEnabled());
        assertFalse(((Switch) view(R.id.switch_80211kv)).isChecked());
    }
}
