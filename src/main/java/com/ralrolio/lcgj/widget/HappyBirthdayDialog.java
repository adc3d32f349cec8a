/*
 * Loads the page named by the intent's url extra, passed through UrlBuilder.toServer, into a
 * WebView with JavaScript on, and closes through exit when the close button is tapped. onDestroy
 * releases the WebView before the activity goes away.
 */
package com.ralrolio.lcgj.widget;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.view.base.BaseActivity;

/**
 * The birthday greeting: the page of extra "url" in a dialog window, with a close button.
 */
public class HappyBirthdayDialog extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_dialog);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without the extra nothing is loaded, and the window shows an empty page with its close
        // button.
        if (url != null) {
            webView.loadUrl(UrlBuilder.toServer(url));
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
