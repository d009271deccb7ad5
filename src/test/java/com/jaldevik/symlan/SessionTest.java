/*
 * Checks how the app copes when the device ends the session. After a restart or reset of the
 * device, AdmConn must pass through RECONNECTING back to CONNECTED, and a page must load again.
 * With a short idle timeout, the app must finish with the timeout toast.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;

/** The session's end: the device closing it, or ending it when idle. */
public class SessionTest extends AppTestBase {

    @Test
    public void afterTheDeviceClosesTheSessionTheAppReconnectsAndAPageLoads() throws Exception {
        loggedIn();
        // Restarting the device drops the connection the app holds.
        restartStandIn(dataFile());
        reconnectsAndAPageLoads();
    }

    @Test
    public void afterTheDeviceResetsTheSessionTheAppReconnectsAndAPageLoads() throws Exception {
        loggedIn();
        DeviceStandIn.reset();
        reconnectsAndAPageLoads();
    }

    private void reconnectsAndAPageLoads() {
        // Waiting for RECONNECTING first shows the drop was seen, so the CONNECTED after it
        // belongs to a new connection.
        waitFor(() -> AdmConn.getConnectionState() == AdmConn.CONNECTION_STATE_RECONNECTING);
        waitFor(() -> AdmConn.getConnectionState() == AdmConn.CONNECTION_STATE_CONNECTED);

        menu(R.id.action_nfc);
        waitFor(() -> view(R.id.switch_nfc).isEnabled());
        assertTrue(((Switch) view(R.id.switch_nfc)).isChecked());
    }

    @Test
    public void anIdleSessionEndsWithTheTimeoutToastAndTheAppFinishing() throws Exception {
        // A 5-s session timeout set before login lets the idle session end well within waitFor's
        // 15-s limit.
        restartStandIn("session_timeout_sec", 5);
        loggedIn();
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.connection_timeout)));
    }
}
