/*
 * Adds nothing to WebView; the two constructors let it be built in code or inflated from a layout.
 */
package com.fenbenix.sdk.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the protocol page. */
public class AASWebView extends WebView {
    public AASWebView(Context context) {
        super(context);
    }

    public AASWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
