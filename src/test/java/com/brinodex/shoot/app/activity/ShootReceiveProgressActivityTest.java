/*
 * Runs a receive from start to finish. Two random files are written to a cache folder and shared
 * with ShootSender, and the secret parsed from the sender's link starts the receive screen. The
 * test waits for the files in the download directory and compares their bytes. It then checks the
 * unsupported-video dialog and the tap hint, and taps the content to open the gallery flagged as
 * coming from receive. The sender is stopped in finally.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.util.ShootLink;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.host.ShootHost;
import com.brinodex.shoot.host.ShootSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Another device's files arrive in the Shoot folder and open in the receive-flow gallery. */
@RunWith(RobolectricTestRunner.class)
public class ShootReceiveProgressActivityTest {

    @Test
    public void downloadsTheSendersFilesIntoTheShootFolderThenATapOpensTheGallery() throws Exception {
        ShootHost.install();
        File sent = new File(ShootHost.app().getCacheDir(), "sent");
        byte[] photo = write(new File(sent, "IMG_1.jpg"), 50000);
        byte[] clip = write(new File(sent, "CLIP_1.MOV"), 70000);
        // Only the secret is taken from the parsed link. It is all the receive screen is given.
        String secret = ShootLink.parseString(ShootSender.start(sent.getPath())).secret;
        try {
            ShootReceiveProgressActivity receive = ShootHost.start(ShootReceiveProgressActivity.class,
                    new Intent().putExtra("secret", secret));
            View content = receive.findViewById(R.id.send_content);
            final File shoot = new File(Utils.getDownloadDir());
            // The .MOV arrives under its name with ".mp4" appended. The test waits up to 60000 for
            // it, checking it last since both files are asserted only after it appears.
            assertTrue(ShootHost.idleUntil(60000, () -> new File(shoot, "CLIP_1.MOV.mp4").exists()));
            // An extra idle lets the receive screen finish updating its dialog and text after the
            // last file lands.
            ShootHost.idle(500);

            assertArrayEquals(photo, Files.readAllBytes(new File(shoot, "IMG_1.jpg").toPath()));
            assertArrayEquals(clip, Files.readAllBytes(new File(shoot, "CLIP_1.MOV.mp4").toPath()));
            // The latest dialog must carry the unsupported-video message.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(receive.getString(R.string.unsupported_video_message),
                    ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            assertEquals(receive.getString(R.string.receiving_tap_anywhere_to_view),
                    ((TextView) receive.findViewById(R.id.progress_secondary_message)).getText().toString());
            // Tapping the content view opens the gallery once receiving is done, as the hint text
            // above states.
            content.performClick();
            ShootGallery gallery = ShootHost.follow(receive, ShootGallery.class);
            assertTrue(gallery.getIntent().getBooleanExtra("coming_from_receive", false));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the sender running.
            ShootSender.stop();
        }
    }

    /**
     * Seeding Random with the size makes the content repeatable: a 50000-byte file always gets the
     * same bytes. Parent folders are created first, and the bytes are returned for comparison.
     */
    private static byte[] write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }
}
