/*
 * Checks the log collector across two screens. The home screen adds the collector menu item only
 * while the global java.util.logging logger is at Level.ALL. The collector writes the app log into
 * an HTML temp file. Its send item starts an intent whose EXTRA_INTENT shares that file as
 * EXTRA_STREAM. Destroying the collector deletes the file.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.util.Log;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Needs stubs/logcat on PATH and -Drobolectric.logging=target/app.log, as pom.xml sets them. */
@RunWith(RobolectricTestRunner.class)
public class ShootLogCollectorTest {

    @Test
    public void atLevelAllHomeOffersTheLogAsHtmlToShareAndDeletesItOnClose() throws Exception {
        ShootHost.install();
        ShootSendReceiveActivity home = ShootHost.start(ShootSendReceiveActivity.class, null);
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        // At the default logger level the item must be absent.
        assertNull(menu.findItem(R.id.menu_view_log_collector));
        // Level.ALL is set only around the second menu build. The finally resets it to null, which
        // makes the logger inherit its parent level again, so other tests are unaffected.
        Logger.getLogger("global").setLevel(Level.ALL);
        try {
            home.onCreateOptionsMenu(menu);
        } finally {
            Logger.getLogger("global").setLevel(null);
        }
        // A marker line is written to the log, and later searched for in the HTML.
        Log.i("LogCollectorTest", "a line of the app's log");
        // The item stays in the menu after the level reset, because the check happens only while
        // the menu is built.
        menu.performIdentifierAction(R.id.menu_view_log_collector, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The collector is built from the intent home actually started, so any extras home put on
        // it reach it.
        ActivityController<ShootLogCollector> collector = Robolectric.buildActivity(ShootLogCollector.class, next).setup();
        File html = collector.get().tempFile;
        assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("a line of the app's log"));

        shadowOf(collector.get()).clickMenuItem(R.id.menu_send_logs);
        Intent share = shadowOf(collector.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be the very temp file the collector wrote.
        assertEquals(Uri.fromFile(html), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Going through pause, stop and destroy is what triggers the file's deletion.
        collector.pause().stop().destroy();
        assertFalse(html.exists());
    }
}
