/*
 * Callback that receives whether the network is connected and whether it is Wi-Fi.
 */
package com.fenbenix.sdk.account.base.monitor;

public interface NetWorkCallback {
    void onNetWorkChanged(boolean isNetConnected, boolean isWifi);
}
