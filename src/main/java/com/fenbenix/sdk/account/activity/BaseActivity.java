/*
 * Template for the SDK's activities. onCreate runs a fixed sequence that subclasses fill in
 * through the abstract layout and view hooks and through optional intent and saved-state hooks.
 */
package com.fenbenix.sdk.account.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbenix.sdk.account.utils.DisplayUtil;

/**
 * 描述: 基础Activity页面类定义
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 获取需要显示的布局ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is parsed before the display is set and before the layout is inflated, so
        // subclasses can prepare state that the layout will need.
        parseIntentData(getIntent());

        // 设置默认的Display
        DisplayUtil.setDefaultDisplay(this);

        // 这里要在设置Display后
        // 设置content View
        setContentView(getLayoutId());

        // 获取上次的数据
        parseSavedInstanceStateData(savedInstanceState);
        // init view
        initView();
    }

    /**
     * The default hooks do nothing; subclasses override them only when needed.
     */
    public void parseIntentData(Intent intent) {

    }

    public void parseSavedInstanceStateData(Bundle savedInstanceState) {

    }
}
