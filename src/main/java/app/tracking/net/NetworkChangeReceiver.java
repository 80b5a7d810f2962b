/*
 * Each connectivity broadcast is turned into two flags, connected and on Wi-Fi, which are passed
 * to every LoginRequestListener in the monitor's reporters list. That list is copied under its own
 * lock, and the listeners are then called from the copy.
 */
package app.tracking.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Hears connectivity changes and tells every reporter of NetworkMonitor. */
class NetworkChangeReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;

    NetworkChangeReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // The connected check comes first, so Wi-Fi is false whenever there is no connection, and
        // getType is only called on a non-null info.
        boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        List<LoginRequestListener> reporters;
        // The listeners run after the lock is released. A listener that adds to or removes from
        // the list during its call changes only the real list, not the copy being walked.
        synchronized (monitor.reporters) {
            reporters = new ArrayList<>(monitor.reporters);
        }
        for (LoginRequestListener reporter : reporters) {
            reporter.onNetworkChanged(connected, wifi);
        }
    }
}
