// Stand-in for the optional helper module that UPTraceProxy.showHelper looks for by name: it
// shows the brand and model it is given in a toast.
package com.zaltavik.sdk.ext;

import android.app.Activity;
import android.widget.Toast;

public class TaSdkHelper {
    public static void showHepler(Activity activity, String brand, String model) {
        Toast.makeText(activity, brand + " " + model, Toast.LENGTH_SHORT).show();
    }
}
