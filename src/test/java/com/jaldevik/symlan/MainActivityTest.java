/*
 * Checks the first-run privacy dialog, whose outcome is kept in the "first" preference that
 * start(false) sets to true, and the privacy link opened from the About menu once logged in.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;

/** The first-run privacy dialog and About -> Privacy. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void firstRunAgreeStoresFlagAndShowsLogin() {
        start(false);
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.privacy_policy_notice).isShown());
        // No page is placed in the container until the dialog is answered.
        assertNull(current());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current() instanceof LoginFragment);
        // Agreeing writes first=false, so a later start skips the dialog.
        assertFalse(prefs().getBoolean("first", true));
    }

    @Test
    public void firstRunCancelShowsLoginAndAsksAgainNextTime() {
        start(false);
        AlertDialog first = dialog();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof LoginFragment);

        restart();
        // Cancelling leaves the flag set, so the restarted activity shows a new dialog rather than
        // the old one.
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aboutPrivacyOpensTheLink() {
        start(true);
        login(PASSWORD);
        passLicence();
        menu(R.id.action_about);
        clickText(activity.getString(R.string.action_privacy));

        waitFor(() -> current() instanceof WebFragment);
        // The fragment's root view is cast to WebView, and its last loaded URL shows which link
        // was opened.
        assertEquals(activity.getString(R.string.privacy_policy_link),
                shadowOf((WebView) current().getView()).getLastLoadedUrl());
    }
}
