package com.jaldevik.symlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Turns connectivity broadcasts into onWlanConnectedAction calls on the observer.
 */
public class WlanStatusReceiver extends BroadcastReceiver {

    private IWlanStatusObserver mObserver = null;
    private android.net.wifi.WifiManager mWifiManager;

    public WlanStatusReceiver(IWlanStatusObserver observer, WifiManager wifiManager) {
        mObserver = observer;
        mWifiManager = wifiManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every other action, including NETWORK_STATE_CHANGED_ACTION, is ignored.
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Utils.logd("CONNECTIVITY_CHANGE: ");
            checkConnectivityState(context, intent);
        }
    }

    private void checkConnectivityState(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Three conditions must all hold: the broadcast's network is Wi-Fi, its state is
        // CONNECTED, and the current active network is Wi-Fi. networkInfo is read
        // without a null check, so the broadcast must carry EXTRA_NETWORK_INFO.
        if (activeNetwork != null) { // there is an active network
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                Utils.logwtf("###### WLAN connect CONNECTIVITY ###### ");
                mObserver.onWlanConnectedAction();
            }
        }
    }
}
