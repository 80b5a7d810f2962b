package com.fenbenix.sdk.account;

import static com.zaltavik.analysis.StubServer.waitFor;

import android.os.Looper;

import com.fenbenix.sdk.account.data.user.LoginUserManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the account SDK tells the app, and restarts the SDK's memory of its users. */
public class AccountTestSupport implements AASTokenCallback, AASGgidCallback, AASDeleteAccountCallback {
    public final List<String> events = new CopyOnWriteArrayList<>();

    public void onUserTokenLoginSuccess(String token, int mode) { events.add("token:" + mode + ":" + token); }
    public void onUserTokenLoginFailed(int code, String message) { events.add("tokenFail:" + code); }
    public void onGameGuestIdLoginSuccess(String ggid, int mode) { events.add("ggid:" + mode + ":" + ggid); }
    public void onGameGuestIdLoginFailed(int code, String message) { events.add("ggidFail:" + code); }
    public void onDeleteAccountSuccess(String ggid, int mode) { events.add("deleted:" + ggid + offMain()); }
    public void onDeleteAccountFailed(int code, String message) { events.add("deleteFail:" + code + offMain()); }

    /** The app updates its screen in these callbacks, so they must come on the main thread. */
    private static String offMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
    }

    /** Waits for the next event that starts with prefix and removes the events up to it. */
    public String next(String prefix) throws Exception {
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        while (true) {
            String e = events.remove(0);
            if (e.startsWith(prefix)) return e;
        }
    }

    /** As after an app restart: the users are read from the preferences again. */
    public static void restart() throws Exception {
        for (String name : new String[]{"users", "currentUser", "guestUser", "history"}) {
            Field field = LoginUserManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
