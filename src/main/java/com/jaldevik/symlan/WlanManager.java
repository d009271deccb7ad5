/*
 * Detects when Wi-Fi becomes connected. checkWlanConnection reads the current state once, while
 * registerWlanStatusReceiver registers a WlanStatusReceiver for network-state and connectivity
 * broadcasts. When that receiver reports a Wi-Fi connection, onWlanConnectedAction unregisters it
 * and tells the OnWlanStatusListener. A registration flag keeps the receiver registered at most
 * once at a time and unregisters it only while it is registered.
 */
package com.jaldevik.symlan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public class WlanManager implements IWlanManager, IWlanStatusObserver {
    private WifiManager mWifiManager;
    public ConnectivityManager mConnManager;
    private WlanStatusReceiver mWlanStatusReceiver = null;
    /**
     * The flag tracks whether mWlanStatusReceiver is registered; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private volatile AtomicBoolean mWlanStatusReceiverReg = new AtomicBoolean(false);

    private Context mContext = null;
    private OnWlanStatusListener mWlanStatusListener = null;

    public WlanManager(Context context, OnWlanStatusListener listener) {
        mContext = context;
        mWlanStatusListener = listener;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWlanStatusReceiverReg.set(false);
    }

    /**
     * On API 23 and later, this is true only when the active network has Wi-Fi transport, so Wi-Fi
     * that is connected but not active gives false. Older versions ask for the Wi-Fi network
     * directly, whatever network is active.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean checkWlanConnection()
    {
        boolean onlineStatus = false;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    onlineStatus = true;
                }
            }
        } else {
            @SuppressWarnings("deprecation")
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            onlineStatus = info.isConnected();
        }

        return onlineStatus;
    }

    /**
     * Each registration creates a new receiver; calling this while a receiver is already
     * registered does nothing.
     */
    public void registerWlanStatusReceiver() {
        if (!mWlanStatusReceiverReg.get()) {

            Utils.logwtf("WlanManager: register wifi status receiver");

            mWlanStatusReceiver = new WlanStatusReceiver(this, mWifiManager);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            mContext.registerReceiver(mWlanStatusReceiver, intentFilter);

            mWlanStatusReceiverReg.set(true);
        }
    }

    private void deregisterWlanStatusReceiver() {
        if (mWlanStatusReceiverReg.get()) {
            mContext.unregisterReceiver(mWlanStatusReceiver);
            mWlanStatusReceiverReg.set(false);
        }
    }

    /**
     * The receiver is unregistered before the listener is called, so one registration gives at
     * most one notification; registerWlanStatusReceiver must be called again to wait for the next
     * connection.
     */
    @Override
    synchronized public void onWlanConnectedAction() {

        Utils.logwtf("WlanManager: wlan Connected Action");

        deregisterWlanStatusReceiver();

        if (mWlanStatusListener != null) {
            mWlanStatusListener.onWlanConnected();
        }
    }

    /**
     * Called when Wi-Fi becomes connected after registerWlanStatusReceiver.
     */
    public interface OnWlanStatusListener {
        void onWlanConnected();
    }
}
