/*
 * Login screen of the account sub-fragment: onCreateView inflates the shared layout, fills the
 * email field from the active login user's active account when its mode is 2, and sets the button
 * text and which views are visible. If history users exist, it builds a dropdown popup listing
 * them, opened by the triangle icon; picking an entry fills the email field. The popup's dismiss
 * listener records a timestamp that the triangle's click handler checks to ignore a tap that just
 * closed the popup. A submit click reaches onAccountLoginClicked only when a listener is set and
 * checkInputValid passes.
 */
package com.fenbenix.sdk.account.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.adapter.AccountHistoryAdapter;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.listener.UserHistoryListener;

import java.util.List;

public class AccountLoginSubFragment extends AccountBaseSubFragment {

    private ListView historyUserListView;
    private List<String> userHistoryList;
    /**
     * Time in milliseconds of the last popup dismissal; starting at 0 means the first triangle tap
     * always passes the 120 ms check.
     */
    private long lastDissmissTime = 0l;

  private void hideKeyboard(View v) {
    InputMethodManager imm =
        (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

    /**
     * Only swaps the triangle icon (top while the popup is open, bottom when closed); it neither
     * shows nor hides the popup.
     */
    private void showHistoryView(boolean isShow) {
        if (isShow) {
            mTrangleIv.setImageDrawable(getResources().getDrawable(R.drawable.aas_login_triangle_top));
        } else {
            mTrangleIv.setImageDrawable(getResources().getDrawable(R.drawable.aas_login_triangle_bottom));
        }
    }

    @Override
  public void onClick(View v) {
    super.onClick(v);
    final int viewId = v.getId();
    // Without a listener no click is handled here, but the base class onClick has already run.
    if (mLoginListener == null) {
      return;
    }

    if (viewId == R.id.sub_submit_btn) {
      if (checkInputValid()) {
        mLoginListener.onAccountLoginClicked(mInputEmail.getText().toString(), mPassword);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mSubFragmentType = Constants.SUB_FRAGMENT_TYPE_LOGIN;
    View rootView = inflater.inflate(R.layout.aas_fragment_login_sub, container, false);
    initView(rootView);
      LoginUser loginUser = LoginUserManager.getCurrentActiveLoginUser();
      if (loginUser != null) {
          Account account = loginUser.findActivedAccount();
          if (account != null) {
              // Only an account with mode 2 fills the email field; otherwise it stays as initView
              // left it.
              if (account.mode == 2) {
                  mInputEmail.setText(account.accountName);
              }
          }
      }

    mActionButton.setText(getString(R.string.aas_string_action_login));
    mForgotPassword.setVisibility(View.VISIBLE);
    mProtocolLayout.setVisibility(View.GONE);

      userHistoryList = LoginUserManager.getHistoryUsers();
   if (userHistoryList != null && !userHistoryList.isEmpty()) {
    mTrangleIv.setVisibility(View.VISIBLE);
    View contentView = getLayoutInflater().inflate(R.layout.aas_history_pop_root, null);
    int w = Utils.dip2px(getActivity(), 250);
    int h = ViewGroup.LayoutParams.WRAP_CONTENT;
    PopupWindow mPopupWindow = new PopupWindow(contentView, w, h);
    historyUserListView = contentView.findViewById(R.id.lv_history_account);
    // Setting a background lets the outside touches allowed on the next line dismiss the popup on
    // older platform versions.
    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    mPopupWindow.setOutsideTouchable(true);
    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
        lastDissmissTime = System.currentTimeMillis();
        showHistoryView(false);
      }
    });

    AccountHistoryAdapter historyAdapter = new AccountHistoryAdapter(getActivity(), R.layout.aas_item_history_account, userHistoryList, new UserHistoryListener() {
      // Once the adapter reports the history cleared, the triangle is hidden so the empty popup
      // cannot be reopened.
      @Override public void onHistoryCleared() {
        mTrangleIv.setVisibility(View.GONE);
      }
    });

    historyUserListView.setAdapter(historyAdapter);
    historyUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes userHistoryList, the same list the adapter displays.
        mInputEmail.setText(userHistoryList.get(position));
        mPopupWindow.dismiss();
        showHistoryView(false);
      }
    });

    mTrangleIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Ignore the tap that just dismissed the popup through an outside touch
          long time = System.currentTimeMillis() - lastDissmissTime;
          // Example: a tap on the triangle dismisses the popup at time t and the click arrives at
          // t+50; 50 is not above 120, so the popup is not reopened.
          if (!mPopupWindow.isShowing() && time > 120l) {
            // Hides the keyboard before anchoring the popup directly below the email field at zero
            // offset.
            hideKeyboard(mInputEmail);
            mPopupWindow.showAsDropDown(mInputEmail, 0, 0);
              showHistoryView(true);
          }
        }
    });
   } else {
    // With no history, no popup is built and historyUserListView stays null.
    mTrangleIv.setVisibility(View.GONE);
   }

    return rootView;
  }

}
