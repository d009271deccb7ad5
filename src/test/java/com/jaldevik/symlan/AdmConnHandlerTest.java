/*
 * Feeds JSON strings made by reply straight into AdmConn's three receive methods and checks their
 * return codes and the listeners they call. setUp replaces the shared AdmConn, marks it connected
 * and records each set reply as "ok:et". A set command is recorded, and so can be matched later by
 * seq_num, only when a session exists. giveSession provides that session through reflection.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** AdmConn's receive handlers, fed device-shaped messages directly (no network). */
@RunWith(RobolectricTestRunner.class)
public class AdmConnHandlerTest {
    private Application app;
    private AdmConn conn;
    /**
     * Each entry reads "<ok>:<element type>", so the assertions compare List.toString output such
     * as "[false:5]".
     */
    private final List<String> setReplies = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdmConn.getInstance(app).releaseAdmConn(); // a fresh instance: seq_num from 1, no recorded sets
        conn = AdmConn.getInstance(app);
        AdmConn.setConnectionState(AdmConn.CONNECTION_STATE_CONNECTED);
        conn.setSetReplyListener((ok, et, jo, err) -> setReplies.add(ok + ":" + et));
    }

    @After
    public void tearDown() {
        // Releases the shared instance so that listeners and the session given here do not reach
        // the next test.
        conn.releaseAdmConn();
    }

    /** An unconnected session: admSendMsg returns true and writes nothing. No public way sets one without a network. */
    private void giveSession() throws Exception {
        // f.set(null, ...) only works because mAdmSession is a static field.
        Field f = AdmConn.class.getDeclaredField("mAdmSession");
        f.setAccessible(true);
        f.set(null, new AdmSession(conn, app, "unused", AdmConn.SESSION_TYPE.BOTH_SESSION));
    }

    /**
     * rest must begin with a comma. reply(4, 1, ", \"elem_result_code\":2") gives {
     * "elem_msg_hdr":{"adm_ver":1,"msg_type":4,"seq_num":1}, "elem_result_code":2 }.
     */
    private static String reply(int type, int seq, String rest) {
        return "{ \"elem_msg_hdr\":{\"adm_ver\":1,\"msg_type\":" + type + ",\"seq_num\":" + seq + "}" + rest + " }";
    }

    @Test
    public void setReplyMatchedBySeqNumReachesListenerWithItsElementType() throws Exception {
        giveSession();
        conn.admCmdSetApLoc("00:11:22:33:44:55", "Hall"); // seq 1, element type 5
        // A result code of 2 reaches the listener as false, together with the type of the set sent
        // as seq 1.
        assertEquals(AdmConn.HANDLE_SESSION_MSG_TRUE, conn.onRecvAdmSessionMsg(reply(4, 1, ", \"elem_result_code\":2")));
        assertEquals("[false:5]", setReplies.toString());
    }

    @Test
    public void setNotSentWithoutSessionIsNotMatchedLater() throws Exception {
        conn.admCmdSetTimezone("Etc/GMT-8", "<+08>-8"); // no session: a toast, nothing recorded (seq 1)
        // Runs the queued no-session toast. Neither seq 1 nor seq 99 then finds a recorded set, so
        // the listener stays silent.
        ShadowLooper.idleMainLooper();
        giveSession();
        conn.onRecvAcSessionMsg(reply(4, 1, ", \"elem_result_code\":0"));
        conn.onRecvAcSessionMsg(reply(4, 99, ", \"elem_result_code\":0"));
        assertTrue(setReplies.isEmpty());
    }

    @Test
    public void onlySuccessfulRebootTypeSetOnAcSideReturnsTriggerReboot() throws Exception {
        giveSession();
        conn.admCmdSetImgVer("1.2.3", "http://vendor.example/img"); // seq 1, element type 18
        conn.admCmdSetApLoc("00:11:22:33:44:55", "Hall");            // seq 2, element type 5
        // Only the Both-session reply with code 0 to the type 18 set returns the reboot code. The
        // same reply with code 2, and the AC and Adm session replies, return
        // HANDLE_SESSION_MSG_TRUE.
        assertEquals(AdmConn.HANDLE_SESSION_MSG_SET_TRIGER_REBOOT, conn.onRecvBothSessionMsg(reply(4, 1, ", \"elem_result_code\":0")));
        assertEquals(AdmConn.HANDLE_SESSION_MSG_TRUE, conn.onRecvBothSessionMsg(reply(4, 1, ", \"elem_result_code\":2")));
        assertEquals(AdmConn.HANDLE_SESSION_MSG_TRUE, conn.onRecvAcSessionMsg(reply(4, 2, ", \"elem_result_code\":0")));
        assertEquals(AdmConn.HANDLE_SESSION_MSG_TRUE, conn.onRecvAdmSessionMsg(reply(4, 1, ", \"elem_result_code\":0")));
        // seq 1 is matched three times, so a match does not remove the recorded set.
        assertEquals("[true:18, false:18, true:5, true:18]", setReplies.toString());
    }

    @Test
    public void licenceErrorsUpdateLicenceStateAndGiveTheirMessage() {
        // Each row holds elem_err_info, the license_state passed to the error listener, and the
        // expected text. An unknown error keeps state 1 and gives null text.
        Object[][] cases = {
                {"license_not_passed", 0, app.getString(R.string.license_check_not_passed)},
                {"license_invalid", 0, app.getString(R.string.license_invalid)},
                {"license_not_enough", 2, app.getString(R.string.license_cnt_not_enough)},
                {"license_check_timeout", 1, app.getString(R.string.license_check_timeout)},
                {"license_check_internal_error", 1, app.getString(R.string.license_check_internal_error)},
                {"something_else", 1, null}};
        List<Object[]> got = new ArrayList<>();
        conn.setLicenseErrorListener((state, text) -> got.add(new Object[]{state.license_state, text, state.license_used_cnt, state.license_lack_cnt}));
        for (Object[] c : cases) {
            got.clear();
            // the licence state first (handleLicenseError needs one, protocol.md 8-2)
            conn.onRecvAcSessionMsg(reply(6, 5, ", \"elem_result_code\":0, \"license_state\":{\"license_state\":1,\"license_cnt_used\":1,\"license_cnt_lack\":0}"));
            // Code 3 carries used 3 and lack 2. Only license_not_enough takes the used count 3;
            // the other rows keep the 1 from the state message just before.
            conn.onRecvBothSessionMsg(reply(4, 6, ", \"elem_result_code\":3, \"elem_err_info\":\"" + c[0] + "\", \"license_cnt_used\":3, \"license_cnt_lack\":2"));
            assertEquals(c[0] + "", 1, got.size());
            assertEquals(c[0] + "", c[1], got.get(0)[0]);
            assertEquals(c[0] + "", c[2], got.get(0)[1]);
            assertEquals(c[0] + "", c[0].equals("license_not_enough") ? 3 : 1, got.get(0)[2]);
        }
        got.clear();
        // Code 2 on the AC session calls no error listener. The last row left the state at 1, so
        // the licence still counts as passed.
        conn.onRecvAcSessionMsg(reply(4, 6, ", \"elem_result_code\":2, \"elem_err_info\":\"license_invalid\""));
        assertTrue(got.isEmpty());
        assertTrue(conn.isLicensePassed());
    }

    @Test
    public void byeEndsInConnectionTimeout() {
        int[] timeouts = {0};
        conn.setConnectionTimeoutListener(() -> timeouts[0]++);
        // A bye message on the Adm session returns the timeout code and calls the timeout listener
        // exactly once.
        assertEquals(AdmConn.HANDLE_SESSION_MSG_CONN_TIMEOUT, conn.onRecvAdmSessionMsg(reply(7, 0, ", \"elem_bye\":0")));
        assertEquals(1, timeouts[0]);
    }

    @Test
    public void versionErrorNotifyOnlyForInvalidParm() {
        List<Integer> results = new ArrayList<>();
        conn.setConnectionResultListener((res, lic) -> results.add(res));
        conn.onRecvAcSessionMsg(reply(7, 0, ", \"elem_result_code\":1, \"elem_err_info\":{\"adm_ver\":\"other\"}"));
        conn.onRecvAcSessionMsg(reply(7, 0, ", \"elem_result_code\":0, \"elem_err_info\":{\"adm_ver\":\"invalid parm\"}"));
        // Neither a different adm_ver text nor a zero result code produces a connection result.
        assertTrue(results.isEmpty());
        assertEquals(AdmConn.HANDLE_SESSION_MSG_TRUE,
                conn.onRecvBothSessionMsg(reply(7, 0, ", \"elem_result_code\":1, \"elem_err_info\":{\"adm_ver\":\"invalid parm\"}")));
        // Code 1 with "invalid parm" on the Both session reports CONNECTION_RST_VER_ERROR once.
        assertEquals("[" + AdmConn.CONNECTION_RST_VER_ERROR + "]", results.toString());
    }
}
