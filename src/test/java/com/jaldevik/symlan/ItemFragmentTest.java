package com.jaldevik.symlan;

import static org.junit.Assert.assertNotNull;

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
}
