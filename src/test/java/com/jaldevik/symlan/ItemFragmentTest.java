package com.jaldevik.symlan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.jaldevik.symlan.dummy.ItemData;

import org.junit.Test;

/** The AP list from the stand-in (a gateway AC), opened behind the licence page. */
public class ItemFragmentTest extends AppTestBase {

    @Test
    public void listShowsApsWithLocationsAndOpensApStatus() {
        start(true);
        login(PASSWORD);
        passLicence();

        waitFor(() -> findText("Warehouse") != null);
        assertNotNull(findText("Lobby"));
        assertNotNull(findText("Office"));
        clickText("Office");
        waitFor(() -> current() instanceof ApStatusFragment);
    }

    @Test
    public void gatewayRowOpensAcStatus() {
        start(true);
        login(PASSWORD);
        passLicence();

        clickText("AC");
        waitFor(() -> current() instanceof AcStatusFragment);
    }

    @Test
    public void aLoginToAnotherDeviceDropsTheLastDevicesGatewayRow() throws Exception {
        loggedIn();
        waitFor(() -> findText("AC") != null);

        // the app left, then a device whose AC is one of its APs, in the same process
        loggedInTo("stubs/device-ac1.json");
        // the list shows the last login's rows until the device's come
        waitFor(() -> findText("Warehouse") != null && findText("AC") == null);
        for (ItemData.ApItem item : ItemData.ITEMS) assertFalse(item.isGateway);
    }
}
