/*
 * Launches the app from the launcher. A stale partial download is placed in a temp download folder
 * first. The splash must not move on after 1500 of idling, but must open the home screen after 600
 * more and finish itself. Home shows send and receive, starts ShootService, binds through
 * MessengerManager, and in time removes the stale temp folder.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.ShootService;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShootSplashActivityTest {

    @Test
    public void launcherShowsSplashThenHomeWhichBindsTheServiceAndCleansUp() throws Exception {
        ShootHost.install();
        File staleDownload = new File(Utils.getTempDownloadDir("stale"), "part.!sync");
        assertTrue(staleDownload.createNewFile());

        ShootSplashActivity splash = ShootHost.launch();
        // Together with the next idle, this brackets the splash's hand-off between 1500 and 2100.
        ShootHost.idle(1500);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShootHost.idle(600);
        ShootSendReceiveActivity home = ShootHost.follow(splash, ShootSendReceiveActivity.class);
        assertTrue(splash.isFinishing());

        assertEquals(View.VISIBLE, home.findViewById(R.id.send).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.receive).getVisibility());
        assertEquals(ShootService.class.getName(),
                shadowOf(ShootHost.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(MessengerManager.getInstance().isBound());
        // Waits up to 5000 for the whole temp folder to go, not only the file inside it.
        assertTrue(ShootHost.idleUntil(5000, () -> !staleDownload.getParentFile().exists()));
        assertFalse(staleDownload.exists());
    }
}
