package com.jaldevik.symlan;

/**
 * Wlan Status observer to obtain the wireless status updates.
 */
interface IWlanStatusObserver {
    /**
     * Obtain the connection change event .
     */
    void onWlanConnectedAction();
}
