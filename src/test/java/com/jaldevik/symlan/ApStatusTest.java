package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.ItemData;

import org.junit.Test;

/** The AP status page, opened from a row of the AP list, against the stand-in. */
public class ApStatusTest extends AppTestBase {

    /** Logged in, past the licence page, on the AP status page of the AP at this location. */
    private void openAp(String location) {
        loggedIn();
        clickText(location);
        waitFor(() -> current() instanceof ApStatusFragment);
    }

    @Test
    public void showsTheApAndRemovesOnlyTheBadOne() {
        openAp("Lobby");
        assertEquals("Lobby", text(R.id.val_ap_location));
        assertEquals(activity.getString(R.string.ap_state_normal), text(R.id.val_ap_state));
        assertEquals("10.0.0.11", text(R.id.val_wan_ip));
        assertEquals("10.0.1.11", text(R.id.val_lan_ip));
        assertEquals("Symlan", text(R.id.val_wifi_ssid_2g));
        assertEquals("02:5a:01:00:10:11", text(R.id.val_wifi_bssid_2g));
        assertEquals("2437MHz", text(R.id.val_wifi_freq_2g));
        assertEquals("Symlan-5G", text(R.id.val_wifi_ssid_5g));
        assertEquals("02:5a:01:00:50:11", text(R.id.val_wifi_bssid_5g));
        assertEquals("5180MHz", text(R.id.val_wifi_freq_5g));
        // leaving the app for a while parcels the page's AP status, Wi-Fi info included
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        state.writeToParcel(Parcel.obtain(), 0);
        controller.start().resume();
        assertFalse(activity.findViewById(R.id.btn_ap_status_remove).isEnabled());
        // the AC is a gateway here, so no AP is the AC's own
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ap_mode_switch).getVisibility());

        activity.findViewById(R.id.btn_ap_status_cancel).performClick();
        waitFor(() -> current() instanceof ItemFragment);
        clickText("Warehouse");
        waitFor(() -> current() instanceof ApStatusFragment);
        assertEquals(activity.getString(R.string.ap_state_unnormal), text(R.id.val_ap_state));
        assertEquals("", text(R.id.val_wifi_ssid_5g));
        activity.findViewById(R.id.btn_ap_status_remove).performClick();
        waitFor(() -> current() instanceof ItemFragment);

        // the list, loaded again from the device, has no Warehouse
        restart();
        login(PASSWORD);
        passLicence();
        waitFor(() -> findText("Office") != null && findText("Warehouse") == null);
    }

    @Test
    public void modeSwitchOnTheAcOwnApRebootsTheDevice() throws Exception {
        // the AC is one of the APs (Lobby, the AP the app talks to)
        restartStandIn("stubs/device-ac1.json");
        openAp("Lobby");
        TextView modeSwitch = (TextView) activity.findViewById(R.id.btn_ap_mode_switch);
        assertTrue(modeSwitch.isShown());
        assertEquals(activity.getString(R.string.switch2solo), modeSwitch.getText().toString());

        modeSwitch.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.quit_reboot), toast());

        // the device's AP mode is now solo: the switch offers multi
        restart();
        login(PASSWORD);
        passLicence();
        // the list's AP mode, asked of the device again
        waitFor(() -> ItemData.getApMode() == 1);
        clickText("Lobby");
        waitFor(() -> current() instanceof ApStatusFragment);
        assertEquals(activity.getString(R.string.switch2multi), text(R.id.btn_ap_mode_switch));
    }
}
