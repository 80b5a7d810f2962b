/*
 * Registration screen: it reuses the login layout under the regist sub-fragment type, shows the
 * protocol layout and hides the forgot-password link. Validated submit clicks forward the email
 * and password to onAccountRegistClicked.
 */
package com.fenbenix.sdk.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.Constants;

public class AccountRegistSubFragment extends AccountBaseSubFragment {
  @Override
  public void onClick(View v) {
    super.onClick(v);
    final int viewId = v.getId();
    if (mLoginListener == null) {
      return;
    }

    if (viewId == R.id.sub_submit_btn) {
      if (checkInputValid()) {
        mLoginListener.onAccountRegistClicked(mInputEmail.getText().toString(), mPassword);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mSubFragmentType = Constants.SUB_FRAGMENT_TYPE_REGIST;
    View rootView = inflater.inflate(R.layout.aas_fragment_login_sub, container, false);
    initView(rootView);

    mActionButton.setText(getString(R.string.aas_string_action_regist));
    mForgotPassword.setVisibility(View.GONE);
    mProtocolLayout.setVisibility(View.VISIBLE);

   // This screen builds no history popup, so the triangle is always hidden.
   mTrangleIv.setVisibility(View.GONE);

    return rootView;
  }
}
