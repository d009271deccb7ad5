/*
 * Runs the administration link from the app to a device. setupConnection waits for Wi-Fi, opens an
 * ADM session to mAdmSvrIp over the SSL context built in the constructor, and sends an auth
 * message. After auth it asks for AP status and AC info, and the AC info decides whether that same
 * session also serves as the AC session or a second session is opened to the reported AC address.
 * The connection counts as made only when a license-state element arrives while the state is
 * CONNECTING or RECONNECTING. Outgoing commands share one sequence counter, and set commands are
 * logged by sequence number so replies can be matched. Incoming text enters through the three
 * onRecv*SessionMsg methods, is parsed as JSON, and fans out to decode-and-notify handlers that
 * call the one listener registered for each element kind.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Administration connection - manage all of the administration
* */
@SuppressWarnings("unused")
public class AdmConn implements WlanManager.OnWlanStatusListener
{
    /**
     * Public and not final, so any class can reassign it; nothing in this class reads it.
     */
    public static String ADMTAG = "admin";

    /**
     * Return codes of the onRecv*SessionMsg methods, telling the calling session how a message was
     * handled: TRUE for handled, FALSE for an unknown message type, CONN_TIMEOUT when the peer
     * sent elem_bye, and SET_TRIGER_REBOOT for a successful set of a type accepted by
     * isSetTypeTriggerReboot.
     */
    public static final int HANDLE_SESSION_MSG_TRUE = 0;
    public static final int HANDLE_SESSION_MSG_FALSE = 1;
    public static final int HANDLE_SESSION_MSG_CONN_TIMEOUT = 2;
    public static final int HANDLE_SESSION_MSG_SET_TRIGER_REBOOT = 3;

    /**
     * Values of mConnectionState. setupConnection sets CONNECTING on a first attempt and
     * RECONNECTING on a resetup, and onConnectionConnected sets CONNECTED. The field starts at 0,
     * which equals DISCONNECTED, and only outside callers of setConnectionState can set it back to
     * that value.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_RECONNECTING = 3;

    /**
     * Result codes passed to OnConnectionResultListener. convertConnectionResultError maps each
     * failing code to a user-facing string; FALSE and INTERNAL_ERROR have no case of their own and
     * fall to the internal-error text.
     */
    public static final int CONNECTION_RST_SUCCESS = 0;
    public static final int CONNECTION_RST_FALSE = 1;
    public static final int CONNECTION_RST_TIMEOUT = 2;
    public static final int CONNECTION_RST_VER_ERROR = 3;
    public static final int CONNECTION_RST_AUTH_FAIL = 4;
    public static final int CONNECTION_RST_ADM_FAIL = 5;
    public static final int CONNECTION_RST_AC_FAIL = 6;
    public static final int CONNECTION_RST_INTERNAL_ERROR = 7;

    /**
     * Default server host name for the ADM session. createAdmSession compares mAdmSvrIp against
     * it, and an unknown-host failure falls back to the address from Utils.getServerIp only while
     * this default is still in use.
     */
    public static final String ADM_SVR_IP_DFT = "symlan.ap";

    /**
     * New sessions are created as ADM_SESSION or AC_SESSION. setIsAc(true) retypes an existing ADM
     * session to BOTH_SESSION when the device it reaches is itself the AC.
     */
    public enum SESSION_TYPE {ADM_SESSION, AC_SESSION, BOTH_SESSION}
    /**
     * Non-null only while a first-connect timeout is pending. startConnectionTimer will not start
     * a second timer while this field is set.
     */
    private static volatile Timer mConnectionTimer;
    /**
     * Holds the latest setup worker. Each setupConnection call replaces it and does not wait for
     * the previous worker.
     */
    private static volatile Thread mSetupConnectionThread;
    /**
     * Seconds before a first connect attempt reports CONNECTION_RST_TIMEOUT. It is scheduled as 6
     * * 1000 = 6000 ms.
     */
    private final int CONNECT_TIMER_SEC = 6;
    private static volatile int mConnectionState;
    /**
     * Session to mAdmSvrIp. sendMsg2Ac also uses it for AC commands when mIsAc is true.
     */
    private static volatile AdmSession mAdmSession;
    /**
     * Second session, opened to the AC address reported in the AC info. It stays null when the
     * device reached through mAdmSession is the AC.
     */
    private static volatile AdmSession mAcSession;
    /**
     * True once the AC info reported that the device behind mAdmSession is the AC. It decides
     * which session sendMsg2Ac uses.
     */
    private static volatile boolean mIsAc;
    /**
     * Raw VLAN support flag from the last VLAN-support element. getVlanSupport treats only the
     * value 1 as supported, so 0, 2 or any other value reads as false.
     */
    private static volatile int mVlanSupport;
    /**
     * Holds the AP type until a VLAN-support element reports the AC type.
     */
    private static volatile int mAcType = AdmMsg.YCM_AC_TYPE_AP;
    /**
     * Last decoded license-state element. While it is null, isLicensePassed returns false.
     * handleLicenseError edits this same object in place before passing it to the error listener.
     */
    private static volatile AdmMsg.AdmElemLicenseState mLicenseState;
    /**
     * MAC address from the last AP-status element that decoded.
     */
    private static volatile String mCurApMac;

    private Context mContext;
    /**
     * Message builder and decoder shared by every command and handler. The private constructor
     * creates it and releaseAdmConn sets it to null.
     */
    private static volatile AdmMsg mAdmMsg;
    private String mUserName;
    /**
     * Static, unlike mUserName, so the password set before releaseAdmConn is still present in the
     * next instance that getInstance builds.
     */
    private static String mUserPwd;
    private IWlanManager mWlanManager;
    /**
     * Starts as ADM_SVR_IP_DFT. createAdmSession replaces it with the fallback address, and every
     * later setup, including resetups, connects to the replaced value.
     */
    private String mAdmSvrIp = ADM_SVR_IP_DFT;
    /**
     * Last result of decodeElemAcInfo. getAcIp reads its address field.
     */
    private AdmMsg.AdmElemAcInfo mAcInfo = null;
    /**
     * Flag kept for callers through its getter and setter; nothing else in this class reads it.
     */
    private boolean mApLocUpdated = false;

    public void setApLocUpdated(boolean apLocUpdated) {
        mApLocUpdated = apLocUpdated;
    }

    public boolean getApLocUpdated() {
        return mApLocUpdated;
    }

    public static void setConnectionState(int connectionState) {
        mConnectionState = connectionState;
    }

    public static int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Held by sendMsg2Ap, sendMsg2Ac and releaseSessions. A send and a release therefore never run
     * at the same time, so a session is not released partway through a send.
     */
    private final Object connectionSyncLock = new Object();
    /**
     * Built once in the constructor by SymSsl.initKeyStore and passed to every createSession call,
     * on both ADM and AC sessions.
     */
    private SSLContext mSslContext = null;
    /**
     * Process-wide instance. setupConnection and doResetupConnection return without doing anything
     * once releaseAdmConn has cleared it.
     */
    private static volatile AdmConn instanceAdmConn;

    /**
     * Leaves mContext, mWlanManager and mSslContext null and does not touch the shared mAdmSsg
     * codec. Methods that read those fields, such as isWifiEnabled and
     * convertConnectionResultError, then take their null branches.
     */
    protected AdmConn() {
        super();
    }

    /**
     * Registers this instance with the new WlanManager as its status listener. It also replaces
     * the static message codec, so every instance shares the one built last.
     */
    private AdmConn(Context context) {
        mContext = context;
        mWlanManager = new WlanManager(mContext, AdmConn.this);
        mAdmMsg = new AdmMsg();
        mSslContext = SymSsl.initKeyStore(mContext);
    }

    /**
     * Creates the instance on the first call, and again after releaseAdmConn has cleared it. While
     * an instance exists, the context passed in is ignored and the first context is kept.
     */
    public static AdmConn getInstance(Context context) {
        if(instanceAdmConn == null) {
            instanceAdmConn = new AdmConn(context);
        }
        return instanceAdmConn;
    }

    public static String getCurApMac() {
        return mCurApMac;
    }

    public void setCurApMac(String curApMac) {
        mCurApMac = curApMac;
    }

    /**
     * Returns what WlanManager.checkWlanConnection reports. It returns false when no manager was
     * created, as with the protected constructor.
     */
    public boolean isWifiEnabled() {
        boolean enabled = false;
        if(mWlanManager != null) {
            enabled = mWlanManager.checkWlanConnection();
            Utils.logwtf("wifi enabled: " + enabled);
        }

        return enabled;
    }

    /**
     * Only license_state 1 counts as passed. handleLicenseError writes 0 or 2 into the stored
     * state for its failure cases, and both read as false here.
     */
    public boolean isLicensePassed() {
        if(mLicenseState == null) return false;

        if(mLicenseState.license_state == 1) return true;
        else return false;
    }

