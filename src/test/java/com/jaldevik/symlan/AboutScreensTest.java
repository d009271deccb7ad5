/*
 * Drives the app through the About list and each page it opens. It checks that every row opens the
 * right fragment, that account password checks work and a password change lasts across a restart,
 * and that a firmware upgrade quits the app and the new version shows after the next login. It
 * also checks the diagnose texts and the licence state. Every test starts with openAbout; open and
 * changePassword are the steps the tests build on.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The About list and its pages, behind the licence page, against the stand-in (stubs/device.json). */
public class AboutScreensTest extends AppTestBase {

    /** Logged in, past the licence page, on the About list. */
    private void openAbout() {
        // Later steps assume the About list is the current page, so this returns only after
        // waitFor sees AboutListFragment.
        loggedIn();
        menu(R.id.action_about);
        waitFor(() -> current() instanceof AboutListFragment);
    }

    /**
     * Rows are found by their visible label, so a changed row string in the resources changes what
     * is clicked.
     */
    private void open(int row) {
        clickText(activity.getString(row));
    }

    /**
     * All three fields are filled before the confirm click, so each call is one complete attempt;
     * the checks report on val_old_adm_pwd or val_adm_pwd_confirm.
     */
    private void changePassword(String oldPwd, String newPwd, String confirm) {
        type(R.id.val_old_adm_pwd, oldPwd);
        type(R.id.val_new_adm_pwd, newPwd);
        type(R.id.val_adm_pwd_confirm, confirm);
        activity.findViewById(R.id.btn_account_confirm).performClick();
    }

    @Test
    public void aboutShowsFiveRowsEachOpeningItsPage() {
        openAbout();
        // The About list shows the account "admin", the fixed user name LoginFragment logs in
        // with.
        assertEquals("admin", text(R.id.val_usr_account_id));
        int[] rows = {R.string.action_account, R.string.action_version, R.string.action_diagnose,
                R.string.action_privacy, R.string.action_license};
        Class<?>[] pages = {AccountFragment.class, ImgVerFragment.class, DiagnoseFragment.class,
                WebFragment.class, LicenseFragment.class};
        // rows[i] is paired with pages[i]. Back is pressed after every page but the last, so the
        // test ends on LicenseFragment.
        for (int i = 0; i < rows.length; i++) {
            waitFor(() -> current() instanceof AboutListFragment);
            open(rows[i]);
            // The loop index is not effectively final, so the class is copied to a local that the
            // lambda can capture.
            Class<?> page = pages[i];
            waitFor(() -> page.isInstance(current()));
            if (i < rows.length - 1) activity.onBackPressed();
        }
    }

    @Test
    public void accountRefusesEmptyWrongOldAndMismatch() {
        openAbout();
        open(R.string.action_account);
        waitFor(() -> current() instanceof AccountFragment);
        assertEquals("admin", text(R.id.val_adm_name));

        // The three failures are tried in order: an empty old password, a wrong old password, then
        // a confirm that does not match.
        changePassword("", "New-2026a", "New-2026a");
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.val_old_adm_pwd));
        changePassword("Wrong-2026", "New-2026a", "New-2026a");
        assertEquals(activity.getString(R.string.error_connect_incorrect_password), error(R.id.val_old_adm_pwd));
        changePassword(PASSWORD, "New-2026a", "New-2026b");
        assertEquals(activity.getString(R.string.mismatch_pwd), error(R.id.val_adm_pwd_confirm));
    }

    @Test
    public void passwordChangeReachesTheDeviceAndTheNextLoginNeedsIt() {
        openAbout();
        open(R.string.action_account);
        waitFor(() -> current() instanceof AccountFragment);
        // The expected toast has the form "<adm_auth_set>:<set_success>", a resource and a result
        // joined by a colon.
        String done = activity.getString(R.string.adm_auth_set) + ":" + activity.getString(R.string.set_success);

        changePassword(PASSWORD, "New-2026a", "New-2026a");
        waitFor(() -> done.equals(toast()));
        // a second change is typed with the password now in force
        ShadowToast.reset();
        changePassword("New-2026a", "New-2026b", "New-2026b");
        // The first new password is now accepted as the old one, so no error is set.
        assertNull(error(R.id.val_old_adm_pwd));
        waitFor(() -> done.equals(toast()));

        // After the restart the original PASSWORD is refused with a toast and the login page
        // stays. Only New-2026b reaches the licence page.
        restart();
        login(PASSWORD);
        assertEquals(activity.getString(R.string.error_connect_incorrect_password), toast());
        assertTrue(current() instanceof LoginFragment);
        login("New-2026b");
        waitFor(() -> current() instanceof LicenseFragment);
    }

    @Test
    public void firmwareUpgradeFromTheVendorListQuitsTheApp() {
        openAbout();
        open(R.string.action_version);
        waitFor(() -> current() instanceof ImgVerFragment);
        waitFor(() -> "1.2.0".equals(text(R.id.val_cur_sw_ver)));
        Spinner versions = (Spinner) activity.findViewById(R.id.val_sw_ver_list);
        waitFor(() -> versions.getCount() == 3);
        // The version list is stored comma-joined. If the spinner keeps this order, index 1 is
        // 1.2.0, the running version, and index 2 is 1.3.0.
        assertEquals("1.1.0,1.2.0,1.3.0", Utils.readImgVers(RuntimeEnvironment.getApplication()));

        versions.setSelection(1);
        activity.findViewById(R.id.btn_update).performClick();
        // Choosing the version already running is refused before any dialog appears.
        assertEquals(activity.getString(R.string.no_change_img_ver), toast());

        versions.setSelection(2);
        activity.findViewById(R.id.btn_update).performClick();
        // Confirming the dialog shows the download progress. The activity then finishes and shows
        // set_img_ver_success.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_progress).getVisibility());
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.set_img_ver_success), toast());

        // the device now runs 1.3.0
        restart();
        login(PASSWORD);
        // A restart needs a new login and the licence page passed before the About menu can be
        // reached.
        passLicence();
        menu(R.id.action_about);
        open(R.string.action_version);
        waitFor(() -> current() instanceof ImgVerFragment && "1.3.0".equals(text(R.id.val_cur_sw_ver)));
    }

    @Test
    public void diagnoseShowsTheUserLinesAndLongPressTheLog() {
        openAbout();
        open(R.string.action_diagnose);
        waitFor(() -> current() instanceof DiagnoseFragment);
        // only the last session counts: its LAN error, not the earlier WAN one
        waitFor(() -> (activity.getString(R.string.adm_usr_err_lan_port_disconn) + "\n").equals(text(R.id.diagnose_for_user)));
        // Only the long press brings out the full log, which still holds the earlier WAN error.
        activity.findViewById(R.id.diagnose_detail).performLongClick();
        assertTrue(text(R.id.diagnose_detail).contains("ADM_ERR: wan port disconnected"));
    }

    @Test
    public void licenceFromAboutShowsTheDeviceState() {
        openAbout();
        open(R.string.action_license);
        waitFor(() -> current() instanceof LicenseFragment);
        // Here the device reports a licence state other than 1 or 2, so the page shows
        // license_check_not_passed.
        waitFor(() -> activity.getString(R.string.license_check_not_passed).equals(text(R.id.val_license_state)));
    }
}
