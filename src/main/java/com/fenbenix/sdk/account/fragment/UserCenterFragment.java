/*
 * Shows either the login panel or the logged-in user panel; refresh picks one from the current
 * active user and the switchingAccount flag. The login panel hosts a login or register child tab
 * that reports submits back here through LoginListener, and they are passed on to the
 * LoginPresenter. Third-party buttons and bind rows go through a ThirdLoginSdkDelegate instead.
 * Login outcomes arrive at onUserLoginSuccessed or onUserLoginFailed and are posted to the main
 * thread, where the loading overlay is hidden and refresh redraws the panels. switchingAccount
 * lets a logged-in user see the login tabs until a login succeeds or back is pressed.
 */
package com.fenbenix.sdk.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.activity.AASDeleteAccountActivity;
import com.fenbenix.sdk.account.activity.AccountLoginInterface;
import com.fenbenix.sdk.account.activity.AccountUserChangeEmailActivity;
import com.fenbenix.sdk.account.adapter.UserAccountBindAdatper;
import com.fenbenix.sdk.account.adapter.UserManagerAdatper;
import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginPresenter;
import com.fenbenix.sdk.account.business.LoginPresenterImpl;
import com.fenbenix.sdk.account.data.adapter.UserBindData;
import com.fenbenix.sdk.account.data.adapter.UserOperationData;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.ThirdSdkFactory;
import com.fenbenix.sdk.account.third.ThirdSdkLoginCallback;
import com.fenbenix.sdk.account.third.ThirdSdkUnbindCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user centre. Logged out: the login and register tabs and the third-party buttons. Logged
 * in: the account id, the bind list (bind or unbind email, Facebook, Google, Twitter) and the
 * menu (switch account, change email, delete account).
 */
public class UserCenterFragment extends BaseFragment implements AccountLoginInterface, AccountBaseSubFragment.LoginListener {
    /**
     * Menu row types, carried in each UserOperationData and dispatched on by onMenuClicked.
     */
    static final int MENU_SWITCH_ACCOUNT = 1;
    static final int MENU_CHANGE_EMAIL = 2;
    static final int MENU_DELETE_ACCOUNT = 3;
    /**
     * Account modes of the bind list, in display order. Mode 2 is the email account and always
     * gets a row; 3, 4 and 6 are Facebook, Google and Twitter (per modeName) and appear only when
     * their SDK library exists.
     */
    private static final int[] BIND_MODES = {2, 3, 4, 6};

