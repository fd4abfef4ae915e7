/*
 * Shows a web page whose address comes in the url extra set by newIntent. The toolbar title is
 * replaced by each page's title as it loads. Back moves through the page history before leaving,
 * and the WebView is destroyed with the activity.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;

/**
 * Opens a home banner's link; the title follows the page's.
 */
public class BannerWebViewActivity extends ToolBarActivity {
    private static final String EXTRA_URL = "url";
    private WebView webView;

    /**
     * Building the intent here keeps the extra key the same as the one onCreate reads.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, BannerWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_web_view);
        final TextView pageName = findViewById(R.id.page_name);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each page that loads, so the title follows navigation inside the
                // view.
                pageName.setText(title);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // An empty link leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy runs before super.onDestroy, so the page and its scripts are released with the
        // screen.
        webView.destroy();
        super.onDestroy();
    }
}
