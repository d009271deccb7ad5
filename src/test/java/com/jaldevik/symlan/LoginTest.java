package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The login page and the licence page after it (the stand-in's licence is not passed). */
public class LoginTest extends AppTestBase {

    /**
     * Fills the licence key field and clicks check without waiting, so a caller either asserts a
     * field error set at once or waits for the device's toast itself.
     */
    private void typeKeysAndCheck(String keys) {
        ((EditText) activity.findViewById(R.id.val_license_keys)).setText(keys);
        activity.findViewById(R.id.btn_license_check).performClick();
    }

    @Test
    public void loginEndsOnLicencePageWithMenuDisabled() {
        start(true);
        login(PASSWORD);

        assertTrue(current() instanceof LicenseFragment);
        // getDisplayMode is static and is read right after login, so this checks the mode the
        // licence page was opened in.
        assertEquals(LicenseFragment.LICENSE_FRAG_DISPLAY_BEGIN, LicenseFragment.getDisplayMode());
        waitFor(() -> findText(activity.getString(R.string.license_check_not_passed)) != null);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Both menu items are still disabled while the not-passed licence page is shown.
        assertFalse(toolbar.getMenu().findItem(R.id.action_settings).isEnabled());
        assertFalse(toolbar.getMenu().findItem(R.id.action_about).isEnabled());
    }

    @Test
    public void wrongPasswordShowsOnlyIncorrectPassword() {
        start(true);
        // Taken before the click, so the wait below counts 7 s from the login attempt, one second
        // past the 6-s timer.
        long clicked = System.nanoTime();
        login("not-" + PASSWORD);
        assertEquals(activity.getString(R.string.error_connect_incorrect_password), toast());

        // past the 6-s first-connect timer: no timeout toast follows
        waitFor(() -> System.nanoTime() - clicked > 7_000_000_000L);
        // A count of exactly one shows the refusal toast was not followed by a second toast from
        // the timer.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    public void aDeviceOfAnotherAdmVersionIsRefused() throws Exception {
        // The rewritten adm_ver is in place before the activity starts, so the very first login
        // meets a device reporting version 2.
        restartStandIn("adm_ver", 2);
        start(true);
        login(PASSWORD);
        assertEquals(activity.getString(R.string.error_adm_version), toast());
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    public void emptyPasswordIsRefused() {
        start(true);
        // login's wait returns at once here, because the page stays and its button stays enabled;
        // no toast at all shows the refusal happened on the page.
        login("");
        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.val_login_pwd)).getError());
        assertTrue(current() instanceof LoginFragment);
        assertNull(toast());
    }

    @Test
    public void wellFormedKeyIsRefusedByTheDevice() {
        start(true);
        login(PASSWORD);
        // Four groups of four joined by underscores pass the local format check, so the key goes
        // to the device, which refuses it.
        typeKeysAndCheck("ABCD_1234_EFGH_5678");

        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.license_check_not_passed)));
        assertTrue(current() instanceof LicenseFragment);
        assertTrue(current().isVisible());
    }

    @Test
    public void malformedKeyIsRefusedBeforeSending() {
        start(true);
        login(PASSWORD);
        // Only two groups: the format check rejects it on the field itself, and no toast appears.
        typeKeysAndCheck("ABCD_1234");

        assertEquals(activity.getString(R.string.license_format_error),
                ((EditText) activity.findViewById(R.id.val_license_keys)).getError());
        assertNull(toast());
    }

    @Test
    public void backTwiceOnLicencePageQuits() {
        start(true);
        login(PASSWORD);
        // The first back press only shows the quit toast and leaves the activity running; the
        // second finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_quit), toast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