    private LoginPresenter presenter;
    /**
     * The delegate of the last login or bind that was started. It is kept so onActivityResult can
     * forward results to it, and it is exited before a new one replaces it.
     */
    private ThirdLoginSdkDelegate thirdSdk;
    private View loginPanel;
    private View userPanel;
    private TextView userIdView;
    private View errorLayout;
    private TextView errorText;
    private View loading;
    private UserAccountBindAdatper bindAdapter;
    private UserManagerAdatper menuAdapter;
    /**
     * True while a logged-in user is being shown the login tabs, to switch account or to bind an
     * email; refresh then treats the user as logged out. Cleared on a successful login or by the
     * back key.
     */
    private boolean switchingAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.aas_fragment_user_center, container, false);
        // The presenter gets this fragment as its AccountLoginInterface, so its results come back
        // through onUserLoginSuccessed and onUserLoginFailed.
        presenter = new LoginPresenterImpl(this);
        ((TextView) root.findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_user_center);
        root.findViewById(R.id.aas_user_manager_title_back).setOnClickListener(v -> {
            LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
            // Logs the mode of the current login, or 0 when nobody is logged in.
            AccountLog.logUserCenterExit(user == null ? 0 : user.getLoginedMode());
            requireActivity().finish();
        });
        loginPanel = root.findViewById(R.id.aas_login_panel);
        userPanel = root.findViewById(R.id.aas_user_panel);
        userIdView = root.findViewById(R.id.aas_tv_user_id);
        errorLayout = root.findViewById(R.id.aas_error_layout);
        errorText = root.findViewById(R.id.aas_error_message);
        loading = root.findViewById(R.id.aas_loading_layout);
        root.findViewById(R.id.aas_error_close).setOnClickListener(v -> errorLayout.setVisibility(View.GONE));
        root.findViewById(R.id.aas_tab_login).setOnClickListener(v -> showTab(Constants.SUB_FRAGMENT_TYPE_LOGIN));
        root.findViewById(R.id.aas_tab_regist).setOnClickListener(v -> showTab(Constants.SUB_FRAGMENT_TYPE_REGIST));
        // Google shows only when LoginUserManager allows it and its SDK exists; Facebook and
        // Twitter need only their SDK.
        setupThirdButton(root.findViewById(R.id.aas_btn_google), 4, LoginUserManager.isGpLoginVisible());
        setupThirdButton(root.findViewById(R.id.aas_btn_facebook), 3, true);
        setupThirdButton(root.findViewById(R.id.aas_btn_twitter), 6, true);

        bindAdapter = new UserAccountBindAdatper(requireContext());
        // The adapter's second argument is ignored, because the row itself carries its account
        // mode.
        bindAdapter.setOnItemClickListener((data, mode) -> onBindItemClicked((UserBindData) data));
        RecyclerView bindList = root.findViewById(R.id.aas_bind_list);
        bindList.setLayoutManager(new LinearLayoutManager(requireContext()));
        bindList.setAdapter(bindAdapter);
        menuAdapter = new UserManagerAdatper(requireContext());
        menuAdapter.setOnItemClickListener((data, type) -> onMenuClicked(type));
        RecyclerView menuList = root.findViewById(R.id.aas_manager_list);
        menuList.setLayoutManager(new LinearLayoutManager(requireContext()));
        menuList.setAdapter(menuAdapter);

        // Logs whether the screen opened for a logged-out user.
        AccountLog.logShowLoginUI(LoginUserManager.getCurrentActiveLoginUser() == null);
        refresh();
        return root;
    }

    private void setupThirdButton(View button, final int mode, boolean visible) {
        // The button is GONE whenever visible is false or the mode's library is missing, but it
        // still gets the listener below.
        button.setVisibility(visible && ThirdSdkFactory.isExistSdkLib(mode) ? View.VISIBLE : View.GONE);
        // false means a plain login, so startThirdSdk logs the button click.
        button.setOnClickListener(v -> startThirdSdk(mode, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only when LoginCenter's flag is set, and clears it first so later resumes skip
        // the rebuild.
        if (LoginCenter.isFreshUserManagerUI()) {
            LoginCenter.setFreshUserManagerUI(false);
            refresh();
        }
    }

    private void refresh() {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        // A saved user who is not logged in, or a user in the middle of switching, gets the login
        // panel. For example, a logged-in user with switchingAccount true gives loggedIn false.
        boolean loggedIn = user != null && user.isNowLogined && !switchingAccount;
        loginPanel.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        userPanel.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (!loggedIn) {
            // Adds the login tab only when no tab is hosted yet, so a tab already chosen by
            // showTab (such as register, for binding an email) is not replaced.
            if (getChildFragmentManager().findFragmentById(R.id.aas_sub_fragment_container) == null) {
                showTab(Constants.SUB_FRAGMENT_TYPE_LOGIN);
            }
            return;
        }
        // Shows the user's ggid through the formatted id string.
        userIdView.setText(getString(R.string.aas_string_usermanger_id, user.ggid));
        bindAdapter.setDataList(bindRows(user));
        menuAdapter.setDataList(menuRows(user));
    }

    private List<UserBindData> bindRows(LoginUser user) {
        List<UserBindData> rows = new ArrayList<>();
        for (int mode : BIND_MODES) {
            // Email (2) needs no SDK; any other mode whose library is absent gets no row.
            if (mode != 2 && !ThirdSdkFactory.isExistSdkLib(mode)) {
                continue;
            }
            UserBindData row = new UserBindData();
            row.accountMode = mode;
            row.text = getString(modeName(mode));
            // A mode counts as bound when the user has an account of that mode.
            row.status = getString(user.findAccountByMode(mode) != null ? R.string.aas_string_bound : R.string.aas_string_not_bound);
            row.iconid = modeIcon(mode);
            rows.add(row);
        }
        return rows;
    }

    private List<UserOperationData> menuRows(LoginUser user) {
        List<UserOperationData> rows = new ArrayList<>();
        // Switching account is offered only when LoginUserManager allows the relogin view.
        if (LoginUserManager.isReloginViewVisible()) {
            rows.add(menuRow(MENU_SWITCH_ACCOUNT, R.string.aas_string_switch_account));
        }
        // Change email appears only for users with an email account.
        if (user.findAccountByMode(2) != null) {
            rows.add(menuRow(MENU_CHANGE_EMAIL, R.string.aas_string_change_email));
        }
        if (LoginCenter.isDeleteAccountEnabled()) {
            rows.add(menuRow(MENU_DELETE_ACCOUNT, R.string.aas_string_delete_account));
        }
        return rows;
    }

    private UserOperationData menuRow(int type, int text) {
        UserOperationData row = new UserOperationData();
        row.type = type;
        row.text = getString(text);
        row.iconid = R.drawable.aas_icon_menu;
        return row;
    }

    /**
     * Any mode other than 3, 4 or 6, including 2, falls to the email name; modeIcon follows the
     * same mapping.
     */
    private static int modeName(int mode) {
        switch (mode) {
            case 3:
                return R.string.aas_string_facebook;
            case 4:
                return R.string.aas_string_google;
            case 6:
                return R.string.aas_string_twitter;
            default:
                return R.string.aas_string_email;
        }
    }

    private static int modeIcon(int mode) {
        switch (mode) {
            case 3:
                return R.drawable.aas_icon_facebook;
            case 4:
                return R.drawable.aas_icon_google;
            case 6:
                return R.drawable.aas_icon_twitter;
            default:
                return R.drawable.aas_icon_email;
        }
    }

    private void showTab(int type) {
        // Logs true for the register tab.
        AccountLog.logAASTabClick(type == Constants.SUB_FRAGMENT_TYPE_REGIST);
        AccountBaseSubFragment tab = type == Constants.SUB_FRAGMENT_TYPE_REGIST
                ? new AccountRegistSubFragment() : new AccountLoginSubFragment();
        tab.setLoginListener(this);
        // commitNow applies the replace at once, so a findFragmentById right after sees the new
        // tab. Each call builds a fresh tab, so anything typed in the old one is dropped.
        getChildFragmentManager().beginTransaction().replace(R.id.aas_sub_fragment_container, tab).commitNow();
    }

    private void onBindItemClicked(UserBindData row) {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        boolean bound = user.findAccountByMode(row.accountMode) != null;
        // An email bound already cannot be changed from this row, and tapping it does nothing. An
        // unbound email row opens the register tab, whose submit goes to accountRegistOrBind.
        if (row.accountMode == 2) {
            if (!bound) {
                // Set before refresh so that it shows the login panel with the register tab
                // instead of the user panel.
                switchingAccount = true;
                showTab(Constants.SUB_FRAGMENT_TYPE_REGIST);
                refresh();
            }
            return;
        }
        // A third-party row toggles: a bound mode is unbound, and an unbound mode is bound through
        // its SDK.
        if (bound) {
            unbindThirdSdk(row.accountMode);
        } else {
            startThirdSdk(row.accountMode, true);
        }
    }

    private void onMenuClicked(int type) {
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        if (type == MENU_SWITCH_ACCOUNT) {
            // Same pattern as the email bind, but with the login tab; back or a successful login
            // clears the flag.
            switchingAccount = true;
            showTab(Constants.SUB_FRAGMENT_TYPE_LOGIN);
            refresh();
        } else if (type == MENU_CHANGE_EMAIL) {
            startActivity(new Intent(getActivity(), AccountUserChangeEmailActivity.class));
        } else if (type == MENU_DELETE_ACCOUNT) {
            // The delete screen receives a title and the current user's ggid.
            startActivity(new Intent(getActivity(), AASDeleteAccountActivity.class)
                    .putExtra("title", getString(R.string.aas_string_delete_account))
                    .putExtra("ggid", user.ggid));
        }
    }

    private void startThirdSdk(int mode, boolean bind) {
        // Exits the previous delegate so that only the newest one is active and receives
        // onActivityResult.
        if (thirdSdk != null) {
            thirdSdk.exit();
        }
        thirdSdk = ThirdSdkFactory.newThirdSdkLoginDeleage(mode);
        // A null delegate from the factory is reported through the normal failure path as a
        // third-party SDK error.
        if (thirdSdk == null) {
            onUserLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            return;
        }
        // Only logins are logged as button clicks; binds are not.
        if (!bind) {
            AccountLog.logLoginButtonClick(mode);
        }
        ThirdSdkLoginCallback callback = new ThirdSdkLoginCallback() {
            @Override
            public void onLoginStart() {
                // The overlay appears only once the SDK reports its start, and is posted to the
                // main thread.
                ThreadHelper.runOnMainThread(() -> loading.setVisibility(View.VISIBLE));
            }

            @Override
            public void onLoginSuccess(LoginUser loginUser) {
                // Login and bind share these success and failure handlers, so a successful bind
                // also reaches the app's login callbacks and triggers a refresh.
                onUserLoginSuccessed(loginUser);
            }

            @Override
            public void onLoginFailed(int reason) {
                onUserLoginFailed(reason);
            }
        };
        if (bind) {
            thirdSdk.bind(requireActivity(), callback);
        } else {
            thirdSdk.login(requireActivity(), callback);
        }
    }

    private void unbindThirdSdk(final int mode) {
        // A fresh delegate that is not stored in thirdSdk, so activity results are never forwarded
        // to it.
        ThirdLoginSdkDelegate sdk = ThirdSdkFactory.newThirdSdkLoginDeleage(mode);
        loading.setVisibility(View.VISIBLE);
        sdk.unbind(requireActivity(), new ThirdSdkUnbindCallback() {
            @Override
            public void onSuccess(String result) {
                LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
                // Marks the mode unbound locally and saves all users before the redraw, so the
                // bind list then shows it as not bound.
                user.bindAccount(mode, false);
                LoginUserManager.saveAccountUsersToSp();
                ThreadHelper.runOnMainThread(() -> {
                    // If the fragment was detached while the request ran, the UI is left alone,
                    // but the local unbind above is kept.
                    if (isAdded()) {
                        loading.setVisibility(View.GONE);
                        Utils.showToastTip(requireContext(), getString(R.string.aas_string_unbind_done), false);
                        refresh();
                    }
                });
            }

            @Override
            public void onFail(Throwable throwable, final int code) {
                ThreadHelper.runOnMainThread(() -> {
                    if (isAdded()) {
                        loading.setVisibility(View.GONE);
                        // The failure code is turned into a message through the unbind error
                        // table.
                        showError(getString(AASErrors.getUnbindErrorMessage(code)));
                    }
                });
            }
        });
    }

    @Override
    public void onAccountLoginClicked(String email, String password) {
        // Email login is logged as mode 2, the same mode the bind list uses for email.
        AccountLog.logLoginButtonClick(2);
        loading.setVisibility(View.VISIBLE);
        presenter.accountLogin(email, password);
    }

    @Override
    public void onAccountRegistClicked(String email, String password) {
        loading.setVisibility(View.VISIBLE);
        // The one password is passed as both password arguments of accountRegistOrBind.
        presenter.accountRegistOrBind(email, password, password);
    }

    /** Tells the app the token and game guest id of the user, as the silent login does. */
    @Override
    public void onUserLoginSuccessed(final LoginUser loginUser) {
        ThreadHelper.runOnMainThread(() -> {
            int mode = loginUser.getLoginedMode();
            // Each app callback is optional and checked for null. Both run even when the fragment
            // is detached, so the app hears of the login either way.
            if (LoginCenter.getGgidLoginCallback() != null) {
                LoginCenter.getGgidLoginCallback().onGameGuestIdLoginSuccess(loginUser.ggid, mode);
            }
            if (LoginCenter.getTokenLoginCallback() != null) {
                LoginCenter.getTokenLoginCallback().onUserTokenLoginSuccess(loginUser.token, mode);
            }
            if (isAdded()) {
                // Clears switchingAccount so refresh shows the panel of the newly logged-in user.
                switchingAccount = false;
                loading.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                refresh();
            }
        });
    }

    @Override
    public void onUserLoginFailed(final int errorCode) {
        ThreadHelper.runOnMainThread(() -> {
            if (isAdded()) {
                loading.setVisibility(View.GONE);
                // The error code is turned into a message through the login error table.
                showError(getString(AASErrors.getLoginErrorMessge(errorCode)));
            }
        });
    }

    private void showError(String message) {
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the last started delegate, which may complete its login or bind
        // through another activity.
        if (thirdSdk != null) {
            thirdSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back from the login tabs of "switch account" returns to the logged-in user. */
    @Override
    public boolean onBackKeyDown() {
        // Back is consumed only while switching; returning false leaves the key to the activity.
        if (switchingAccount) {
            switchingAccount = false;
            refresh();
            return true;
        }
        return false;
    }
}
