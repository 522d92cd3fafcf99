/*
 * A Tencent X5 WebView whose attribute-set constructor, its only one, enables JavaScript and DOM
 * storage and installs a default WebViewClient on every instance.
 */
package com.renvefen.h5.stoneage.wsyx.xmw.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.setWebViewClient(new WebViewClient());
    }
}
