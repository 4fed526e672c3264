package com.brinodex.shoot.app.scratch;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.ShootReceiveProgressActivity;
import com.brinodex.shoot.app.util.ShootLink;
import com.brinodex.shoot.host.ShootHost;
import com.brinodex.shoot.host.ShootSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScratchReceiveTest {

    @Test
    public void lowStorageAndInterruption() throws Exception {
        ShootHost.install();
        File sent = new File(ShootHost.app().getCacheDir(), "sent");
        sent.mkdirs();
        Files.write(new File(sent, "a.jpg").toPath(), new byte[200000]);
        Files.write(new File(sent, "b.jpg").toPath(), new byte[3000000]);
        System.setProperty("shoot.chunkPause", "100");
        String secret = ShootLink.parceString(ShootSender.start(sent.getPath())).secret;
        ShootReceiveProgressActivity receive = ShootHost.start(ShootReceiveProgressActivity.class,
                new Intent().putExtra("secret", secret));
        final TextView message = (TextView) receive.findViewById(R.id.progress_primary_message);
        ShootHost.idleUntil(60000, () -> message.getText().toString().contains("2 of"));
        System.out.println("SCRATCH msg " + message.getText());
        ShootSender.stop();
        long t = System.currentTimeMillis();
        ShootHost.idleUntil(300000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("SCRATCH after " + (System.currentTimeMillis() - t) + " ms dialog " + ((TextView) d.findViewById(R.id.title)).getText());
        ((android.view.ViewGroup) d.findViewById(R.id.buttons_containers)).getChildAt(0).performClick();
        ShootHost.idle(500);
        System.out.println("SCRATCH next " + Shadows.shadowOf(receive).getNextStartedActivity() + " finishing " + receive.isFinishing());
    }

    @Test
    public void lowStorage() throws Exception {
        ShootHost.install();
        File sent = new File(ShootHost.app().getCacheDir(), "sent");
        sent.mkdirs();
        Files.write(new File(sent, "b.jpg").toPath(), new byte[3000000]);
        System.setProperty("shoot.chunkPause", "100");
        String secret = ShootLink.parceString(ShootSender.start(sent.getPath())).secret;
        ShootHost.setFreeStorage(100);
        ShootReceiveProgressActivity receive = ShootHost.start(ShootReceiveProgressActivity.class,
                new Intent().putExtra("secret", secret));
        ShootHost.idleUntil(60000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("SCRATCH low dialog " + ((TextView) d.findViewById(R.id.message)).getText());
        ShootHost.idle(3000);
        final TextView message = (TextView) receive.findViewById(R.id.progress_primary_message);
        System.out.println("SCRATCH low msg " + message.getText() + " temp " + java.util.Arrays.toString(new File(com.brinodex.shoot.app.util.Utils.getTempDownloadRootDir()).list()));
        ShootSender.stop();
    }
}
