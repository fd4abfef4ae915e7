/*
 * Loads one of two fixed pages into a WebView, picked by the flag extra, and sets the toolbar
 * title to match. Any other flag, or none, leaves the page blank and untitled. Back moves through
 * the page history before closing, and the WebView is destroyed with the activity.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.utils.Constant;

/**
 * The app's own pages, chosen by extra "flag": feilvcheck 费率说明, userlicenseagreement 用户协议.
 */
public class WebViewActivity extends ToolBarActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView pageName = findViewById(R.id.page_name);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        String flag = getIntent().getStringExtra("flag");
        if ("feilvcheck".equals(flag)) {
            pageName.setText("费率说明");
            webView.loadUrl(Constant.FEE_RATE);
        } else if ("userlicenseagreement".equals(flag)) {
            pageName.setText("用户协议");
            webView.loadUrl(Constant.USER_AGREEMENT);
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
        // destroy runs before super.onDestroy, so the page is released with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
