/*
 * Tests the feedback screen. In the first test, a local HTTP server from FeedbackServer stores
 * each post in a cache folder, and an account is added before Utils.init. The test checks that the
 * email field is prefilled, that sending finishes the screen and shows the sending and success
 * toasts, that exactly one report holds both the email and the message, and that no .fbc file
 * remains. The second test feeds three invalid inputs and expects the invalid-input toast each
 * time, with the screen left open.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.host.FeedbackServer;
import com.brinodex.shoot.host.ShootHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShootSendFeedbackTest {

    /**
     * Installs the host and then starts the screen. Both tests go through it, so each runs on a
     * freshly installed host.
     */
    private ShootSendFeedback open() {
        ShootHost.install();
        return ShootHost.start(ShootSendFeedback.class, new Intent(ShootHost.app(), ShootSendFeedback.class));
    }

    /**
     * Fills both fields before clicking send, since send reads them at click time.
     */
    private static void send(ShootSendFeedback feedback, String email, String message) {
        ((TextView) feedback.findViewById(R.id.emails)).setText(email);
        ((TextView) feedback.findViewById(R.id.message)).setText(message);
        shadowOf(feedback).clickMenuItem(R.id.send);
    }

    /** The feedback service's stand-in listens on port 80 of 127.0.0.1 (pom.xml's hosts file). */
    @Test
    public void prefilledFeedbackBecomesACoreReportThatIsPostedToTheFeedbackService() throws Exception {
        File posts = new File(ShootHost.app().getCacheDir(), "posts");
        HttpServer server = FeedbackServer.start(80, posts);
        try {
            shadowOf(AccountManager.get(ShootHost.app())).addAccount(new Account("me@example.com", "com.google"));
            Utils.init(ShootHost.app()); // the accounts as they were when the app's process started
            ShootSendFeedback feedback = open();
            TextView email = (TextView) feedback.findViewById(R.id.emails);
            assertEquals("me@example.com", email.getText().toString());
            send(feedback, email.getText().toString(), "Works well");
            assertTrue(feedback.isFinishing());
            String success = feedback.getString(R.string.feedback_success);
            // Waits up to 20000 for the success toast. showedToast searches all shown toasts, so
            // the earlier "sending" toast can still be checked after it.
            assertTrue(ShootHost.idleUntil(20000, () -> ShadowToast.showedToast(success)));
            assertTrue(ShadowToast.showedToast(feedback.getString(R.string.feedback_sending)));
            File[] received = posts.listFiles();
            // Exactly one file means the report was posted once.
            assertEquals(1, received.length);
            String report = new String(Files.readAllBytes(received[0].toPath()), "UTF-8");
            assertTrue(report, report.contains("me@example.com") && report.contains("Works well"));
            // After a successful post, no .fbc file may remain in the working directory.
            assertEquals(0, new File(Utils.getWorkingDirectory()).listFiles((dir, name) -> name.endsWith(".fbc")).length);
        } finally {
            // The server is stopped with no delay in finally, so port 80 is freed even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void sendNeedsAWellFormedEmailAndAMessage() {
        ShootSendFeedback feedback = open();
        // The three inputs are an empty email, an email with nothing after "@", and an empty
        // message.
        String[][] invalid = {{"", "Hi"}, {"me@", "Hi"}, {"me@example.com", ""}};
        for (String[] input : invalid) {
            // Resetting first makes the latest toast belong to this attempt, not the one before.
            ShadowToast.reset();
            send(feedback, input[0], input[1]);
            assertEquals(feedback.getString(R.string.feedback_invalid_input), ShadowToast.getTextOfLatestToast());
        }
        // No invalid attempt may close the screen.
        assertFalse(feedback.isFinishing());
    }
}
