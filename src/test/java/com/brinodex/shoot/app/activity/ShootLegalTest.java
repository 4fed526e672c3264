/*
 * Starts the legal screen with a "url" extra and checks the following. The web view loads exactly
 * that URL. The progress bar shows when the page starts and hides when it finishes. Finishing also
 * makes the activity load a javascript: URL into the page.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShootLegalTest {

    @Test
    public void loadsTheUrlExtraWithProgressShownWhileLoading() {
        String url = "file:///android_asset/legal.html";
        ShootLegal legal = ShootHost.start(ShootLegal.class,
                new Intent(ShootHost.app(), ShootLegal.class).putExtra("url", url));
        WebView web = (WebView) legal.findViewById(R.id.legalWebView);
        View progress = legal.findViewById(R.id.progressBar);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The activity's client is taken from the web view and its callbacks are called by hand,
        // because under Robolectric the web view fires no page events itself.
        WebViewClient engine = shadowOf(web).getWebViewClient();
        engine.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        engine.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        // The last loaded URL changes after onPageFinished, so the script is loaded only once the
        // page is done.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
    }
}
