package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.host.ShootCamera;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Receive opens the scanner; only a btshoot:// QR code opens the receive screen. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class ShootQRCodeScannerTest {

    @Before
    public void setUp() {
        ShootHost.install();
        // Both installs run before each test, so the camera is in place before any scanner opens
        // it.
        ShootCamera.install();
    }

    @Test
    public void receiveScansAShootLinkAndIgnoresOtherCodes() throws Exception {
        ShootSendReceiveActivity home = ShootHost.start(ShootSendReceiveActivity.class, null);
        home.findViewById(R.id.receive).performClick();
        ShootQRCodeScanner scanner = ShootHost.follow(home, ShootQRCodeScanner.class);
        // Creating the preview surface is what makes the scanner start previewing, as checked
        // next.
        Camera camera = ShootCamera.createSurface(scanner);
        assertTrue(shadowOf(camera).isPreviewing());

        ShootCamera.showQRCode(camera, "https://example.com/?btshoot://ab12");
        // For a rejected code, no activity is queued and the scanner keeps scanning.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());

        ShootCamera.showQRCode(camera, "btshoot://ab12cd");
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ShootReceiveProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ab12cd", next.getStringExtra("secret"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aCameraErrorShowsTheToastAndCloses() {
        ShootQRCodeScanner scanner = ShootHost.start(ShootQRCodeScanner.class, null);
        Camera camera = ShootCamera.createSurface(scanner);
        // The callback the scanner registered is read from Camera's private field. Calling it
        // imitates the camera server dying.
        Camera.ErrorCallback device = ReflectionHelpers.getField(camera, "mErrorCallback");
        device.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        assertEquals(scanner.getString(R.string.scan_camera_error), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }
}
