/*
 * Displays a web page in a WebView with JavaScript enabled. Both the starting URL and every link
 * the page follows are rewritten through UrlBuilder.toServer, so all loads stay inside this view.
 * A progress bar tracks loading and the title bar follows the page title. Back steps through the
 * WebView history before it leaves the screen, and the WebView is destroyed with the activity.
 */
package com.ralrolio.lcgj.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.view.base.BaseActivity;

/**
 * Shows a page (extra "url"): an agreement in the assets or a server page such as the member
 * benefits. The title is the page's title.
 */
public class AgreementActivity extends BaseActivity {

    /**
     * Kept as a field because onKeyDown and onDestroy need it after onCreate.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        final TextView titleText = (TextView) findViewById(R.id.title_center_text);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.btn_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps link taps in this WebView instead
                // of handing them to another app. It also gives followed links the same rewriting
                // as the first URL.
                view.loadUrl(UrlBuilder.toServer(url));
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar hides once loading reaches 100 and reappears when a new page starts
                // loading.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra the view stays blank.
        if (url != null) {
            webView.loadUrl(UrlBuilder.toServer(url));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
