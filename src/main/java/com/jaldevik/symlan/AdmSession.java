/*
 * Runs one TLS connection to port 8008 of a given address, with a background thread that reads
 * text messages and hands them to AdmConn by session type. createSession must succeed before
 * startRecvMsg, which refuses to start while no socket exists. The receiving thread and
 * releaseSession share mRun and mQuitSyncLock: release clears the flag, waits for the thread's
 * notify, then closes the streams and socket. Outgoing messages go through admSendMsg on an
 * AsyncTask. Peer closes and TLS send errors lead to AdmConn.resetupConnection.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AdmSession {
    private Context mContext;
    private String mServerIp;//current target or peer ip
    /**
     * Every session connects to this fixed port; only the address varies between sessions.
     */
    private final int mServerPort = 8008;
    private AdmConn mAdmConn;
    private AdmConn.SESSION_TYPE mSessionType;

    public AdmSession(AdmConn admConn, Context context, String serverIp, AdmConn.SESSION_TYPE type) {
        mAdmConn = admConn;
        mContext = context;
        mSessionType = type;
        mServerIp = serverIp;
        //default is false
        mRun = false;
    }

    public void setSessionType(AdmConn.SESSION_TYPE type) {
        mSessionType = type;
    }
    public AdmConn.SESSION_TYPE getSessionType() {
        return mSessionType;
    }
    /**
     * Stays null until createSession connects, and releaseSession sets it back to null;
     * startRecvMsg checks it to decide whether a receive thread may start.
     */
    private volatile SSLSocket mSock = null;
    private DataOutputStream out = null;
    private DataInputStream in = null;
    /**
     * Applied to every read, so a read that gets no bytes for 1000 ms ends with
     * SocketTimeoutException. The receive loop treats that pause as the end of the current
     * message.
     */
    private final int SOCK_TIMEOUT = 1000; //socket timeout in millisec

    //call this function to do the release work
    public void releaseSession() {
        Utils.logwtf(mSessionType + " releaseAdmSession");
        // The wait only happens while mRun is true. If startRecvMsg never ran, or the thread
        // already ended after an SSLException or SocketException, the streams are closed at once.
        synchronized (mQuitSyncLock) {
            //this lock is for sync the quit operation
            try {
                if (mRun) {
                    Utils.logwtf("mQuitLock wait");
                    //set run flag to false, adm recv thread quit when check the flag
                    mRun = false;
                    if (mAdmRcvThread != null) {
                        Utils.logwtf("releaseSession::interrupt");
                        // A blocked socket read does not wake on interrupt, so the thread leaves
                        // only once its current read returns or times out, within about one
                        // SOCK_TIMEOUT.
                        mAdmRcvThread.interrupt();
                    }
                    //wait till the notify is set
                    mQuitSyncLock.wait();
                }
            } catch (InterruptedException ire) {
                Utils.logwtf("mQuitLock interruptedException");
                ire.printStackTrace();
            }
        }

        Utils.logwtf("after quit lock wait");
        //after recv thread quit,then can release the resources below
        try {
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }
            if (in != null) {
                in.close();
                in = null;
            }
            if (mSock != null) {
                mSock.close();
                mSock = null;
            }
        } catch (Exception e) {
            Utils.logwtf("releaseAdmSession Exception");
            e.printStackTrace();
        }
    }

    /**
     * Result codes of createSession: 0 success, 1 any other failure, 2 unknown host, 3 read or
     * handshake timeout, 4 connect refused or failed.
     */
    final public static Integer CREATE_SES_RETN_TRUE = 0;
    final public static Integer CREATE_SES_RETN_FALSE = 1;
    final public static Integer CREATE_SES_RETN_UNKNOWNHOST = 2;
    final public static Integer CREATE_SES_RETN_TIMEOUT = 3;
    final public static Integer CREATE_SES_RETN_CONN_TIMEOUT = 4;

    public int createSession(SSLContext sc) {
        try {
            SSLSocketFactory socketFactory = sc.getSocketFactory();
            Utils.logwtf("createSession mServerIp=" + mServerIp + " mServerPort=" + mServerPort);
            // createSocket(host, port) connects with no timeout of its own; the 1000 ms timeout
            // set next covers only the handshake and later reads.
            mSock = (SSLSocket) socketFactory.createSocket(mServerIp, mServerPort);
            mSock.setSoTimeout(SOCK_TIMEOUT);
            // The handshake runs here, so a TLS failure is reported as a return code from this
            // call instead of surfacing in the first read.
            mSock.startHandshake();
            out = new DataOutputStream(mSock.getOutputStream());
            in = new DataInputStream(mSock.getInputStream());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return CREATE_SES_RETN_UNKNOWNHOST;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return CREATE_SES_RETN_TIMEOUT;
        } catch (ConnectException e) {
            e.printStackTrace();
            return CREATE_SES_RETN_CONN_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            return CREATE_SES_RETN_FALSE;
        }

        return CREATE_SES_RETN_TRUE;
    }

    /**
     * 262144 bytes; one buffered message can be at most this long before the inner read loop
     * stops.
     */
    final private int RECV_BUF_LEN = 256 * 1024;
    /**
     * These are 16 characters, the same as the search start of 16 used below, so the header at the
     * very start of the current text is never found again.
     */
    final private String ADM_MSG_HDR = "{ \"elem_msg_hdr\"";
    volatile private boolean mRun;

    final private Object mQuitSyncLock = new Object();
    volatile private Thread mAdmRcvThread = null;


    private Runnable mAdmRcvRun;

    //call this function if adm socket has connected
    public boolean startRecvMsg() {
        if (mSock == null) {
            return false;
        }
        // Set before the thread starts, so the thread's first loop check does not end it at once.
        mRun = true;

        mAdmRcvRun = new Runnable() {
            public void run() {
                //keep read adm message from the adm port
                boolean channelClose = false;
                byte[] rcvBuf = new byte[RECV_BUF_LEN];
                int count = 0;
                int cbRetn = 0;

                try {
                    while (true) {
                        // Thread.interrupted() also clears the interrupt flag, so a later check
                        // sees it only if the thread was interrupted again.
                        if (Thread.interrupted() || !mRun) {
                            break;
                        }
                        // read from socket
                        int nByteToRecv = RECV_BUF_LEN;
                        count = 0;
                        try {
                            for (; ; ) {
                                int countRead = in.read(rcvBuf, count, nByteToRecv);

                                if (countRead > 0) {
                                    count += countRead;
                                    nByteToRecv -= countRead;
                                } else if (countRead == -1) {
                                    if (count == 0) {
                                        // end of stream with nothing read: the peer closed it
                                        throw new SSLException("peer closed the session");
                                    }
                                    break;
                                }
                                // A 0 result means the buffer is full; -1 with bytes already read
                                // keeps those bytes so they are handled before the next read
                                // reports the close.
                                if (!mRun || countRead <= 0) {
                                    break;
                                }
                            }
                        } catch (SocketTimeoutException stEx) {
                            //no more data within the timeout, handle what has been read
                            if (!mRun || Thread.interrupted()) {
                                Utils.logwtf("adm recv loop end");
                                break;
                            }
                        } catch (SSLException | SocketException srEx) {
                            // A TLS error, a reset or the peer's close. Only ADM and BOTH
                            // sessions flag a reconnect. An AC session just stops.
                            srEx.printStackTrace();
                            //session has already closed by peer, free it
                            if ((mSessionType == AdmConn.SESSION_TYPE.ADM_SESSION) ||
                                    (mSessionType == AdmConn.SESSION_TYPE.BOTH_SESSION)) {
                                Utils.logwtf("SSLException or SocketException due to peer close");
                                channelClose = true;
                            }
                            mRun = false;
                            cbRetn = 0;
                            break;
                        }
                        // A timeout with nothing read, for example an idle second, just loops back
                        // to check mRun again.
                        if (count <= 0) {
                            continue;
                        }
                        AdmConn.SESSION_TYPE sessionType = getSessionType();
                        String admMsg = new String(rcvBuf, 0, count, "UTF-8");
                        Utils.logwtf("session:" + sessionType.name()
                                + " received " + count + " bytes adm msg: " + admMsg);
                        if (sessionType == AdmConn.SESSION_TYPE.ADM_SESSION) {
                            // cbRetn keeps only the last handler's result, which the reconnect
                            // check after the loop reads.
                            cbRetn = mAdmConn.onRecvAdmSessionMsg(admMsg);
                        } else if (sessionType == AdmConn.SESSION_TYPE.AC_SESSION) {
                            cbRetn = mAdmConn.onRecvAcSessionMsg(admMsg);
                        } else {
                            cbRetn = mAdmConn.onRecvBothSessionMsg(admMsg);
                        }

                        //check if the admMsg is combined of different msgs
                        while (admMsg.indexOf(ADM_MSG_HDR, 16) != -1) {
                            admMsg = admMsg.substring(admMsg.indexOf(ADM_MSG_HDR, 16));
                            Utils.logwtf("subsequent msg: " + admMsg);
                            if (sessionType == AdmConn.SESSION_TYPE.ADM_SESSION) {
                                cbRetn = mAdmConn.onRecvAdmSessionMsg(admMsg);
                            } else if (sessionType == AdmConn.SESSION_TYPE.AC_SESSION) {
                                cbRetn = mAdmConn.onRecvAcSessionMsg(admMsg);
                            } else {
                                cbRetn = mAdmConn.onRecvBothSessionMsg(admMsg);
                            }
                        }
                    }
                } catch (UnknownHostException nhe) {
                    nhe.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }

                //wake up the waiting releaseSession
                synchronized (mQuitSyncLock) {
                    Utils.logwtf("mQuitLock notify");
                    mQuitSyncLock.notify();
                }

                //if peer closed the channel,then resetup connection is needed
                if (channelClose &&
                        cbRetn != AdmConn.HANDLE_SESSION_MSG_CONN_TIMEOUT &&
                        cbRetn != AdmConn.HANDLE_SESSION_MSG_SET_TRIGER_REBOOT) {
                    Utils.logwtf("peer close so resetup connection");
                    mAdmConn.resetupConnection();
                }

                Utils.logwtf("adm recv loop quit...");
            }
        };
        //create the session recv thread
        mAdmRcvThread = new Thread(mAdmRcvRun);
        //start the recv thread..
        mAdmRcvThread.start();
        return true;
    }

    /**
     * Keeps the stream it was given, so a later releaseSession clearing the field does not change
     * which stream this task writes to.
     */
    private class SockSendMsgTask extends AsyncTask<String, Void, Boolean> {
        private final DataOutputStream out;

        SockSendMsgTask(DataOutputStream dout) {
            this.out = dout;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (params.length != 1) {
                return false;
            }

            String msg = params[0];
            boolean sendresult = false;
            try {
                // A newline ends each message on the wire; the receive side instead splits on the
                // header text.
                msg = msg + NEWLINE;
                final byte[] baMsg = msg.getBytes("UTF-8");
                Utils.logwtf("adm send out msg: " + msg);
                if (out != null) {
                    out.write(baMsg, 0, baMsg.length);
                    out.flush();
                }
                sendresult = true;
            } catch (SSLException ssle) {
                Utils.logwtf("SSLException when send adm message:" + msg);
                //resetup the connection
                mAdmConn.resetupConnection();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.logwtf("failed to send adm message:" + msg);
            }

            return sendresult;
        }
    }

    private static final String NEWLINE = "\n";

    public boolean admSendMsg(String msg) {
        // The send runs in the background, so this returns true at once whatever the write's
        // outcome.
        new SockSendMsgTask(out).execute(msg);
        return true;
    }
}
