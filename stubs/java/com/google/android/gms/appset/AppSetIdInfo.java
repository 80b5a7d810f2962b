// Stand-in for Play services AppSet (a device service): the app set id and its scope.
package com.google.android.gms.appset;

public class AppSetIdInfo {
    public static final int SCOPE_APP = 1;
    private final String id;

    public AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return SCOPE_APP;
    }
}
