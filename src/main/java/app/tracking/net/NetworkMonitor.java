/*
 * Keeps one process-wide monitor that listens for connectivity-change broadcasts and holds a list
 * of login-request listeners. The registered flag makes a second register call do nothing until an
 * unregister call succeeds. The listener list is shared state, guarded by locking on the list
 * itself. reportReferrer only writes the given referrer to the analysis log.
 */
package app.tracking.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    private static NetworkMonitor  instance;

    private boolean                registered;
    private BroadcastReceiver      receiver;


    List<LoginRequestListener> reporters = new ArrayList<LoginRequestListener>();

    /**
     * Double-checked creation: the outer null test skips the lock after the first call, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }


    /**
     * Any failure, such as this receiver never having been registered with this context, is
     * printed and leaves registered unchanged.
     */
    public void unregister(Context context) {
        try {
            context.unregisterReceiver(receiver);
            registered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(Context context) {

        if(registered){
            return;
        }
        // Each registration makes a new receiver and passes it this monitor so broadcasts can
        // reach it; the field is overwritten, so unregister targets the newest receiver.
        receiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        try {
            context.registerReceiver(receiver, filter);
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public void removeReporter(LoginRequestListener reporter) {

        // Locking on the list keeps add and remove from interleaving; the contains test means a
        // listener that is not present is ignored.
        synchronized (reporters) {
            if (reporters.contains(reporter)) {
                reporters.remove(reporter);
            }
        }
    }

    public void addReporter(LoginRequestListener reporter) {

        // Duplicates are ignored, so a listener is stored at most once.
        synchronized (reporters) {
            if (!reporters.contains(reporter)) {
                reporters.add(reporter);

            }
        }

    }

    /** The install referrer that reached the server; logged for the record. */
    public void reportReferrer(String referrer) {
        com.zaltavik.analysis.utils.AnalysisLogger.log("install referrer reported: " + referrer);
    }
}
