/*
 * Requests the app set ID on demand and caches it in a static field. fetchAppSetId starts an
 * asynchronous request whose success is delivered to AppSetIdListener, which writes the field;
 * callers of getAppSetId see an empty string until then.
 */
package app.sdk.appset;

import android.content.Context;

import com.zaltavik.analysis.utils.AnalysisLogger;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

public class AppSetIdHelper {
    /**
     * Package-private so AppSetIdListener can write it; only a success callback changes it from
     * its empty start.
     */
    static String appSetId = "";



    private static boolean hasClass(String className) {
        try {
             Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }



    public static void fetchAppSetId(Context context) {
        // Checked by name first so the AppSet classes are only touched when they can be loaded;
        // otherwise a warning is logged and the ID stays empty.
        if (hasClass("com.google.android.gms.appset.AppSetIdClient")) {
            AppSetIdClient client = AppSet.getClient(context);
            Task<AppSetIdInfo> task = client.getAppSetIdInfo();
            task.addOnSuccessListener(new AppSetIdListener());
        } else {
            // App set library is not on the classpath
            AnalysisLogger.warn("com.google.android.gms.appset is empty ");
        }
    }

    public static String getAppSetId() {
        return appSetId;
    }
}
