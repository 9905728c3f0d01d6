package com.solmera.ngage.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given in the "webUrl" extra (see Helper.showWebPage) in a full-screen WebView.
 * Links open inside the same view rather than in a browser.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // A missing extra leaves the view blank.
        String url = getIntent().getStringExtra("webUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
