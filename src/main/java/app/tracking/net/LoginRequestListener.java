package app.tracking.net;

/** Told by NetworkMonitor when the connectivity changes. */
public interface LoginRequestListener {
    void onNetworkChanged(boolean isConnected, boolean isWifi);
}
