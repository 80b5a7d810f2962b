/*
 * Shows a web page in an AASWebView, with the title and URL taken from the intent extras, behind a
 * loading overlay that hides when the first page finishes. After that first load the WebView
 * client is replaced, so later navigations are handed to an external viewer through ACTION_VIEW
 * instead of loading here. Back, from either the title button or the system key, walks the WebView
 * history first and destroys the WebView before leaving.
 */
package com.fenbenix.sdk.account.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.view.AASWebView;

public class AASProtocolActivity extends BaseActivity {
    AASWebView webView;
    private TextView aas_user_common_title_textview;
    private ImageButton titileBackBtn;

    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_protocol;
    }

    @Override
    public void initView() {
        aas_user_common_title_textview = findViewById(R.id.aas_user_common_title_textview);
        titileBackBtn = findViewById(R.id.aas_user_manager_title_back);
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("title", "");
        String webUrl = extras.getString("webUrl", "");
        showLoadingUI();
        aas_user_common_title_textview.setText(title);
        webView = findViewById(R.id.aas_protocol_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingUI();
                // Swapping the client inside onPageFinished lets the initial URL load in place,
                // while every navigation after the first finished page leaves the WebView.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //任何重定向的url直接使用浏览器打开
                        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Tags the view intent with this app's package name for the browser.
                        intent.putExtra("com.android.browser.application_id",getPackageName());
                        startActivity(intent);
                        // Returning true stops the WebView from loading the URL itself.
                        return true;
                    }
                });
            }
        });
        webView.loadUrl(webUrl);
        titileBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: go back in history when possible; otherwise child
                // views are removed and the WebView destroyed before the activity closes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    webView.removeAllViews();
                    webView.destroy();
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.removeAllViews();
            webView.destroy();
            super.onBackPressed();
        }
    }

    /**
     * runOnUiThread runs immediately when already on the UI thread and posts the change otherwise.
     */
    private void hideLoadingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.GONE);
            }
        });
    }

    private void showLoadingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.VISIBLE);
            }
        });
    }
}
