/*
 * Hosts the user-management fragment and finishes itself when a "CLOSE_ALL" broadcast arrives.
 * Activity results and Back key releases are passed on to that fragment. Before the layout is
 * inflated, it restores LoginCenter's context if that context is null. On destroy it notifies the
 * close callback and then unregisters the receiver that initView registered.
 */
package com.fenbenix.sdk.account.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.fragment.BaseFragment;

/**
 * 描述: 用户管理界面
 */
public class UserManagerActivity extends BaseEditorActivity implements AccountLoginInterface {

    private BaseFragment baseFragment;
    private static final String TAG = "AccountLoginSdk_";

    /**
     * This flag is passed to ContextCompat.registerReceiver on API 26 and above, so the close
     * receiver is registered as not exported.
     */
    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_user_manager_layout;
    }

    @Override
    public void initView() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE_ALL"); // 添加消息

        // Older versions use the plain registerReceiver call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.registerReceiver(this, closeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }

        FragmentManager manager = getSupportFragmentManager();
        // initView runs after setContentView, so the fragment declared in the layout already
        // exists when it is looked up by id.
        baseFragment = (BaseFragment) manager.findFragmentById(R.id.aas_fragment_user_root);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    //Fragment分发处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so that requests started from the fragment reach the fragment.
        baseFragment.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * BaseActivity.onCreate calls this before setContentView, so LoginCenter has a context before
     * the fragment in the layout is inflated.
     */
    @Override
    public void parseIntentData(Intent intent) {
        //增加逻辑，当appcontext为空的时候就初始化一下。
        if (LoginCenter.getContext() == null){
            LoginCenter.resetContext(getApplicationContext());
        }
        super.parseIntentData(intent);
    }

    @Override
    protected void onDestroy() {
        // The close callback is notified before the receiver is unregistered and before the base
        // class finishes destroying the activity.
        if (LoginCenter.getAasCloseUserCenterCallBack() != null) {
            LoginCenter.getAasCloseUserCenterCallBack().onClosed();
        }
        // This unregister matches the registration in initView; both version branches register the
        // same receiver object.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
    //Fragment分发处理
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (baseFragment != null) {
                if (baseFragment.onBackKeyDown()) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The login callbacks from AccountLoginInterface do nothing in this activity.
     */
    @Override
    public void onUserLoginFailed(int errorCode) {

    }

    @Override
    public void onUserLoginSuccessed(LoginUser loginUser) {

    }
}
