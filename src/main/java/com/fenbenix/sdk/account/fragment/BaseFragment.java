package com.fenbenix.sdk.account.fragment;

import androidx.fragment.app.Fragment;

/** A screen part of the SDK's activities; it may take the back key. */
public class BaseFragment extends Fragment {
    /** True when the fragment handled the back key itself. */
    public boolean onBackKeyDown() {
        return false;
    }
}
