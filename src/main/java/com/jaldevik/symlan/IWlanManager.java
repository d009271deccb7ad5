package com.jaldevik.symlan;

/**
 * Wlan Manager to handle all wifi/hotspot interactions
 */
interface IWlanManager {
    /**
     * Check the connection of the wlan/wifi.
     *
     * @return whether the wlan is connected
     */
    boolean checkWlanConnection();
}
