/*
 * Dumps the buffered system log through logcat into an HTML temp file in the external cache
 * directory, shows it in a WebView scrolled to the end, and offers a menu action that shares the
 * file. onCreate creates tempFile, onOptionsItemSelected attaches it to the share intent, and
 * onDestroy deletes it, so the file lives exactly as long as the activity.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinodex.shoot.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class ShootLogCollector extends ShootBaseActivity {

    protected WebView logCollectorWebview;
    protected File tempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_collector);

        logCollectorWebview = (WebView) findViewById(R.id.log_collector_webview);
        logCollectorWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        try {
            // The -d flag makes logcat print what is buffered and exit, so the read loop below
            // ends at end of stream instead of blocking. The threadtime format prefixes each line
            // with time, pid and tid.
            Process process = Runtime.getRuntime().exec(
                    new String[]{"logcat", "-d", "-v", "threadtime"});
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 32768);
            tempFile = File.createTempFile("bittorrent_logs", ".html", getApplicationContext().getExternalCacheDir());
            // Readable by everyone, so the app that receives the file: URI from the share intent
            // can open it.
            tempFile.setReadable(true, false);
            FileWriter output = new FileWriter(tempFile, true);
            output.write("<html><body>\n<pre>");
            String read;
            while ((read = br.readLine()) != null) {
                // Escaping & first matters: doing it after < and > would turn the &lt; just
                // produced into &amp;lt;. Log text containing angle brackets then shows literally
                // inside the pre block.
                output.write(read.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "\n");
            }
            output.write("</pre></body></html>\n");
            output.close();
            br.close();
            logCollectorWebview.loadUrl("file://" + tempFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure to run logcat or write the file aborts creation with an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        logCollectorWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Content may not be laid out yet when loading finishes, so the runnable reposts
                // itself while the page has no height yet and pageDown could not move it.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!logCollectorWebview.pageDown(true) && logCollectorWebview.getContentHeight() == 0) {
                            logCollectorWebview.post(this);
                        }
                    }
                });
            }
        });
        logCollectorWebview.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_send_logs, 0, R.string.send_logs)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send_logs) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
            sendIntent.setType("text/html");
            // The chooser lets the user pick the receiving app. It is shown with an empty title.
            startActivity(Intent.createChooser(sendIntent, ""));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tempFile.delete();
    }
}
