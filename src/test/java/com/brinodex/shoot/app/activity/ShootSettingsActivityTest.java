/*
 * Clicks through the settings screen. One tap on the cellular switch stores false, after which
 * IPUtils reports MOBILE_RESTRICTED for the app. The feedback entry opens ShootSendFeedback. The
 * legal entry opens ShootLegal with a url that must name an asset packaged with the app.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.util.IPUtils;
import com.brinodex.shoot.app.util.NetworkConnection;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShootSettingsActivityTest {

    @Test
    public void cellularSwitchIsStoredAndEntriesOpenFeedbackAndTheShippedLegalPage() throws Exception {
        ShootHost.install();
        ShootSettingsActivity settings = ShootHost.start(ShootSettingsActivity.class,
                new Intent(ShootHost.app(), ShootSettingsActivity.class));
        // A single click must end with the preference false.
        settings.findViewById(R.id.use_cellular_data).performClick();
        assertFalse(PreferencesManager.getUseCellularData());
        // The connection type follows the stored preference, so with cellular off it is
        // MOBILE_RESTRICTED here.
        assertEquals(NetworkConnection.MOBILE_RESTRICTED, IPUtils.getNetworkConnectionType(ShootHost.app()));

        settings.findViewById(R.id.send_feedback).performClick();
        ShootHost.follow(settings, ShootSendFeedback.class);
        settings.findViewById(R.id.legal).performClick();
        // Peeking leaves the intent queued so follow on the next line can still consume it.
        String url = shadowOf(settings).peekNextStartedActivity().getStringExtra("url");
        ShootHost.follow(settings, ShootLegal.class);
        // The asset prefix is stripped to get the asset path. open throws if the asset is missing,
        // which fails the test.
        settings.getAssets().open(url.replace("file:///android_asset/", "")).close();
    }
}
