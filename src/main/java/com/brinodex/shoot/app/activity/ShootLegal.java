/*
 * Shows the page named by the "url" intent extra in a WebView. A progress bar appears when a page
 * starts loading and hides when it finishes. A nested WebViewClient keeps link navigation inside
 * the same view and, after each load, runs a script that pads the page body horizontally.
 */
package com.brinodex.shoot.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brinodex.shoot.app.R;

public class ShootLegal extends ShootBaseActivity {
    private ProgressBar progress;
    private WebView legalWebView;

    private class LegalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The script below only takes effect because onCreate enables JavaScript before the
            // first load.
            progress.setVisibility(View.GONE);
            // add horizontal padding to the loaded page
            legalWebView.loadUrl("javascript:document.body.style.paddingLeft=\"14px\"; javascript:document.body.style.paddingRight=\"14px\"; void 0");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal);
        legalWebView = (WebView) findViewById(R.id.legalWebView);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        legalWebView.setWebViewClient(new LegalWebViewClient());
        // This must be on for the javascript: padding URL in onPageFinished to run.
        legalWebView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        legalWebView.loadUrl(url);
    }

    /**
     * Passes the value straight to the progress bar, so its range is the bar's own maximum.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }
}
