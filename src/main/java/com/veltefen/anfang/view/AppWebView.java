/*
 * Can only be inflated from layout XML, since its sole constructor takes an AttributeSet; load
 * just forwards to loadUrl.
 */
package com.veltefen.anfang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that keeps the pages it opens inside itself.
 */
public class AppWebView extends WebView {

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load in this view rather than in an external
        // browser.
        setWebViewClient(new WebViewClient());
    }

    public void load(String url) {
        loadUrl(url);
    }
}
