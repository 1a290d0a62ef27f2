package com.ixnevex.appfactory;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/** The start ad's page: its title over the ad's url in a WebView. Back returns to the launch. */
public class StartAdInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_ad_info);
        ((TextView) findViewById(R.id.ad_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.ad_web);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
