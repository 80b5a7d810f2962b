package com.fenbenix.sdk.account.activity;

import android.os.Bundle;
import android.view.WindowManager;

/** A screen with text fields: the keyboard resizes it and starts hidden. */
public abstract class BaseEditorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
    }
}
