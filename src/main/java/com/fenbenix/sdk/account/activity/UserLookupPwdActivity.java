/*
 * Hosts the password-recovery fragment and lets that fragment handle the Back key first.
 */
package com.fenbenix.sdk.account.activity;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.fragment.BaseFragment;

/**
 * 描述: 找回密码页面
 *
 */
public class UserLookupPwdActivity extends BaseEditorActivity {

    private BaseFragment baseFragment;

    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_user_lookup_pwd_layout;
    }

    @Override
    public void initView() {
        FragmentManager manager = getSupportFragmentManager();
        baseFragment = (BaseFragment) manager.findFragmentById(R.id.aas_fragment_user_lookup_pwd);
    }

    /**
     * When Back is released, a fragment whose onBackKeyDown returns true consumes the event.
     * Otherwise, or when no fragment was found, the default activity handling runs.
     */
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
}
