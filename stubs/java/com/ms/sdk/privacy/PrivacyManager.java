// Stand-in for the mediation host's privacy store: the host records the user's answers here.
package com.ms.sdk.privacy;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class PrivacyManager {
    public enum AccessPrivacyNameEnum { GDPR, CCPA, COPPA }

    public enum AccessPrivacyInfoStatusEnum {
        AccessPrivacyInfoStatusUnknown, AccessPrivacyInfoStatusAccepted, AccessPrivacyInfoStatusDenied
    }

    private static final Map<AccessPrivacyNameEnum, AccessPrivacyInfoStatusEnum> STATUS = new EnumMap<>(AccessPrivacyNameEnum.class);

    public static synchronized void setPrivacyInfo(Context context, AccessPrivacyNameEnum name, AccessPrivacyInfoStatusEnum status) {
        STATUS.put(name, status);
    }

    public static synchronized AccessPrivacyInfoStatusEnum getPrivacyInfo(Context context, AccessPrivacyNameEnum name) {
        AccessPrivacyInfoStatusEnum status = STATUS.get(name);
        return status == null ? AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnknown : status;
    }
}
