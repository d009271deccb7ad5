/*
 * Exercises the web portal, VLAN and AC status screens after a shared login in setUp. Each test
 * first checks local validation errors, then that confirmed changes reach the device, by reopening
 * the screen or by asking AdmConn directly. Page helpers wait until the device's replies have
 * filled the page, such as the portal's two SSIDs, the VLAN row count or the AC's MAC, before a
 * test acts, since replies arrive on the app's own threads. A test changes device state through
 * loggedInTo, with a key dropped or replaced, or through deviceVlans.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The web portal, VLAN and AC status screens against the stand-in. */
public class PortalVlanAcTest extends AppTestBase {

    @Before
    public void setUp() {
        // Every test starts on the AP list, logged in and past the licence page.
        loggedIn();
    }

    /** The web portal page, once its config and SSID list have come. */
    private void openPortal() {
        menu(R.id.action_web_portal);
        // The SSID spinner is filled from the device's SSID list, so a count of 2 means both the
        // portal config and the SSIDs have arrived.
        waitFor(() -> current() instanceof WebPortalFragment
                && ((Spinner) view(R.id.val_web_portal_ssid)).getCount() == 2);
    }

    @Test
    public void webPortalRefusesBadInputAndADisabledPortalLeftDisabled() {
        openPortal();
        assertEquals("Welcome", text(R.id.val_web_portal_pic_text));
        // 65 characters, one past the limit of 64 that the error text quotes.
        char[] chars = new char[65];
        Arrays.fill(chars, 'x');
        String tooLong = new String(chars);

        type(R.id.val_web_portal_pic_text, tooLong);
        click(R.id.btn_confirm);
        // The error is the too_long text with the limit appended: 64 gives that string followed by
        // "64".
        assertEquals(activity.getString(R.string.too_long) + 64, error(R.id.val_web_portal_pic_text));
        // Each field is fixed before the next click, so every click's check fails on the next
        // field only.
        type(R.id.val_web_portal_pic_text, "");
        click(R.id.btn_confirm);
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_web_portal_pic_text));
        type(R.id.val_web_portal_pic_text, "Welcome");
        type(R.id.val_web_portal_greeting_sz, "");
        click(R.id.btn_confirm);
        assertEquals(activity.getString(R.string.invalid_number), error(R.id.val_web_portal_greeting_sz));
        type(R.id.val_web_portal_greeting_sz, "12");
        type(R.id.val_web_portal_ad_url, "not a url");
        click(R.id.btn_confirm);
        assertEquals(activity.getString(R.string.invalid_url), error(R.id.val_web_portal_ad_url));
        type(R.id.val_web_portal_ad_url, "http://vendor.example/");

        ((Spinner) view(R.id.val_web_portal_mode)).setSelection(1); // SMS, Aliyun
        // Idling lets the mode spinner's selection callback run, so the SMS fields are shown
        // before they are typed into.
        ShadowLooper.idleMainLooper();
        type(R.id.val_alisms_access_key_id, tooLong);
        click(R.id.btn_confirm);
        assertEquals(activity.getString(R.string.too_long) + 64, error(R.id.val_alisms_access_key_id));
        type(R.id.val_alisms_access_key_id, "AKID");
        click(R.id.btn_confirm);
        // With the key id fixed, validation moves on to the empty secret field.
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_alisms_access_key_secret));
        ((Spinner) view(R.id.val_web_portal_mode)).setSelection(0);

        // turned off, then left off on the next visit
        ((Switch) view(R.id.switch_web_portal)).setChecked(false);
        // The switch was just turned off, so the setting confirmed here is a disabled portal.
        click(R.id.btn_confirm);
        waitFor(() -> reply(R.string.label_portal_setting).equals(ShadowToast.getTextOfLatestToast()));
        activity.onBackPressed();
        openPortal();
        // The reopened page reads the device again, so the switch staying off shows the disabled
        // setting was stored.
        assertFalse(((Switch) view(R.id.switch_web_portal)).isChecked());
        click(R.id.btn_confirm);
        // Confirming a disabled portal again gives the portal_disabled toast, not a set reply.
        assertEquals(activity.getString(R.string.portal_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPortalConfirmedBeforeItsConfigOrWithNoSsidListed() throws Exception {
        // The device data has no portal_cfg, so a GET of it gets no reply and the page has no
        // config to compare against.
        loggedInTo("portal_cfg", null);
        menu(R.id.action_web_portal);
        click(R.id.btn_confirm);
        assertTrue(view(R.id.btn_confirm).isShown()); // nothing to compare with: nothing sent

        // An empty ssid_gw_interfaces gives no SSIDs, so this page is awaited by its picture text
        // instead of openPortal's count of 2.
        loggedInTo("ssid_gw_interfaces", new JSONArray());
        menu(R.id.action_web_portal);
        waitFor(() -> text(R.id.val_web_portal_pic_text).equals("Welcome"));
        type(R.id.val_web_portal_greeting, "Hi there");
        click(R.id.btn_confirm);
        waitFor(() -> reply(R.string.label_portal_setting).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webPortalChangesInWebAndSmsModeReachTheDevice() {
        openPortal();
        Spinner ssid = view(R.id.val_web_portal_ssid);
        assertEquals("Symlan-Guest", ssid.getSelectedItem()); // the portal's gw_if br-guest
        type(R.id.val_web_portal_greeting, "Hi there");
        ssid.setSelection(0); // Symlan
        click(R.id.btn_confirm);
        waitFor(() -> reply(R.string.label_portal_setting).equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the wait below cannot match the identical toast left by the first confirm.
        ShadowToast.reset();
        ((Spinner) view(R.id.val_web_portal_mode)).setSelection(1); // SMS, Aliyun
        ShadowLooper.idleMainLooper();
        assertTrue(view(R.id.val_alisms_access_key_id).isShown());
        type(R.id.val_alisms_access_key_id, "AKID");
        type(R.id.val_alisms_access_key_secret, "secret");
        type(R.id.val_alisms_sign_name, "Symlan");
        type(R.id.val_alisms_template_code, "SMS_1");
        click(R.id.btn_confirm);
        waitFor(() -> reply(R.string.label_portal_setting).equals(ShadowToast.getTextOfLatestToast()));

        activity.onBackPressed();
        openPortal();
        // Position 1 is the SMS mode, read back from the device on the reopened page.
        assertEquals(1, ((Spinner) view(R.id.val_web_portal_mode)).getSelectedItemPosition());
        assertEquals("AKID", text(R.id.val_alisms_access_key_id));
        assertEquals("SMS_1", text(R.id.val_alisms_template_code));
        assertEquals("Hi there", text(R.id.val_web_portal_greeting));
        // The SSID chosen before the first confirm survives the later SMS-mode confirm.
        assertEquals("Symlan", ((Spinner) view(R.id.val_web_portal_ssid)).getSelectedItem());
    }

    @Test
    public void vlansListAddChecksAndApplyFromTheMenuItemThatStaysShown() {
        Toolbar toolbar = view(R.id.toolbar);
        MenuItem vlanItem = toolbar.getMenu().findItem(R.id.action_vlan);
        assertTrue(vlanItem.isVisible()); // the device reports VLAN support
        // The item is checked after each of two openings of the overflow menu, not only at start.
        for (int i = 0; i < 2; i++) {
            toolbar.showOverflowMenu();
            ShadowLooper.idleMainLooper();
            assertTrue(vlanItem.isVisible());
            toolbar.hideOverflowMenu();
        }

        // The device data holds one VLAN: tag 10 on Symlan-Guest.
        openVlans(1);
        View row = list().getChildAt(0);
        assertEquals("10", text(row, R.id.val_vlan_tag));
        assertEquals("Symlan-Guest", text(row, R.id.val_vlan_ssid));
        assertEquals("10.0.10.1", text(row, R.id.val_vlan_gw));
        click(R.id.btn_vlan_apply);
        // Applying the list unchanged gives the none_vlan_config toast.
        assertEquals(activity.getString(R.string.none_vlan_config), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_vlan_add);
        assertTrue(current() instanceof VlanAddFragment);
        // The add page's button has the same id; it checks the tag, then the gateway, then the
        // SSID.
        click(R.id.btn_vlan_add);
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_vlan_tag));
        // Eleven digits are refused as an invalid tag, and 4097 below is refused the same way.
        type(R.id.val_vlan_tag, "12345678901");
        click(R.id.btn_vlan_add);
        assertEquals(activity.getString(R.string.invalid_vlan_tag), error(R.id.val_vlan_tag));
        type(R.id.val_vlan_tag, "4097");
        click(R.id.btn_vlan_add);
        assertEquals(activity.getString(R.string.invalid_vlan_tag), error(R.id.val_vlan_tag));
        type(R.id.val_vlan_tag, "10");
        click(R.id.btn_vlan_add);
        // 10 is the tag of the VLAN already on the device.
        assertEquals(activity.getString(R.string.conflict_vlan_tag), error(R.id.val_vlan_tag));
        type(R.id.val_vlan_tag, "20");
        click(R.id.btn_vlan_add);
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_vlan_gw));
        // Three octets only, so the address fails the IP check.
        type(R.id.val_vlan_gw, "10.0.20");
        click(R.id.btn_vlan_add);
        assertEquals(activity.getString(R.string.invalid_ip), error(R.id.val_vlan_gw));
        type(R.id.val_vlan_gw, "10.0.20.1");
        click(R.id.btn_vlan_add);
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_ssid_select));
        chooseSsid(1); // Symlan-Guest, already in VLAN 10
        click(R.id.btn_vlan_add);
        // An SSID already in another VLAN is refused with a toast, not a field error.
        assertEquals(activity.getString(R.string.vlan_ssid_conflict), ShadowToast.getTextOfLatestToast());
        chooseSsid(0); // Symlan
        assertEquals("Symlan", text(R.id.val_ssid_select));
        click(R.id.btn_vlan_add);
        // A valid add returns to the VLAN list.
        assertTrue(current() instanceof VlanFragment);

        click(R.id.btn_vlan_apply);
        waitFor(() -> reply(R.string.vlan_trunk_set).equals(ShadowToast.getTextOfLatestToast()));
        activity.onBackPressed();
        // Reopening reads the list from the device, so two rows show the applied trunk was stored.
        openVlans(2);
        row = list().getChildAt(1);
        assertEquals("20", text(row, R.id.val_vlan_tag));
        assertEquals("Symlan", text(row, R.id.val_vlan_ssid));
        assertEquals("10.0.20.1", text(row, R.id.val_vlan_gw));
    }

    @Test
    public void vlanRowPopupRemovesItAndApplySendsTheEmptyList() {
        openVlans(1);
        // Clicking the row's gateway text opens its popup menu, whose remove item is triggered
        // directly.
        clickText("10.0.10.1");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.menu_remove_vlan, 0);
        ShadowLooper.idleMainLooper();
        // The row leaves the list at once, before Apply.
        assertEquals(0, list().getChildCount());
        click(R.id.btn_vlan_apply);
        waitFor(() -> reply(R.string.vlan_trunk_set).equals(ShadowToast.getTextOfLatestToast()));

        // an empty list shows nothing to wait for: the device's VLANs through the app's connection
        AtomicReference<AdmMsg.AdmElemVlanTrunk> trunk = new AtomicReference<>();
        AdmConn conn = AdmConn.getInstance(activity);
        // The listener is set on the shared AdmConn, so the GET's reply is captured in trunk.
        conn.setVlanTrunkListener(trunk::set);
        conn.admCmdGetVlanTrunk();
        waitFor(() -> trunk.get() != null);
        assertTrue(trunk.get().vlans.isEmpty());
    }

    /**
     * Opens the AC status page from the gateway row and waits for the MAC text, which shows the
     * device's status reply has been bound.
     */
    private void openAcStatus() {
        clickText("AC"); // the gateway row
        waitFor(() -> current() instanceof AcStatusFragment && text(R.id.val_ac_mac).length() > 0);
        assertEquals("02:5a:01:00:00:01", text(R.id.val_ac_mac));
        assertEquals("10.0.0.1", text(R.id.val_lan_ip));
    }

    @Test
    public void acStatusShowsTheVlansOrTheWanAddressWithAnUnsetAddressInRed() {
        // 40 VLANs make a list that rows are recycled through as it scrolls; only the second, tag
        // 20, has the unset gateway 0.0.0.0.
        AdmMsg.AdmElemVlan[] trunk = new AdmMsg.AdmElemVlan[40];
        trunk[0] = vlan(10, "10.0.10.1", 1);
        trunk[1] = vlan(20, "0.0.0.0", 0);
        for (int i = 2; i < trunk.length; i++) trunk[i] = vlan(100 + i, "10.1." + i + ".1");
        deviceVlans(trunk);
        openAcStatus();
        Switch vlan = view(R.id.switch_vlan);
        assertTrue(vlan.isEnabled() && vlan.isChecked());
        assertFalse(view(R.id.wan_ip).isShown());
        RecyclerView vlans = view(R.id.vlan_status_list);
        // The adapter holds all 40 while only the rows on screen exist as children.
        assertEquals(40, vlans.getAdapter().getItemCount());
        assertEquals("10", text(vlans.getChildAt(0), R.id.val_vlan_tag));
        TextView ip = vlans.getChildAt(0).findViewById(R.id.val_vlan_iface_ip);
        assertEquals("10.0.10.1", ip.getText().toString());
        assertNotEquals(Color.RED, ip.getCurrentTextColor());
        ip = vlans.getChildAt(1).findViewById(R.id.val_vlan_iface_ip);
        assertEquals("0.0.0.0", ip.getText().toString());
        assertEquals(Color.RED, ip.getCurrentTextColor());
        // scrolled, the rows are bound again to other VLANs, whose addresses are set
        for (int i = 0; i < 40; i++) vlans.scrollBy(0, 30);
        // After forty scrolls of 30 px, every row shown is bound to a VLAN with a set gateway, so
        // none may keep the red color.
        for (int i = 0; i < vlans.getChildCount(); i++) {
            ip = vlans.getChildAt(i).findViewById(R.id.val_vlan_iface_ip);
            assertNotEquals(Color.RED, ip.getCurrentTextColor());
        }

        deviceVlans(); // VLANs off
        // Leaving and reopening the AC page makes it read the device again.
        activity.onBackPressed();
        openAcStatus();
        vlan = view(R.id.switch_vlan);
        // With VLANs off the switch is both disabled and unchecked, the list is hidden and the WAN
        // address is shown instead.
        assertFalse(vlan.isEnabled() || vlan.isChecked());
        assertFalse(view(R.id.vlan_status_list).isShown());
        assertEquals("198.51.100.23", text(R.id.val_wan_ip));
        assertTrue(view(R.id.val_wan_ip).isShown());
    }
}