    /**
     * Runs on a daemon Timer thread, so a pending timeout does not keep the process alive. When it
     * fires, the TIMEOUT result goes through notifyConnectionResult, which cancels and clears this
     * timer before the task clears the field again. onConnectionConnected and any failure result
     * cancel it earlier.
     */
    private void startConnectionTimer(int delaySec) {
        // A second first-connect while a timer is pending keeps the original deadline rather than
        // restarting it.
        if(mConnectionTimer != null) return;
        mConnectionTimer = new Timer(true);

        mConnectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Utils.logwtf("mConnectionTimer.schedule date = " + (new Date()).getTime());
                notifyConnectionResult(CONNECTION_RST_TIMEOUT, null);
                mConnectionTimer = null;
            }
        }, delaySec * 1000);
    }

    /**
     * Does nothing when no timer is pending. cancel discards the scheduled task, so its TIMEOUT
     * result is never sent.
     */
    private void stopConnectionTimer() {
        if(mConnectionTimer != null) {
            mConnectionTimer.cancel();
            Utils.logwtf("stopConnectionTimer date = " + (new Date()).getTime());
            mConnectionTimer = null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setUserPwd(String pwd) {
        mUserPwd = pwd;
    }

    public String getUserPwd() {
        return mUserPwd;
    }

    /**
     * Each release sets the field to null. Later sends on that role then take the session-failure
     * warning branch instead of reaching a released session.
     */
    private void releaseAdmSession() {
        if (mAdmSession != null) {
            mAdmSession.releaseSession();
            mAdmSession = null;
        }
    }

    private void releaseAcSession() {
        if(mAcSession != null){
            mAcSession.releaseSession();
            mAcSession = null;
        }
    }

    /**
     * Takes connectionSyncLock so no send is in progress on either session while they are
     * released. The resetup worker calls it before creating a new ADM session, and releaseAdmConn
     * calls it during teardown.
     */
    public void releaseSessions() {
        Utils.logwtf("releaseSessions");
        synchronized (connectionSyncLock) {
            Utils.logwtf("releaseSessions after setupConnSyncLock");
            releaseAdmSession();
            releaseAcSession();
        }
    }

    /**
     * Tears down both sessions and drops the shared codec and the singleton, so the next
     * getInstance builds a fresh instance. Static fields such as mConnectionState, mIsAc,
     * mLicenseState and mCurApMac keep their values across that rebuild.
     */
    public void releaseAdmConn() {
        Utils.logd("releaseAdmConn");
        releaseSessions();
        if(mAdmMsg != null)
            mAdmMsg = null;

        instanceAdmConn = null;
    }

    /**
     * Posts to the main looper so the session and setup threads can call it. Android shows a Toast
     * only from a thread that has a Looper.
     */
    public void admWarn(final String toastMsg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * When the reached device is the AC, the existing ADM session is retyped to BOTH_SESSION and
     * the AC step runs at once on it, with no second auth. When it is not the AC, only the flag
     * changes, and handleAcInfo then opens a separate AC session.
     */
    public void setIsAc(boolean isAc) {
        mIsAc = isAc;
        Utils.logd("mIsAc: " + mIsAc);

        if(isAc) {
            if(mAdmSession != null) {
                mAdmSession.setSessionType(SESSION_TYPE.BOTH_SESSION);
            }
            onAcSessionConnected();
        }
    }
    public boolean getIsAc() {
        return mIsAc;
    }

    public boolean getVlanSupport() {
        if(mVlanSupport == 1)
            return true;
        else
            return false;
    }

    public int getAcType() {
        return mAcType;
    }

    /**
     * Creates and connects the AC session on a new thread, so the calling message handler returns
     * without waiting for the connect. It always returns true; failures surface later as
     * CONNECTION_RST_AC_FAIL from createAdmSession.
     */
    private boolean setupAcSession(final String acIp) {
        Utils.logwtf("setupAcSession : acIp = " + acIp);

        new Thread() {
            @Override
            public void run() {
                mAcSession = new AdmSession(instanceAdmConn, mContext, acIp, SESSION_TYPE.AC_SESSION);
                Utils.logwtf("setupConnection mAcSession = " + mAdmSession);
                createAdmSession(false, mAcSession, mUserName, mUserPwd);
            }
        }.start();

        return true;
    }

    /**
     * Always uses mAdmSession. It returns false and shows the session-failure toast when there is
     * no session or no message; otherwise it returns what admSendMsg reports.
     */
    public boolean sendMsg2Ap(String msg) {
        boolean ret = false;
        synchronized (connectionSyncLock) {
            if (mAdmSession != null && msg != null) {
                ret = mAdmSession.admSendMsg(msg);
            } else {
                admWarn(mContext.getString(R.string.session_failure));
            }
        }

        return ret;
    }

    /**
     * Chooses the session by mIsAc: the ADM session when the reached device is the AC, otherwise
     * mAcSession. A null message or a missing chosen session gives the toast and false. For
     * example, an AC command sent after the AC info said not-AC, but before the setupAcSession
     * thread has assigned mAcSession, lands in the else branch.
     */
    public boolean sendMsg2Ac(String msg) {
        synchronized (connectionSyncLock) {
            if(getIsAc() && (mAdmSession != null) && (msg != null)) {
                return mAdmSession.admSendMsg(msg);
            } else if(!getIsAc() && (mAcSession != null) && (msg != null)) {
                return mAcSession.admSendMsg(msg);
            } else {
                admWarn(mContext.getString(R.string.session_failure));
                return false;
            }
        }
    }

    /**
     * One counter for every outgoing message on both sessions. It is pre-incremented, so the first
     * message carries 1. Set commands record the number just used so notifySetReply can match the
     * seq_num of the reply.
     */
    private int admMsgSeqNum = 0;

    /**
     * Sends the stored user name and password as the first message on a new session, through
     * sendMsg2Ap when isAdm is true and through sendMsg2Ac otherwise. On the AC path this relies
     * on mIsAc being false, so that sendMsg2Ac picks mAcSession.
     */
    private void admCmdAuthCheck(boolean isAdm) {
        String msg = mAdmMsg.createMsgAuth(++admMsgSeqNum, mUserName, mUserPwd);

        if(isAdm) sendMsg2Ap(msg);
        else sendMsg2Ac(msg);
    }

    /**
     * Sent on the ADM session right after auth succeeds. Its reply drives handleAcInfo, which
     * decides how the AC session is set up.
     */
    private void admCmdGetAcInfo()  {
        Utils.logwtf("admCmdGetAcInfo");

        sendMsg2Ap(mAdmMsg.createMsgGetAcInfo(++admMsgSeqNum));
    }

    /**
     * The get commands only send. Their replies are not recorded in mSetReplyList, and they come
     * back as GET_REPLY messages, where every decoder runs over the whole reply.
     */
    public void admCmdGetApOverview() {
        sendMsg2Ac(mAdmMsg.createMsgGetApOverview(++admMsgSeqNum));
    }

    public void admCmdGetMssidOverview() {
        Utils.logd("admCmdGetMssidOverview......");
        sendMsg2Ac(mAdmMsg.createMsgGetMssidOverview(++admMsgSeqNum));
    }

    public void admCmdGetNetCfg()
    {
        sendMsg2Ac(mAdmMsg.createMsgGetNetCfg(++admMsgSeqNum));
    }

    /**
     * AP-status, diagnose, image-version, Wi-Fi channel and tx-power queries go to the ADM session
     * through sendMsg2Ap; the other get commands use sendMsg2Ac.
     */
    public void admCmdGetApStatus() {
        sendMsg2Ap(mAdmMsg.createMsgGetApStatus(++admMsgSeqNum));
    }

    public void admCmdGetDiagnose() {
        sendMsg2Ap(mAdmMsg.createMsgGetDiagnose(++admMsgSeqNum));
    }

    public void admCmdGetNfcParm() {
        sendMsg2Ac(mAdmMsg.createMsgGetNfcParm(++admMsgSeqNum));
    }

    public void admCmdGet80211kvParm() {
        sendMsg2Ac(mAdmMsg.createMsgGet80211kvParm(++admMsgSeqNum));
    }

    public void admCmdGetSymPbx() {
        sendMsg2Ac(mAdmMsg.createMsgGetSymPbx(++admMsgSeqNum));
    }

    public void admCmdGetApMode() {
        sendMsg2Ac(mAdmMsg.createMsgGetApMode(++admMsgSeqNum));
    }

    public void admCmdGetImgVer() {
        sendMsg2Ap(mAdmMsg.createMsgGetImgVer(++admMsgSeqNum));
    }

    public void admCmdGetAntifishCfg() {
        sendMsg2Ac(mAdmMsg.createMsgGetAntifishCfg(++admMsgSeqNum));
    }

    public void admCmdGetAntifishRec() {
        sendMsg2Ac(mAdmMsg.createMsgGetAntifishRec(++admMsgSeqNum));
    }

    public void admCmdGetTimezone() {
        sendMsg2Ac(mAdmMsg.createMsgGetTimezone(++admMsgSeqNum));
    }

    /**
     * A license-state reply that arrives while the state is CONNECTING or RECONNECTING completes
     * the connection in handleLicenseState.
     */
    public void admCmdGetLicenseState() {
        sendMsg2Ac(mAdmMsg.createMsgGetLicenseState(++admMsgSeqNum));
    }

    public void admCmdGetPortalCfg() {
        sendMsg2Ac(mAdmMsg.createMsgGetPortalCfg(++admMsgSeqNum));
    }

    public void admCmdGetPortalSsidGwIf() {
        sendMsg2Ac(mAdmMsg.createMsgGetPortalSsidGwIf(++admMsgSeqNum));
    }

    public void admCmdGetPortalMssid() {
        sendMsg2Ac(mAdmMsg.createMsgGetPortalMssid(++admMsgSeqNum));
    }

    public void admCmdGetApWifiChan(String macAddr) {
        sendMsg2Ap(mAdmMsg.createMsgGetApWifiChan(++admMsgSeqNum, macAddr));
    }

    public void admCmdGetApWifiTxpwr(String macAddr) {
        sendMsg2Ap(mAdmMsg.createMsgGetApWifiTxpwr(++admMsgSeqNum, macAddr));
    }

    public void admCmdGetVlanSupport() {
        sendMsg2Ac(mAdmMsg.createMsgGetVlanSupport(++admMsgSeqNum));
    }

    /**
     * Sent by onAcSessionConnected. One reply carries both the license state that completes the
     * connection and the VLAN support that handleVlanSupport stores.
     */
    public void admCmdGetLicenseStateAndVlanSupport() {
        sendMsg2Ac(mAdmMsg.createMsgGetLicenseStateAndVlanSupport(++admMsgSeqNum));
    }

    public void admCmdGetVlanTrunk() {
        sendMsg2Ac(mAdmMsg.createMsgGetVlanTrunk(++admMsgSeqNum));
    }

    public void admCmdGetAcStatus() {
        sendMsg2Ac(mAdmMsg.createMsgGetAcStatus(++admMsgSeqNum));
    }

    public void admCmdGetAllSsid() {
        sendMsg2Ac(mAdmMsg.createMsgGetAllSsid(++admMsgSeqNum));
    }

    /**
     * Record of an outstanding set command: the sequence number it was sent with, the element type
     * reported to the listener on reply, and the boolean given at send time.
     */
    public class AdmSetReply {
        public int seqNum;
        public int elemType;
        public boolean boolParm;
    }

    /**
     * notifySetReply matches a reply against this list by linear scan, and the first entry with
     * the reply's sequence number wins.
     */
    private ArrayList<AdmSetReply> mSetReplyList = new ArrayList<>();

    private void setReplyListAdd(int seqNum, int elemType, boolean boolParm) {
        AdmSetReply reply = new AdmSetReply();
        reply.seqNum = seqNum;
        reply.elemType = elemType;
        reply.boolParm = boolParm;

        mSetReplyList.add(reply);
    }

    /**
     * Every set command follows one pattern. It builds the message with the next sequence number
     * and sends it, and only when the send reports success does it record that number with its
     * element type. A failed send leaves no entry, so a reply with that number resolves to element
     * type 0.
     */
    public void admCmdSetNetCfg(
            String staDhcpIp, String staDhcpNetmask, int staDhcpLimit, int dhcpLeaseTime,
            String ssid2g, String ssid5g, int encryp, String pskPwd,
            String radiusSvrIp)
    {
        if(sendMsg2Ac(mAdmMsg.createMsgSetNetCfg(++admMsgSeqNum, staDhcpIp, staDhcpNetmask,
                staDhcpLimit, dhcpLeaseTime, ssid2g, ssid5g, encryp, pskPwd,
                radiusSvrIp))) {
            // admMsgSeqNum still holds the number this message was built with, because nothing
            // else in this call increments it after the argument list.
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_NET_CFG, false);
        }
    }

    public void admCmdSetNfcParm(boolean bNfcEnable, int nfcLevel) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetNfcParm(++admMsgSeqNum,
                bNfcEnable ? 1 : 0,
                nfcLevel))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_NFC_PARM, bNfcEnable);
        }
    }

    public void admCmdSet80211kvParm(boolean en80211kv) {
        if(sendMsg2Ac(mAdmMsg.createMsgSet80211kvParm(++admMsgSeqNum, en80211kv ? 1 : 0))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_80211KV, en80211kv);
        }
    }

    public void admCmdSetAntifishCfg(boolean bAntifishEn, int hour, int min,
                                     int sec, int interval) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetAntifishCfg(++admMsgSeqNum,
                bAntifishEn ? 1 : 0,
                hour, min, sec, interval))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_ANTIFISH_CFG, bAntifishEn);
        }
    }

    public void admCmdSetSymPermit(boolean bPermit) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetSymPermit(++admMsgSeqNum,
                bPermit ? 1 : 0))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_SYM_PERM_SET, bPermit);
        }
    }

    /**
     * Sent on the ADM session through sendMsg2Ap, like the AP-location and AP-set commands; the
     * other set commands go through sendMsg2Ac.
     */
    public void admCmdSetImgVer(String swVer, String imgUrl) {
        if(sendMsg2Ap(mAdmMsg.createMsgSetImgVer(++admMsgSeqNum, swVer, imgUrl))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_IMG_VER, false);
        }
    }

    public void admCmdSetNfcPurge() {
        if(sendMsg2Ac(mAdmMsg.createMsgSetNfcPurge(++admMsgSeqNum))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_NFC_PURGE, false);
        }
    }

    public void admCmdSetApLoc(String apMac, String apLoc) {
        if(sendMsg2Ap(mAdmMsg.createMsgSetApLoc(++admMsgSeqNum, apMac, apLoc))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_AP_LOC, false);
        }
    }

    public void admCmdSetAuth(String usrName, String usrPwd) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetAuth(++admMsgSeqNum, usrName, usrPwd))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_AUTH, false);
        }
    }

    public void admCmdRemoveStaleAp(String acIp, String apMac) {
        if(sendMsg2Ac(mAdmMsg.createMsgRmStaleAp(++admMsgSeqNum, acIp, apMac))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_AP_RM, false);
        }
    }

    public void admCmdSsidOper(int ssidOper, AdmMsg.AdmElemSsidInfo ssidInfo) {
        if(sendMsg2Ac(mAdmMsg.createMsgSsidOper(++admMsgSeqNum, ssidOper, ssidInfo))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_SSID_OPER, false);
        }
    }

    public void admCmdSsidTc(String ssid, int bwLimit) {
        if(sendMsg2Ac(mAdmMsg.createMsgSsidTc(++admMsgSeqNum, ssid, bwLimit))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_SSID_TC, false);
        }
    }

    public void admCmdSetTimezone(String zonename, String timezone) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetTimezone(++admMsgSeqNum, zonename, timezone))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_TIMEZONE, false);
        }
    }

    /**
     * The log line calls toString on licenseList, so a null list throws here before anything is
     * built or sent.
     */
    public void admCmdLicenseCheck(ArrayList<String> licenseList, String licenseSvrIp,
                                   double longitude, double latitude, double altitude) {
        Utils.logwtf("admCmdLicenseCheck licenseList: " + licenseList.toString() +
                " licenseSvrIp: " + licenseSvrIp + " longitude: " + longitude + " lantitude: " +
                latitude + " altitude: " + altitude);
        if(sendMsg2Ac(mAdmMsg.createMsgLicenseCheck(++admMsgSeqNum, licenseList, licenseSvrIp,
                longitude, latitude, altitude))) {
            setReplyListAdd(admMsgSeqNum, 34, false);
        }
    }

    public void admCmdSetPortalCfg(int enabled, int portalMode, int portalSmsType, String picText, int picTextSize,
                                   String picTextColor, String greeting, int greetingSize, String greetingColor,
                                   String slogan, int sloganSize, String sloganColor, String adUrl,
                                   String gwIf, AdmMsg.AdmElemAliSms aliSms) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetPortalCfg(++admMsgSeqNum, enabled, portalMode, portalSmsType, picText, picTextSize,
                picTextColor, greeting, greetingSize, greetingColor, slogan, sloganSize, sloganColor, adUrl, gwIf,
                aliSms))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_PORTAL_CFG, false);
        }
    }

    public void admCmdSetApMode(int apMode) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetApMode(++admMsgSeqNum, apMode))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_AP_MODE, false);
        }
    }

    /**
     * Recorded under the channel element type, which is one of the types accepted by
     * isSetTypeTriggerReboot.
     */
    public void admCmdApSet(String apMac, boolean only2g, int chan2g, int txpwr2g, int chan5g, int txpwr5g) {
        if(sendMsg2Ap(mAdmMsg.createMsgApSet(++admMsgSeqNum, apMac, only2g, chan2g, txpwr2g, chan5g, txpwr5g))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_WIFI_DEV_CHAN, false);
        }
    }

    public void admCmdSetVlanTrunk(AdmMsg.AdmElemVlanTrunk elemVlanTrunk) {
        if(sendMsg2Ac(mAdmMsg.createMsgSetVlanTrunk(++admMsgSeqNum, elemVlanTrunk))) {
            setReplyListAdd(admMsgSeqNum, AdmMsg.YCM_ADM_ELEM_VLAN_TRUNK, false);
        }
    }

    /**
     * Acts only on a non-success result code. When elem_err_info is an object whose adm_ver is
     * exactly the text "invalid parm", listeners get CONNECTION_RST_VER_ERROR. If elem_err_info is
     * a plain string, getJSONObject throws, and the exception is only printed.
     */
    private void checkAdmVerErrorNotify(int resultCode, final JSONObject jresult) {
        try {
            if(resultCode != AdmMsg.YCM_ADM_RC_SUCCESS) {
                if (jresult.has("elem_err_info")) {
                    Utils.logwtf("checkAdmVerErrorNotify");
                    JSONObject errInfo = jresult.getJSONObject("elem_err_info");
                    if (errInfo.has("adm_ver")) {
                        String admVer = errInfo.getString("adm_ver");
                        if (admVer.equals("invalid parm")) {
                            notifyConnectionResult(CONNECTION_RST_VER_ERROR, null);
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAcIp() {
        if(mAcInfo != null) {
            return mAcInfo.ac_ip;
        } else {
            return null;
        }
    }

    /**
     * mAcInfo takes whatever the decoder returns, null included. A non-null result with cur_is_ac
     * false opens a new AC session every time such a reply arrives.
     */
    private void handleAcInfo(final JSONObject jresult) {
        mAcInfo = mAdmMsg.decodeElemAcInfo(jresult);

        if(mAcInfo != null) {
            Utils.logwtf("mAcIp: " + mAcInfo.ac_ip + " mAdmSvrIp: " + mAdmSvrIp + " cur_is_ac: " + mAcInfo.cur_is_ac);
            if (mAcInfo.cur_is_ac) {
                setIsAc(true);
            } else {
                setIsAc(false);
                setupAcSession(mAcInfo.ac_ip);
            }
        }
    }

    /**
     * Each handle* method below runs one decoder over the whole reply and notifies only on a
     * usable result. One reply can therefore fire several listeners, and an element missing from a
     * reply fires none. Here -1 is skipped and any other mode, including 0, is forwarded.
     */
    private void handleApMode(final JSONObject jresult) {
        int apMode = mAdmMsg.decodeElemApMode(jresult);
        if(apMode != -1) {
            Utils.logd("ap mode: " + apMode);
            notifyApMode(apMode);
        }
    }

    private void handleNetCfg(final JSONObject jresult) {
        AdmMsg.AdmElemNetCfg elemNetCfg = mAdmMsg.decodeElemNetCfg(jresult);

        if(elemNetCfg != null) {
            Utils.logwtf("net cfg: " + elemNetCfg.toString());
            notifyNetCfg(elemNetCfg);
        }
    }

    private void handleDiagnose(final JSONObject jresult) {
        String diagnose = mAdmMsg.decodeElemDiagnose(jresult);

        if(diagnose != null) {
            Utils.logd("diagnose: " + diagnose);
            notifyDiagnose(diagnose);
        }
    }

    /**
     * Records the AP MAC for getCurApMac before the listener runs, so the listener already sees
     * the new value.
     */
    private void handleApStatus(final JSONObject jresult) {
        AdmMsg.AdmElemApStatus elemApStatus = mAdmMsg.decodeElemApStatus(jresult);

        if(elemApStatus != null) {
            setCurApMac(elemApStatus.ap_mac);
            notifyApStatus(elemApStatus);
        }
    }

    private void handleApOverview(final JSONObject jresult) {
        ArrayList<AdmMsg.AdmElemApStatus> apList = mAdmMsg.decodeElemApOverview(jresult);

        if(apList != null) {
            notifyApOverview(apList);
        }
    }

    private void handleMssidOverview(final JSONObject jresult) {
        ArrayList<AdmMsg.AdmElemSsidInfo> elemSsidInfoList = mAdmMsg.decodeElemMssidOverview(jresult);

        if(elemSsidInfoList != null) {
            notifyMssidOverview(elemSsidInfoList);
        }
    }

    private void handleDmz(final JSONObject jresult) {
        AdmMsg.AdmElemDmz elemDmz = mAdmMsg.decodeElemDmz(jresult);

        if(elemDmz != null) {
            notifyDmz(elemDmz);
        }
    }

    private void handleNfcParm(final JSONObject jresult) {
        AdmMsg.AdmElemNfcParm elemNfcParm = mAdmMsg.decodeElemNfcParm(jresult);

        if(elemNfcParm != null) {
            Utils.logd("handleNfcParm:" + jresult.toString());
            notifyNfcParm(elemNfcParm);
        }
    }

    private void handle80211kvParm(final JSONObject jresult) {
        AdmMsg.AdmElem80211kvParm elem80211kvParm = mAdmMsg.decodeElem80211kvParm(jresult);

        if(elem80211kvParm != null) {
            Utils.logd("handle80211kvParm:" + jresult.toString());
            notify80211kvParm(elem80211kvParm);
        }
    }

    private void handleSymPbx(final JSONObject jresult) {
        AdmMsg.AdmElemSymPbx elemSymPbx = mAdmMsg.decodeElemSymPbx(jresult);

        if(elemSymPbx != null) {
            Utils.logd("handleSymPbx:" + jresult.toString());
            notifySymPbx(elemSymPbx);
        }
    }

    private void handleImgVer(final JSONObject jresult) {
        AdmMsg.AdmElemImgVer elemImgVer = mAdmMsg.decodeElemImgVer(jresult);

        if(elemImgVer != null) {
            Utils.logd("handleImgVer:" + jresult.toString());
            notifyImgVer(elemImgVer);
        }
    }

    private void handleAntifishCfg(final JSONObject jresult) {
        AdmMsg.AdmElemAntifishCfg elemCfg = mAdmMsg.decodeElemAntifishCfg(jresult);

        if(elemCfg != null) {
            Utils.logd("handleAntifishCfg:" + jresult.toString());
            notifyAntifishCfg(elemCfg);
        }
    }

    private void handleAntifishRec(final JSONObject jresult) {
        ArrayList<AdmMsg.AdmElemAntifishRec> elemRecList = mAdmMsg.decodeElemAntifishRec(jresult);

        if(elemRecList != null) {
            Utils.logd("handleAntifishRec:" + jresult.toString());
            notifyAntifishRec(elemRecList);
        }
    }

    private void handleTimezone(final JSONObject jresult) {
        AdmMsg.AdmElemTimezone elemTimezone = mAdmMsg.decodeElemTimezone(jresult);

        if(elemTimezone != null) {
            Utils.logd("handleTimezone:" + jresult.toString());
            notifyTimezone(elemTimezone);
        }
    }

    /**
     * Stores the element, completes the connection if a connect or reconnect is in progress, and
     * only then notifies the license listener. Once the state is CONNECTED, later license replies
     * only update and notify. It runs for GET replies and also for SET replies on AC and both-type
     * sessions.
     */
    private void handleLicenseState(final JSONObject jresult) {
        AdmMsg.AdmElemLicenseState elemLicenseState = mAdmMsg.decodeElemLicenseState(jresult);

        if(elemLicenseState != null) {
            mLicenseState = elemLicenseState;
            if(getConnectionState() == CONNECTION_STATE_CONNECTING ||
                    getConnectionState() == CONNECTION_STATE_RECONNECTING)
                onConnectionConnected(elemLicenseState);
            notifyLicenseState(elemLicenseState);
        }
    }

    private void handlePortalCfg(final JSONObject jresult) {
        AdmMsg.AdmElemPortalCfg elemPortalCfg = mAdmMsg.decodeElemPortalCfg(jresult);

        if(elemPortalCfg != null) {
            Utils.logd("handlePortalCfg:" + jresult.toString());
            notifyPortalCfg(elemPortalCfg);
        }
    }

    private void handlePortalSsidGwIf(final JSONObject jresult) {
        ArrayList<AdmMsg.AdmElemPortalSsidGwIf> elemPortalGwIfs = mAdmMsg.decodeElemPortalSsidGwIf(jresult);

        if(elemPortalGwIfs != null) {
            Utils.logd("handlePortalSsidGwIf:" + jresult.toString());
            notifyPortalSsidGwIf(elemPortalGwIfs);
        }
    }

    private void handlePortalMssid(final JSONObject jresult) {
        AdmMsg.AdmElemPortalMssid elemPortalMssid = mAdmMsg.decodeElemPortalMssid(jresult);

        if(elemPortalMssid != null) {
            Utils.logd("handlePortalMssid:" + jresult.toString());
            notifyPortalMssid(elemPortalMssid);
        }
    }

    private void handleApWifiChan(final JSONObject jresult) {
        AdmMsg.AdmElemApWifiChan admElemApWifiChan = mAdmMsg.decodeElemApWifiChan(jresult);

        if(admElemApWifiChan != null) {
            Utils.logd("handleApWifiChan:" + jresult.toString());
            notifyApWifiChan(admElemApWifiChan);
        }
    }

    private void handleApWifiTxpwr(final JSONObject jresult) {
        AdmMsg.AdmElemApWifiTxpwr admElemApWifiTxpwr = mAdmMsg.decodeElemApWifiTxpwr(jresult);

        if(admElemApWifiTxpwr != null) {
            Utils.logd("handleApWifiTxpwr:" + jresult.toString());
            notifyApWifiTxpwr(admElemApWifiTxpwr);
        }
    }

    /**
     * Updates the VLAN flag and AC type before notifying, so getVlanSupport and getAcType already
     * return the new values inside the listener.
     */
    private void handleVlanSupport(final JSONObject jresult) {
        AdmMsg.AdmElemVlanSupport admElemVlanSupport = mAdmMsg.decodeElemVlanSupport(jresult);

        if(admElemVlanSupport != null) {
            mVlanSupport = admElemVlanSupport.vlanSupport;
            mAcType = admElemVlanSupport.acType;
            Utils.logwtf("handleVlanSupport: vlan support=" + mVlanSupport + " ac type=" + mAcType);
            notifyVlanSupport(admElemVlanSupport);
        }
    }

    private void handleVlanTrunk(final JSONObject jresult) {
        AdmMsg.AdmElemVlanTrunk admElemVlanTrunk = mAdmMsg.decodeElemVlanTrunk(jresult);

        if(admElemVlanTrunk != null) {
            Utils.logd("handleVlanTrunk:" + jresult.toString());
            notifyVlanTrunk(admElemVlanTrunk);
        }
    }

    private void handleAcStatus(final JSONObject jresult) {
        AdmMsg.AdmElemAcStatus admElemAcStatus = mAdmMsg.decodeElemAcStatus(jresult);

        if(admElemAcStatus != null) {
            Utils.logd("handleAcStatus:" + jresult.toString());
            notifyAcStatus(admElemAcStatus);
        }
    }

    private void handleAllSsid(final JSONObject jresult) {
        ArrayList<AdmMsg.AdmElemVlanSsid> elemVlanSsids= mAdmMsg.decodeElemAllSsid(jresult);

        if(elemVlanSsids != null) {
            Utils.logd("handleAllSsid:" + jresult.toString());
            notifyAllSsid(elemVlanSsids);
        }
    }

    /**
     * handleLicenseState runs first, so a connection in progress is reported before any other
     * element of the same reply is delivered. That includes handleVlanSupport, which therefore
     * updates mVlanSupport and mAcType only after the success result. handleLicenseError runs next
     * and may adjust the state just stored.
     */
    private void handleGetMsgAc(final JSONObject jresult, int resultCode) {
        handleLicenseState(jresult);
        handleLicenseError(jresult, resultCode);
        handleApStatus(jresult);
        handleApOverview(jresult);
        handleNetCfg(jresult);
        handleDiagnose(jresult);
        handleDmz(jresult);
        handleNfcParm(jresult);
        handleImgVer(jresult);
        handleSymPbx(jresult);
        handleMssidOverview(jresult);
        handle80211kvParm(jresult);
        handleAntifishCfg(jresult);
        handleAntifishRec(jresult);
        handleTimezone(jresult);
        handlePortalCfg(jresult);
        handlePortalSsidGwIf(jresult);
        handlePortalMssid(jresult);
        handleApMode(jresult);
        handleApWifiChan(jresult);
        handleApWifiTxpwr(jresult);
        handleVlanSupport(jresult);
        handleVlanTrunk(jresult);
        handleAcStatus(jresult);
        handleAllSsid(jresult);
    }

    /**
     * Reads msg_type and seq_num from elem_msg_hdr; a missing elem_result_code leaves resultCode
     * at -1. Unlike the other two entry points, the result starts as TRUE, so a message whose
     * parsing throws still returns TRUE.
     */
    public int onRecvAcSessionMsg(final String retMsg) {
        int msgHandleResult = HANDLE_SESSION_MSG_TRUE;

        try {
            JSONObject jresponse = new JSONObject(retMsg);
            JSONObject jmsghdr = jresponse.getJSONObject("elem_msg_hdr");
            int msgType = jmsghdr.getInt("msg_type");
            int seqNum = jmsghdr.getInt("seq_num");
            int resultCode = -1;

            if(jresponse.has("elem_result_code")) {
                resultCode = jresponse.getInt("elem_result_code");
            }

            switch (msgType) {
                case AdmMsg.YCM_ADM_MSG_SET_REPLY:
                    // handleLicenseState runs before the set reply is matched, so a set reply that
                    // carries license state can complete a pending connection. notifySetReply
                    // returns the recorded element type for the reboot check below.
                    boolean ret = (resultCode == AdmMsg.YCM_ADM_RC_SUCCESS);
                    handleLicenseState(jresponse);
                    int elemType = notifySetReply(seqNum, ret, jresponse, null);

                    if((resultCode == AdmMsg.YCM_ADM_RC_SUCCESS) && isSetTypeTriggerReboot(elemType)) {
                        msgHandleResult = HANDLE_SESSION_MSG_SET_TRIGER_REBOOT;
                    }

                    handleLicenseError(jresponse, resultCode);
                    break;
                case AdmMsg.YCM_ADM_MSG_GET_REPLY:
                    handleGetMsgAc(jresponse, resultCode);
                    break;
                // Successful auth on a separate AC session moves on to the license and VLAN query.
                // A failure is reported as CONNECTION_RST_AUTH_FAIL, which also cancels the
                // first-connect timer.
                case AdmMsg.YCM_ADM_MSG_AUTH_REPLY:
                    msgHandleResult = HANDLE_SESSION_MSG_TRUE;

                    Utils.logwtf((resultCode == AdmMsg.YCM_ADM_RC_SUCCESS ? "successfully " : "failed to ") + "pass auth for ac session");
                    if(resultCode != AdmMsg.YCM_ADM_RC_SUCCESS) {
                        notifyConnectionResult(CONNECTION_RST_AUTH_FAIL, null);
                    } else {
                        onAcSessionConnected();
                    }
                    break;
                // elem_bye from the device ends the link from this side. The timeout listener is
                // told and CONN_TIMEOUT goes back to the session, but mConnectionState is not
                // changed here.
                case AdmMsg.YCM_ADM_MSG_NOTIFY:
                    checkAdmVerErrorNotify(resultCode, jresponse);
                    if(jresponse.has("elem_bye")) {
                        notifyConnectionTimeout();
                        msgHandleResult = HANDLE_SESSION_MSG_CONN_TIMEOUT;
                    }
                    break;
                default:
                    msgHandleResult = HANDLE_SESSION_MSG_FALSE;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgHandleResult;
    }

    /**
     * Used when one session carries both roles. It starts as FALSE until the header parses. A
     * successful auth reply triggers no further step here, because on this path setIsAc(true)
     * already started the AC step.
     */
    public int onRecvBothSessionMsg(final String retMsg) {
        int msgHandleResult = HANDLE_SESSION_MSG_FALSE;

        try {
            JSONObject jresponse = new JSONObject(retMsg);
            JSONObject jmsghdr = jresponse.getJSONObject("elem_msg_hdr");
            int msgType = jmsghdr.getInt("msg_type");
            int seqNum = jmsghdr.getInt("seq_num");
            int resultCode = -1;
            int elemType;
            if(jresponse.has("elem_result_code")) {
                resultCode = jresponse.getInt("elem_result_code");
            }
            msgHandleResult = HANDLE_SESSION_MSG_TRUE;

            switch (msgType) {
                case AdmMsg.YCM_ADM_MSG_SET_REPLY:
                    boolean ret = (resultCode == AdmMsg.YCM_ADM_RC_SUCCESS);
                    handleLicenseState(jresponse);
                    elemType = notifySetReply(seqNum, ret, jresponse, null);

                    if((resultCode == AdmMsg.YCM_ADM_RC_SUCCESS) && isSetTypeTriggerReboot(elemType)) {
                        msgHandleResult = HANDLE_SESSION_MSG_SET_TRIGER_REBOOT;
                    }

                    handleLicenseError(jresponse, resultCode);
                    break;
                case AdmMsg.YCM_ADM_MSG_GET_REPLY:
                    handleGetMsgAc(jresponse, resultCode);
                    break;
                case AdmMsg.YCM_ADM_MSG_AUTH_REPLY:
                    boolean bRst = (resultCode == AdmMsg.YCM_ADM_RC_SUCCESS);
                    Utils.logwtf((bRst ? "successfully " : "failed to ")+ "pass auth for both session");
                    if(!bRst)
                        notifyConnectionResult(CONNECTION_RST_AUTH_FAIL, null);
                    break;
                case AdmMsg.YCM_ADM_MSG_NOTIFY:
                    checkAdmVerErrorNotify(resultCode, jresponse);
                    if(jresponse.has("elem_bye")) {
                        notifyConnectionTimeout();
                        msgHandleResult = HANDLE_SESSION_MSG_CONN_TIMEOUT;
                    }
                    break;
                default:
                    msgHandleResult = HANDLE_SESSION_MSG_FALSE;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgHandleResult;
    }

    /**
     * Decodes only a subset of elements: AC info, AP status, diagnose, image version, antifish
     * config and records, and Wi-Fi channel and tx power. Other elements in a reply here are not
     * read. handleAcInfo runs first, so the AC decision is made before the AP-status listener
     * hears of the reply.
     */
    private void handleGetMsgAdm(final JSONObject jresult) {
        handleAcInfo(jresult);
        handleApStatus(jresult);
        handleDiagnose(jresult);
        handleImgVer(jresult);
        handleAntifishCfg(jresult);
        handleAntifishRec(jresult);
        handleApWifiChan(jresult);
        handleApWifiTxpwr(jresult);
    }

    /**
     * Successful auth here starts onAdmSessionConnected, and a failure reports
     * CONNECTION_RST_AUTH_FAIL.
     */
    public int onRecvAdmSessionMsg(final String retMsg) {
        int msgHandleResult = HANDLE_SESSION_MSG_FALSE;

        try {
            JSONObject jresponse = new JSONObject(retMsg);
            JSONObject jmsghdr = jresponse.getJSONObject("elem_msg_hdr");
            int msgType = jmsghdr.getInt("msg_type");
            int seqNum = jmsghdr.getInt("seq_num");
            int resultCode = -1;
            if(jresponse.has("elem_result_code")) {
                resultCode = jresponse.getInt("elem_result_code");
                Utils.logwtf("onRecvAdmSessionMsg : rc = " + resultCode);
            }
            msgHandleResult = HANDLE_SESSION_MSG_TRUE;
            boolean bRst;

            switch (msgType) {
                // Unlike the AC and both-session handlers, a set reply here does not read license
                // state, is not checked for license errors, and never returns SET_TRIGER_REBOOT.
                case AdmMsg.YCM_ADM_MSG_SET_REPLY:
                    bRst = (resultCode == AdmMsg.YCM_ADM_RC_SUCCESS);
                    notifySetReply(seqNum, bRst, jresponse, null);
                    break;
                case AdmMsg.YCM_ADM_MSG_GET_REPLY:
                    handleGetMsgAdm(jresponse);
                    break;
                case AdmMsg.YCM_ADM_MSG_AUTH_REPLY:
                    bRst = (resultCode == AdmMsg.YCM_ADM_RC_SUCCESS);
                    Utils.logwtf((bRst ? "successfully " : "failed to ") + "pass auth for adm session");
                    if(!bRst) {
                        notifyConnectionResult(CONNECTION_RST_AUTH_FAIL, null);
                    } else {
                        onAdmSessionConnected();
                    }
                    break;
                case AdmMsg.YCM_ADM_MSG_NOTIFY:
                    checkAdmVerErrorNotify(resultCode, jresponse);
                    if(jresponse.has("elem_bye")) {
                        notifyConnectionTimeout();
                        msgHandleResult = HANDLE_SESSION_MSG_CONN_TIMEOUT;
                    }
                    break;
                default:
                    msgHandleResult = HANDLE_SESSION_MSG_FALSE;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgHandleResult;
    }

    /**
     * Allows up to 3 automatic resetups. The count goes back to 0 only on a CONNECTION_RST_SUCCESS
     * result. Example: the count goes 0, 1, 2, 3 over three failed resetups, and a fourth call
     * does nothing until a connection succeeds.
     */
    private final int RESETUP_RETRY_MAX = 3;
    private final int RESETUP_DELAY_SEC = 1;
    private int resetup_retry_cnt = 0;

    /**
     * Called from createAdmSession on some setup failures and, through resetupConnection, when a
     * session is lost. Past the limit it returns without reporting any result.
     */
    public void doResetupConnection() {
        Utils.logwtf("doResetupConnection");

        if (instanceAdmConn != null) {
            if (resetup_retry_cnt < RESETUP_RETRY_MAX) {
                resetup_retry_cnt++;
                setupConnection(true);
            }
        }
    }

    /**
     * Number of one-second Wi-Fi checks. A link that never comes up costs 6 checks and 6 s of
     * sleep, the same length as CONNECT_TIMER_SEC, whose timer starts before this wait.
     */
    private final int WAIT_MAX = 6;
    /**
     * An interrupt is printed and ends only the current sleep; the loop carries on to its next
     * check.
     */
    private boolean waitWifiConnected() {
        int i;
        for(i=0; i < WAIT_MAX; i++) {
            if(isWifiEnabled()) {
                Utils.logwtf("waitWifiConnected ready");
                return true;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Only a first connect arms the timeout timer; a resetup only marks RECONNECTING. The work
     * runs on a new thread: a resetup first releases both sessions, then each attempt waits for
     * Wi-Fi, creates the ADM session to the current mAdmSvrIp and hands it to createAdmSession.
     * Success is not signalled here; it comes later through handleLicenseState.
     */
    public void setupConnection(final boolean isResetup) {
        Utils.logwtf("AdmConn::setupConnection isResetup=" + isResetup);

        if(instanceAdmConn == null) {
            Utils.logwtf("AdmConn::setupConnection null instance and return");
            return;
        }

        if(isResetup) {
            setConnectionState(CONNECTION_STATE_RECONNECTING);
        } else {
            setConnectionState(CONNECTION_STATE_CONNECTING);
            startConnectionTimer(CONNECT_TIMER_SEC);
        }

        mSetupConnectionThread = new Thread() {
            @Override
            public void run() {
                // Releasing under connectionSyncLock before the new session is created keeps the
                // old sessions from receiving sends after they are replaced.
                if(isResetup) {
                    releaseSessions();
                }

                Utils.logwtf("waitWifiConnected: " + Utils.getCurDate());
                // A failed Wi-Fi wait reports ADM_FAIL directly and starts no resetup.
                if(!waitWifiConnected()) {
                    notifyConnectionResult(CONNECTION_RST_ADM_FAIL, null);
                    return;
                }

                mAdmSession = new AdmSession(instanceAdmConn, mContext, mAdmSvrIp, SESSION_TYPE.ADM_SESSION);
                Utils.logwtf("setupConnection mAdmSession mAdmSvrIp = " + mAdmSvrIp);

                createAdmSession(true, mAdmSession, mUserName, mUserPwd);

                Utils.logwtf("end of setupConnection mAdmSession mAdmSvrIp = " + mAdmSvrIp);
            }
        };

        mSetupConnectionThread.start();
    }

    /**
     * On success, receiving starts before auth is sent, so the reply to auth has a reader. For an
     * ADM session, an unknown host while the default name is in use switches to Utils.getServerIp
     * and resets up; a plain timeout resets up; a connect timeout is only logged; and anything
     * else is reported as ADM_FAIL. Any failure of an AC session is reported as AC_FAIL with no
     * retry.
     */
    private void createAdmSession(boolean isAdm, final AdmSession adm, final String userName, final String userPwd) {
        int createSessionRetn = adm.createSession(mSslContext);

        boolean isError = false;
        if (createSessionRetn == AdmSession.CREATE_SES_RETN_TRUE) {
            if(isAdm)
                Utils.logwtf("successfully setup adm session");
            else
                Utils.logwtf("successfully setup ac session");

            adm.startRecvMsg();
            admCmdAuthCheck(isAdm);
        } else {
            if(isAdm) {
                Utils.logwtf("createAdmSession : createSessionRetn = " + createSessionRetn + " mAdmSvrIp = " + mAdmSvrIp);
                // Example: the first attempt with mAdmSvrIp at the default name fails with
                // UNKNOWNHOST. If getServerIp returns an address, mAdmSvrIp becomes that address
                // and doResetupConnection starts a fresh attempt, which counts toward the
                // three-retry limit. If it returns null, the failure is reported as ADM_FAIL.
                if (createSessionRetn == AdmSession.CREATE_SES_RETN_UNKNOWNHOST &&
                        mAdmSvrIp.equals(ADM_SVR_IP_DFT)) {
                    String svrIp = Utils.getServerIp(mContext);
                    Utils.logwtf("createAdmSession: derectly use svrIp = " + svrIp);
                    if (svrIp != null) {
                        Utils.logwtf("directly use ip = " + svrIp);
                        mAdmSvrIp = svrIp;
                        doResetupConnection();
                    } else {
                        isError = true;
                    }
                } else if (createSessionRetn == AdmSession.CREATE_SES_RETN_TIMEOUT) {
                    doResetupConnection();
                } else if (createSessionRetn == AdmSession.CREATE_SES_RETN_CONN_TIMEOUT) {
                    Utils.logwtf("create session return connection timeout");
                } else {
                    isError = true;
                }
            } else {
                isError = true;
            }

            if(isError) {
                Utils.logwtf("failed to setup session for " + (isAdm ? "adm" : "ac"));
                if(isAdm)
                     notifyConnectionResult(CONNECTION_RST_ADM_FAIL, null);
                else
                     notifyConnectionResult(CONNECTION_RST_AC_FAIL, null);
            }
        }
    }

    private OnConnectionResultListener mConnectionResultListener = null;
    public void setConnectionResultListener(OnConnectionResultListener connectionResultListener) {
        mConnectionResultListener = connectionResultListener;
    }
    private OnConnectionResultListener mMainActivityConnectionResultListener = null;
    public void setMainActivityConnectionResultListener(OnConnectionResultListener connectionResultListener) {
        mMainActivityConnectionResultListener = connectionResultListener;
    }
    /**
     * Success resets the resetup count, so the next session loss gets three fresh retries. The
     * listener runs on the calling thread: the timer thread, a setup thread, or whichever thread
     * delivers session messages.
     */
    private void notifyConnectionResult(int result, final AdmMsg.AdmElemLicenseState license) {
        Utils.logwtf("notifyConnectionResult : " + result);

        if(result == CONNECTION_RST_SUCCESS)
            resetup_retry_cnt = 0;
        else
            stopConnectionTimer(); // a failure ends the first connect: no TIMEOUT after it

        // The two result listeners are exclusive. While mConnectionResultListener is set, the
        // main-activity listener is not called.
        if(mConnectionResultListener != null)
            mConnectionResultListener.onConnectionResultListener(result, license);
        else if(mMainActivityConnectionResultListener != null)
            mMainActivityConnectionResultListener.onConnectionResultListener(result, license);
    }

    private OnConnectionTimeoutListener mConnectionTimeoutListener = null;
    public void setConnectionTimeoutListener(OnConnectionTimeoutListener connectionTimeoutListener) {
        mConnectionTimeoutListener = connectionTimeoutListener;
    }
    /**
     * Called for an elem_bye notification from any of the three entry points. It neither changes
     * mConnectionState nor starts a resetup.
     */
    private void notifyConnectionTimeout() {
        Utils.logwtf("notifyConnectionTimeout");

        if(mConnectionTimeoutListener != null)
            mConnectionTimeoutListener.onConnectionTimeoutListener();
    }

    /**
     * Posts the resetup to the main looper and returns at once. The retry check and the start of
     * the setup thread then happen on the main thread.
     */
    public void resetupConnection() {
        Utils.logwtf("resetupConnection ");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utils.logwtf("session disconnected then resetup connection");
                doResetupConnection();
            }
        });
    }

    /**
     * Each listener slot below holds one listener. Setting a new one replaces the old, and setting
     * null stops notifications for that element kind.
     */
    private OnApOverviewListener mApOverviewListener = null;
    public void setApOverviewListener(OnApOverviewListener apOverviewListener) {
        mApOverviewListener = apOverviewListener;
    }
    private void notifyApOverview(final ArrayList<AdmMsg.AdmElemApStatus> apList) {
        if(mApOverviewListener != null)
            mApOverviewListener.onApOverviewListener(apList);
    }
    private OnMssidOverviewListener mMssidOverviewListener = null;
    public void setMssidOverviewListener(OnMssidOverviewListener mssidOverviewListener) {
        mMssidOverviewListener = mssidOverviewListener;
    }
    private void notifyMssidOverview(final ArrayList<AdmMsg.AdmElemSsidInfo> elemSsidInfoList) {
        if(mMssidOverviewListener != null)
            mMssidOverviewListener.onMssidOverviewListener(elemSsidInfoList);
    }

    private OnApStatusListener mApStatusListener = null;
    public void setApStatusListener(OnApStatusListener apStatusListener) {
        mApStatusListener = apStatusListener;
    }
    private void notifyApStatus(final AdmMsg.AdmElemApStatus elemApStatus) {
        if(mApStatusListener != null)
            mApStatusListener.onApStatusListener(elemApStatus);
    }

    private OnNetCfgListener mNetCfgListener = null;
    public void setNetCfgListener(OnNetCfgListener netCfgListener) {
        mNetCfgListener = netCfgListener;
    }
    private void notifyNetCfg(AdmMsg.AdmElemNetCfg elemNetCfg) {
        if(mNetCfgListener != null)
            mNetCfgListener.onNetCfgListener(elemNetCfg);
    }

    private OnApLocListener mApLocListener = null;
    public void setApLocListener(OnApLocListener apLocListener) {
        mApLocListener = apLocListener;
    }
    private void notifyApLoc(AdmMsg.AdmElemApLoc ap) {
        if(mApLocListener != null)
            mApLocListener.onApLocListener(ap);
    }

    private OnDiagnoseListener mDiagnoseListener = null;
    public void setDiagnoseListener(OnDiagnoseListener diagnoseListener) {
        mDiagnoseListener = diagnoseListener;
    }
    private void notifyDiagnose(String diagnose) {
        if(mDiagnoseListener != null)
            mDiagnoseListener.onDiagnoseListener(diagnose);
    }

    private OnNfcParmListener mNfcParmListener = null;
    public void setNfcParmListener(OnNfcParmListener nfcParmListener) {
        mNfcParmListener = nfcParmListener;
    }
    private void notifyNfcParm(AdmMsg.AdmElemNfcParm elemNfcParm) {
        if(mNfcParmListener != null) {
            Utils.logd("notifyNfcParm");
            mNfcParmListener.onNfcParmListener(elemNfcParm);
        }
    }

    private On80211kvParmListener m80211kvParmListener = null;
    public void set80211kvParmListener(On80211kvParmListener parm80211kvListener) {
        m80211kvParmListener = parm80211kvListener;
    }
    private void notify80211kvParm(AdmMsg.AdmElem80211kvParm ap80211kvParm) {
        if(m80211kvParmListener != null) {
            Utils.logd("notify80211kvParm");
            m80211kvParmListener.on80211kvParmListener(ap80211kvParm);
        }
    }

    private OnSymPbxListener mSymPbxListener = null;
    public void setSymPbxListener(OnSymPbxListener symPbxListener) {
        mSymPbxListener = symPbxListener;
    }
    private void notifySymPbx(AdmMsg.AdmElemSymPbx elemSymPbx) {
        if(mSymPbxListener != null) {
            Utils.logd("notifySymPbx");
            mSymPbxListener.onSymPbxListener(elemSymPbx);
        }
    }

    private OnImgVerListener mImgVerListener = null;
    public void setImgVerListener(OnImgVerListener imgVerListener) {
        mImgVerListener = imgVerListener;
    }
    private void notifyImgVer(AdmMsg.AdmElemImgVer elemImgVer) {
        if(mImgVerListener != null) {
            Utils.logd("notifyImgVer");
            mImgVerListener.onImgVerListener(elemImgVer);
        }
    }

    private OnAntifishCfgListener mAntifishCfgListener = null;
    public void setAntifishCfgListener(OnAntifishCfgListener antifishCfgListener) {
        mAntifishCfgListener = antifishCfgListener;
    }
    private void notifyAntifishCfg(AdmMsg.AdmElemAntifishCfg elemCfg) {
        if(mAntifishCfgListener != null) {
            Utils.logd("notifyAntifishCfg");
            mAntifishCfgListener.onAntifishCfgListener(elemCfg);
        }
    }

    private OnAntifishRecListener mAntifishRecListener = null;
    public void setAntifishRecListener(OnAntifishRecListener antifishRecListener) {
        mAntifishRecListener = antifishRecListener;
    }
    private void notifyAntifishRec(ArrayList<AdmMsg.AdmElemAntifishRec> elemRecList) {
        if(mAntifishRecListener != null) {
            Utils.logd("notifyAntifishRec");
            mAntifishRecListener.onAntifishRecListener(elemRecList);
        }
    }

    private OnTimezoneListener mTimezoneListener = null;
    public void setTimezoneListener(OnTimezoneListener timezoneListener) {
        mTimezoneListener = timezoneListener;
    }
    private void notifyTimezone(AdmMsg.AdmElemTimezone elemTimezone) {
        if(mTimezoneListener != null) {
            Utils.logd("notifyTimezone");
            mTimezoneListener.onTimezoneListener(elemTimezone);
        }
    }

    private OnLicenseStateListener mLicenseStateListener = null;
    public void setLicenseStateListener(OnLicenseStateListener licenseStateListener) {
        mLicenseStateListener = licenseStateListener;
    }
    private void notifyLicenseState(AdmMsg.AdmElemLicenseState elemLicenseState) {
        if(mLicenseStateListener != null) {
            Utils.logwtf("notifyLicenseState");
            mLicenseStateListener.onLicenseStateListener(elemLicenseState);
        }
    }

    private OnLicenseErrorListener mLicenseErrorListener = null;
    public void setLicenseErrorListener(OnLicenseErrorListener licenseErrorListener) {
        mLicenseErrorListener = licenseErrorListener;
    }
    private void notifyLicenseError(AdmMsg.AdmElemLicenseState elemLicenseState, String errMsg) {
        if(mLicenseErrorListener != null) {
            Utils.logwtf("notifyLicenseError : errMsg = " + errMsg);
            mLicenseErrorListener.onLicenseErrorListener(elemLicenseState, errMsg);
        }
    }

    /**
     * Returns null when there is no context, as with the protected constructor. SUCCESS and FALSE
     * have no case and fall to the internal-error text.
     */
    public String convertConnectionResultError(int result) {
        if(mContext == null) return null;

        switch (result) {
            case CONNECTION_RST_TIMEOUT:
                return mContext.getString(R.string.error_connect_timeout);
            case CONNECTION_RST_VER_ERROR:
                return mContext.getString(R.string.error_adm_version);
            case CONNECTION_RST_AUTH_FAIL:
                return mContext.getString(R.string.error_connect_incorrect_password);
            case CONNECTION_RST_ADM_FAIL:
                return mContext.getString(R.string.error_connect_adm);
            case CONNECTION_RST_AC_FAIL:
                return mContext.getString(R.string.error_connect_ac);
            default:
                return mContext.getString(R.string.error_connect_internal_error);
        }
    }

    /**
     * Reads elem_err_info as a string, whereas checkAdmVerErrorNotify reads it as an object.
     * Returns null when the field is missing or holds a value outside the five listed.
     */
    public String convertLicenseError(final JSONObject jresult) {
        String errMsg = null;
        try {
            if(jresult.has("elem_err_info")) {
                String errInfo = jresult.getString("elem_err_info");
                if(errInfo.equals("license_not_passed")) {
                    errMsg = mContext.getString(R.string.license_check_not_passed);
                } else if(errInfo.equals("license_not_enough")) {
                    errMsg = mContext.getString(R.string.license_cnt_not_enough);
                } else if(errInfo.equals("license_invalid")) {
                    errMsg = mContext.getString(R.string.license_invalid);
                } else if(errInfo.equals("license_check_timeout")) {
                    errMsg = mContext.getString(R.string.license_check_timeout);
                } else if(errInfo.equals("license_check_internal_error")) {
                    errMsg = mContext.getString(R.string.license_check_internal_error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errMsg;
    }

    /**
     * "license_not_passed" and "license_invalid" set license_state 0. "license_not_enough" sets 2
     * and copies the used and lacking counts when present. Any other text leaves the stored state
     * unchanged. The method writes into mLicenseState, so a license-state element must have been
     * stored first. Example: license_not_enough with license_cnt_used 8 and license_cnt_lack 2
     * leaves state 2, used 8 and lack 2, and isLicensePassed then returns false.
     */
    public void handleLicenseError(final JSONObject jresult, int resultCode) {
        // only result code 3 carries license errors
        if(resultCode != 3) return;

        try {
            if(jresult.has("elem_err_info")) {
                String errInfo = jresult.getString("elem_err_info");
                if(errInfo.equals("license_not_passed") || errInfo.equals("license_invalid")) {
                    mLicenseState.license_state = 0;
                } else if(errInfo.equals("license_not_enough")) {
                    mLicenseState.license_state = 2;
                    if(jresult.has("license_cnt_used")) {
                        mLicenseState.license_used_cnt = jresult.getInt("license_cnt_used");
                    }
                    if(jresult.has("license_cnt_lack")) {
                        mLicenseState.license_lack_cnt = jresult.getInt("license_cnt_lack");
                    }
                }
                // The listener is told whenever elem_err_info exists, even when no branch matched.
                // In that case it receives the unchanged state and a null message.
                notifyLicenseError(mLicenseState, convertLicenseError(jresult));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private OnPortalCfgListener mPortalCfgListener = null;
    public void setPortalCfgListener(OnPortalCfgListener portalCfgListener) {
        mPortalCfgListener = portalCfgListener;
    }
    private void notifyPortalCfg(AdmMsg.AdmElemPortalCfg elemPortalCfg) {
        if(mPortalCfgListener != null) {
            Utils.logd("notifyPortalCfg");
            mPortalCfgListener.onPortalCfgListener(elemPortalCfg);
        }
    }

    private OnPortalSsidGwIfListener mPortalSsidGwIfListener = null;
    public void setPortalSsidGwIfListener(OnPortalSsidGwIfListener portalSsidGwIfListener) {
        mPortalSsidGwIfListener = portalSsidGwIfListener;
    }
    private void notifyPortalSsidGwIf(ArrayList<AdmMsg.AdmElemPortalSsidGwIf> elemPortalGwIfs) {
        if(mPortalSsidGwIfListener != null) {
            Utils.logd("notifyPortalCfg");
            mPortalSsidGwIfListener.onPortalSsidGwIfListener(elemPortalGwIfs);
        }
    }

    private OnPortalMssidListener mPortalMssidListener = null;
    public void setPortalMssidListener(OnPortalMssidListener portalMssidListener) {
        mPortalMssidListener = portalMssidListener;
    }
    private void notifyPortalMssid(AdmMsg.AdmElemPortalMssid elemPortalMssid) {
        if(mPortalMssidListener != null) {
            Utils.logd("notifyPortalMssid");
            mPortalMssidListener.onPortalMssidListener(elemPortalMssid);
        }
    }

    private OnApModeListener mApModeListener = null;
    public void setApModeListener(OnApModeListener apModeListener) {
        mApModeListener = apModeListener;
    }
    private void notifyApMode(int apMode) {
        if(mApModeListener != null) {
            Utils.logd("notifyApMode");
            mApModeListener.onApModeListener(apMode);
        }
    }

    private OnDmzListener mDmzListener = null;
    public void setDmzListener(OnDmzListener dmzListener) {
        mDmzListener = dmzListener;
    }
    private void notifyDmz(AdmMsg.AdmElemDmz elemDmz) {
        if(mDmzListener != null) {
            mDmzListener.onDmzListener(elemDmz);
        }
    }

    private OnApWifiChanListener mApWifiChanListener = null;
    public void setApWifiChanListener(OnApWifiChanListener apWifiChanListener) {
        mApWifiChanListener = apWifiChanListener;
    }
    private void notifyApWifiChan(AdmMsg.AdmElemApWifiChan elemApWifiChan) {
        if(mApWifiChanListener != null) {
            mApWifiChanListener.onApWifiChanListener(elemApWifiChan);
        }
    }

    private OnApWifiTxpwrListener mApWifiTxpwrListener = null;
    public void setApWifiTxpwrListener(OnApWifiTxpwrListener apWifiTxpwrListener) {
        mApWifiTxpwrListener = apWifiTxpwrListener;
    }
    private void notifyApWifiTxpwr(AdmMsg.AdmElemApWifiTxpwr elemApWifiTxpwr) {
        if(mApWifiTxpwrListener != null) {
            mApWifiTxpwrListener.onApWifiTxpwrListener(elemApWifiTxpwr);
        }
    }

    private OnVlanSupportListener mVlanSupportListener = null;
    public void setVlanSupportListener(OnVlanSupportListener vlanSupportListener) {
        mVlanSupportListener = vlanSupportListener;
    }
    private void notifyVlanSupport(AdmMsg.AdmElemVlanSupport elemVlanSupport) {
        if(mVlanSupportListener != null) {
            mVlanSupportListener.onVlanSupportListener(elemVlanSupport);
        }
    }

    private OnVlanTrunkListener mVlanTrunkListener = null;
    public void setVlanTrunkListener(OnVlanTrunkListener vlanTrunkListener) {
        mVlanTrunkListener = vlanTrunkListener;
    }
    private void notifyVlanTrunk(AdmMsg.AdmElemVlanTrunk elemVlanTrunk) {
        if(mVlanTrunkListener != null) {
            mVlanTrunkListener.onVlanTrunkListener(elemVlanTrunk);
        }
    }

    private OnAcStatusListener mAcStatusListener = null;
    public void setAcStatusListener(OnAcStatusListener acStatusListener) {
        mAcStatusListener = acStatusListener;
    }
    private void notifyAcStatus(AdmMsg.AdmElemAcStatus elemAcStatus) {
        if(mAcStatusListener != null) {
            mAcStatusListener.onAcStatusListener(elemAcStatus);
        }
    }

    private OnAllSsidListener mAllSsidListener = null;
    public void setAllSsidListener(OnAllSsidListener allSsidListener) {
        mAllSsidListener = allSsidListener;
    }
    private void notifyAllSsid(ArrayList<AdmMsg.AdmElemVlanSsid> elemVlanSsids) {
        if(mAllSsidListener != null) {
            mAllSsidListener.onAllSsidListener(elemVlanSsids);
        }
    }

    private SetReplyListener.OnSetReplyListener mSetReplyListener = null;
    public void setSetReplyListener(SetReplyListener.OnSetReplyListener setReplyListener) {
        mSetReplyListener = setReplyListener;
    }

    /**
     * Finds the first recorded set command with this seq_num and returns its element type, or 0
     * when none matches. The listener is called only on a match, so replies to sends that were
     * never recorded reach no listener. Every caller here passes null for errInfo.
     */
    private int notifySetReply(int seqNum, boolean bRst, final JSONObject jresult, String errInfo) {
        int elemType = 0;
        for(int i=0; i < mSetReplyList.size(); i++) {
            AdmSetReply reply = mSetReplyList.get(i);
            if(reply.seqNum == seqNum) {
                elemType = reply.elemType;
                if(mSetReplyListener != null)
                    mSetReplyListener.onSetReplyListener(bRst, reply.elemType, jresult, errInfo);
                break;
            }
        }

        return elemType;
    }

    /**
     * AP status is requested before AC info, both over the ADM session. The AC-info reply then
     * picks the next step in handleAcInfo.
     */
    private void onAdmSessionConnected() {
        admCmdGetApStatus();
        admCmdGetAcInfo();
    }

    /**
     * Reached either from setIsAc(true) or after auth succeeds on a separate AC session. The
     * license state in the reply is what completes the connection.
     */
    private void onAcSessionConnected() {
        admCmdGetLicenseStateAndVlanSupport();
    }

    /**
     * Sets CONNECTED first, so license replies that arrive later only update and notify and are
     * not taken as another completion. It then cancels the timer and reports success, which also
     * resets the retry count.
     */
    private void onConnectionConnected(AdmMsg.AdmElemLicenseState elemLicenseState) {
        setConnectionState(CONNECTION_STATE_CONNECTED);
        stopConnectionTimer();
        notifyConnectionResult(CONNECTION_RST_SUCCESS, elemLicenseState);
    }

    /**
     * Element types for which a successful set makes the caller return
     * HANDLE_SESSION_MSG_SET_TRIGER_REBOOT. They match the types recorded by the setters: 4 net
     * cfg, 23 ssid oper, 27 timezone, 32 ap mode, 36 ap set, 37 tx power, 18 image version.
     */
    private boolean isSetTypeTriggerReboot(int elemType) {
        switch (elemType) {
            case AdmMsg.YCM_ADM_ELEM_NET_CFG:
            case AdmMsg.YCM_ADM_ELEM_SSID_OPER:
            case AdmMsg.YCM_ADM_ELEM_TIMEZONE:
            case AdmMsg.YCM_ADM_ELEM_AP_MODE:
            case AdmMsg.YCM_ADM_ELEM_WIFI_DEV_CHAN:
            case AdmMsg.YCM_ADM_ELEM_WIFI_DEV_TXPWR:
            case AdmMsg.YCM_ADM_ELEM_IMG_VER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onWlanConnected() {
    }

    /**
     * result is a CONNECTION_RST_* code. license is non-null only with CONNECTION_RST_SUCCESS;
     * every failure path passes null.
     */
    public static interface OnConnectionResultListener {
        public void onConnectionResultListener(int result, final AdmMsg.AdmElemLicenseState license);
    }

    public static interface OnConnectionTimeoutListener {
        public void onConnectionTimeoutListener();
    }

    public static interface OnApOverviewListener {
        public void onApOverviewListener(final ArrayList<AdmMsg.AdmElemApStatus> apList);
    }

    public static interface OnMssidOverviewListener {
        public void onMssidOverviewListener(final ArrayList<AdmMsg.AdmElemSsidInfo> elemSsidInfoList);
    }

    public static interface OnApStatusListener {
        public void onApStatusListener(final AdmMsg.AdmElemApStatus apStatus);
    }

    public static interface OnNetCfgListener {
        public void onNetCfgListener(final AdmMsg.AdmElemNetCfg netCfg);
    }

    public static interface OnApLocListener {
        public void onApLocListener(AdmMsg.AdmElemApLoc ap);
    }

    public static interface OnDiagnoseListener {
        public void onDiagnoseListener(String diagnose);
    }

    public static interface OnNfcParmListener {
        public void onNfcParmListener(AdmMsg.AdmElemNfcParm elemNfcParm);
    }

    public static interface OnSymPbxListener {
        public void onSymPbxListener(AdmMsg.AdmElemSymPbx elemSymPbx);
    }

    public static interface On80211kvParmListener {
        public void on80211kvParmListener(AdmMsg.AdmElem80211kvParm ap80211kvParm);
    }

    public static interface OnImgVerListener {
        public void onImgVerListener(AdmMsg.AdmElemImgVer elemImgVer);
    }

    public static interface OnAntifishCfgListener {
        public void onAntifishCfgListener(AdmMsg.AdmElemAntifishCfg elemCfg);
    }

    public static interface OnAntifishRecListener {
        public void onAntifishRecListener(ArrayList<AdmMsg.AdmElemAntifishRec> elemRecList);
    }

    public static interface OnTimezoneListener {
        public void onTimezoneListener(AdmMsg.AdmElemTimezone elemTimezone);
    }

    public static interface OnLicenseStateListener {
        public void onLicenseStateListener(AdmMsg.AdmElemLicenseState elemLicenseState);
    }

    /**
     * errMsg may be null. elemLicenseState is the stored mLicenseState object itself, the same one
     * that later license replies replace.
     */
    public static interface OnLicenseErrorListener {
        public void onLicenseErrorListener(AdmMsg.AdmElemLicenseState elemLicenseState, String errMsg);
    }

    public static interface OnPortalCfgListener {
        public void onPortalCfgListener(AdmMsg.AdmElemPortalCfg elemPortalCfg);
    }

    public static interface OnPortalSsidGwIfListener {
        public void onPortalSsidGwIfListener(ArrayList<AdmMsg.AdmElemPortalSsidGwIf> elemPortalGwIfs);
    }

    public static interface OnPortalMssidListener {
        public void onPortalMssidListener(AdmMsg.AdmElemPortalMssid elemPortalMssid);
    }

    /**
     * Receives the decoded mode; handleApMode never passes -1.
     */
    public static interface OnApModeListener {
        public void onApModeListener(int apMode);
    }

    public static interface OnDmzListener {
        public void onDmzListener(AdmMsg.AdmElemDmz elemDmz);
    }

    public static interface OnApWifiChanListener {
        public void onApWifiChanListener(AdmMsg.AdmElemApWifiChan elemApWifiChan);
    }

    public static interface OnApWifiTxpwrListener {
        public void onApWifiTxpwrListener(AdmMsg.AdmElemApWifiTxpwr elemApWifiTxpwr);
    }

    public static interface OnVlanSupportListener {
        public void onVlanSupportListener(AdmMsg.AdmElemVlanSupport elemVlanSupport);
    }

    public static interface OnVlanTrunkListener {
        public void onVlanTrunkListener(AdmMsg.AdmElemVlanTrunk elemVlanTrunk);
    }

    public static interface OnAcStatusListener {
        public void onAcStatusListener(AdmMsg.AdmElemAcStatus elemAcStatus);
    }

    public static interface OnAllSsidListener {
        public void onAllSsidListener(ArrayList<AdmMsg.AdmElemVlanSsid> elemVlanSsids);
    }
}
