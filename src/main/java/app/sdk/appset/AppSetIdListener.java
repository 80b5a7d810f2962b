/*
 * Stores the ID from a successful app set lookup in AppSetIdHelper's static field for later reads.
 */
package app.sdk.appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

class AppSetIdListener implements OnSuccessListener<AppSetIdInfo> {
    @Override
    public void onSuccess(AppSetIdInfo info) {
        AppSetIdHelper.appSetId = info.getId();
    }
}
