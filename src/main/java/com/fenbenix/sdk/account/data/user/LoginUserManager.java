/*
 * Keeps the device's users in static fields and loads them lazily from the SDK preferences through
 * LoginCenter's context. Every change writes all of them back at once. Users are stored as one
 * JSON array, while the current user and the guest are stored by ggid and resolved against that
 * array on load. Login success, account deletion and the email history all go through synchronized
 * methods, which call load first. The two visibility flags live only in memory.
 */
package com.fenbenix.sdk.account.data.user;

import android.content.Context;

import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of this device, kept in the SDK's preferences: the one logged in now, the guest, and
 * the emails logged in with before.
 */
public class LoginUserManager {
    /**
     * Keys inside the SP_NAME file. SP_CURRENT and SP_GUEST hold ggids, not user objects.
     */
    private static final String SP_USERS = "login_users";
    private static final String SP_CURRENT = "current_ggid";
    private static final String SP_GUEST = "guest_ggid";
    private static final String SP_HISTORY = "history_emails";

    /**
     * Null means not loaded yet. load sets it once and never resets it.
     */
    private static List<LoginUser> users;
    private static LoginUser currentUser;
    private static LoginUser guestUser;
    private static List<String> history;
    private static boolean isGpLoginVisible = true;
    private static boolean isReloginViewVisible = true;

    /**
     * Runs only once. If LoginCenter has no context on the first call, the lists stay empty and
     * later calls will not read the preferences, so LoginCenter.resetContext must run before the
     * first use.
     */
    private static synchronized void load() {
        if (users != null) {
            return;
        }
        users = new ArrayList<>();
        history = new ArrayList<>();
        Context context = LoginCenter.getContext();
        if (context == null) {
            return;
        }
        SpHelper sp = new SpHelper(context, Constants.SP_NAME);
        try {
            String stored = sp.getString(SP_USERS);
            // A missing entry reads as "" and is parsed as an empty array.
            JSONArray list = new JSONArray(stored.isEmpty() ? "[]" : stored);
            for (int i = 0; i < list.length(); i++) {
                users.add(LoginUser.fromJson(list.getJSONObject(i)));
            }
            String emails = sp.getString(SP_HISTORY);
            JSONArray historyList = new JSONArray(emails.isEmpty() ? "[]" : emails);
            for (int i = 0; i < historyList.length(); i++) {
                history.add(historyList.getString(i));
            }
        } catch (JSONException e) {
            // A JSON error empties the users, so the current user and the guest looked up next
            // both come back null.
            users.clear();
        }
        // The stored ggids are compared with equals against the loaded users; when none matches,
        // the field becomes null.
        currentUser = find(sp.getString(SP_CURRENT));
        guestUser = find(sp.getString(SP_GUEST));
    }

    private static LoginUser find(String ggid) {
        for (LoginUser user : users) {
            if (user.ggid.equals(ggid)) {
                return user;
            }
        }
        return null;
    }

    public static synchronized LoginUser getCurrentActiveLoginUser() {
        load();
        return currentUser;
    }

    /** The user the last login or bind was for. */
    public static synchronized LoginUser getAccountLoginUser() {
        load();
        return currentUser;
    }

    public static synchronized LoginUser getGuestLoginUser() {
        load();
        return guestUser;
    }

    public static synchronized String getCurrentGGID() {
        load();
        // Null when nobody is logged in, which callers must handle.
        return currentUser == null ? null : currentUser.ggid;
    }

    /** Makes the user of ggid the logged-in one, with the mode and tokens of this login. */
    public static synchronized LoginUser onAccountLoginSuccess(int mode, String ggid, String signedRequest, String atoken) {
        load();
        // A ggid that is already known is updated in place, so logging in again does not add a
        // duplicate user.
        LoginUser user = find(ggid);
        if (user == null) {
            user = new LoginUser();
            user.ggid = ggid;
            users.add(user);
        }
        // Every flag is cleared first, so afterwards exactly one user is marked as logged in.
        for (LoginUser other : users) {
            other.isNowLogined = false;
        }
        user.token = signedRequest;
        user.atoken = atoken;
        user.isNowLogined = true;
        user.loginedMode = mode;
        // MODE_FBULT adds no account of its own. LoginUser maps it to the Facebook account.
        if (mode != LoginUser.MODE_FBULT) {
            user.ensureAccount(mode);
        }
        currentUser = user;
        // Only a guest login replaces guestUser. An email login leaves the earlier guest recorded.
        if (mode == 1) {
            guestUser = user;
        }
        // Saved at once, so changes the caller later makes to the returned user need another save
        // to persist.
        saveAccountUsersToSp();
        return user;
    }

    public static synchronized void saveAccountUsersToSp() {
        load();
        Context context = LoginCenter.getContext();
        // Without a context nothing is written, and the changes exist only in memory.
        if (context == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (LoginUser user : users) {
                list.put(user.toJson());
            }
            SpHelper sp = new SpHelper(context, Constants.SP_NAME);
            sp.putString(SP_USERS, list.toString());
            sp.putString(SP_CURRENT, currentUser == null ? "" : currentUser.ggid);
            sp.putString(SP_GUEST, guestUser == null ? "" : guestUser.ggid);
            sp.putString(SP_HISTORY, new JSONArray(history).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Forgets every user of this device (after the account was deleted). */
    public static synchronized void clearAccountUsers() {
        load();
        // Clears users, the current user and the guest, then saves. The email history list is not
        // touched.
        users.clear();
        currentUser = null;
        guestUser = null;
        saveAccountUsersToSp();
    }

    /** The emails logged in with on this device, the latest first. */
    public static synchronized List<String> getHistoryUsers() {
        load();
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(history);
    }

    public static synchronized void addHistoryUser(String email) {
        load();
        // Removing before inserting moves a repeated address to the front. For example, [b, a]
        // plus a gives [a, b].
        history.remove(email);
        history.add(0, email);
        saveAccountUsersToSp();
    }

    public static synchronized void deleteUserFromHistory(String email) {
        load();
        history.remove(email);
        saveAccountUsersToSp();
    }

    /**
     * Not saved to preferences, so the flag returns to true in a new process.
     */
    public static void setIsGpLoginVisible(boolean visible) {
        isGpLoginVisible = visible;
    }

    public static boolean isGpLoginVisible() {
        return isGpLoginVisible;
    }

    public static void setReloginViewVisible(boolean visible) {
        isReloginViewVisible = visible;
    }

    public static boolean isReloginViewVisible() {
        return isReloginViewVisible;
    }
}
