package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

import standin.DeviceStandIn;

/** AdmConn against the device stand-in (stubs/), started from stubs/device.json: a gateway AC, so login opens an AC session too. */
@RunWith(RobolectricTestRunner.class)
public class AdmConnStandInTest {
    private static final String PASSWORD = "Symlan-2026"; // admin's password in stubs/device.json

    private AdmConn admConn;
    /**
     * Null until the result listener first fires; await polls it for that change.
     */
    private final AtomicReference<Integer> result = new AtomicReference<>();
    /**
     * Licence state delivered with that first result; set only in the same callback that sets
     * result.
     */
    private final AtomicReference<AdmMsg.AdmElemLicenseState> license = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        DeviceStandIn.start("stubs/device.json");
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi as the active network, for WlanManager.checkWlanConnection
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Registers the capabilities under the active network's handle, so a lookup of
        // getActiveNetwork's capabilities finds TRANSPORT_WIFI as well as the Wi-Fi NetworkInfo
        // above.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        admConn = AdmConn.getInstance(app);
        admConn.setUserName("admin");
        admConn.setConnectionResultListener((res, lic) -> {
            // compareAndSet keeps the first outcome; any later callback changes neither result nor
            // license.
            if (result.compareAndSet(null, res)) license.set(lic);
        });
    }

    @After
    public void tearDown() throws Exception {
        // Guarded because setUp can throw, for example in DeviceStandIn.start, before admConn is
        // assigned.
        if (admConn != null) admConn.releaseAdmConn();
        DeviceStandIn.stop();
    }

    /** Replies arrive on the sessions' threads; the main looper runs only when idled. */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; on timeout it returns quietly, so the caller's
        // assert fails on null. Idling the main looper each round lets callbacks posted to it run.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private void login(String password) throws InterruptedException {
        admConn.setUserPwd(password);
        admConn.setupConnection(false);
        await(result);
    }

    @Test
    public void loginSucceedsBeforeTheTimerWithLicenceNotPassed() throws Exception {
        long start = System.currentTimeMillis();
        login(PASSWORD);
        assertEquals(Integer.valueOf(AdmConn.CONNECTION_RST_SUCCESS), result.get());
        // The whole login must take under 6000 ms of wall time.
        assertTrue(System.currentTimeMillis() - start < 6000);
        assertEquals(0, license.get().license_state);
    }

    @Test
    public void wrongPasswordFailsAuth() throws Exception {
        // The right password with a prefix must be refused as an authentication failure.
        login("not-" + PASSWORD);
        assertEquals(Integer.valueOf(AdmConn.CONNECTION_RST_AUTH_FAIL), result.get());
    }

    @Test
    public void setTimezoneThenGetReturnsIt() throws Exception {
        login(PASSWORD);
        AtomicReference<Boolean> setOk = new AtomicReference<>();
        // Success only when rc is true and et equals 27; any other reply stores false, so the
        // assert fails at once rather than after the wait.
        admConn.setSetReplyListener((rc, et, jo, errInfo) -> setOk.set(rc && et == 27));
        admConn.admCmdSetTimezone("Etc/GMT+5", "<-05>5"); // zonename, timezone, as NetCfgFragment passes them
        await(setOk);
        assertEquals(Boolean.TRUE, setOk.get());

        AtomicReference<AdmMsg.AdmElemTimezone> tz = new AtomicReference<>();
        // A fresh reference for the get, so the earlier set reply cannot end this wait.
        admConn.setTimezoneListener(tz::set);
        admConn.admCmdGetTimezone();
        await(tz);
        assertEquals("<-05>5", tz.get().timezone);
        assertEquals("Etc/GMT+5", tz.get().zonename);
    }
}
