/*
 * Checks how the send and receive screen reacts to the network. With no active network, the
 * dialog's button opens the system settings and the dialog closes. With only mobile data and the
 * cellular preference off, after a pause and resume, the button opens the app's own settings
 * screen.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {

    @Test
    public void homeAsksForSystemSettingsWithoutNetworkAndForOwnSettingsOnRestrictedMobile() {
        ShootHost.install();
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) ShootHost.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network means there is no connection at all.
        connectivity.setActiveNetworkInfo(null);
        ActivityController<ShootSendReceiveActivity> home = Robolectric.buildActivity(ShootSendReceiveActivity.class).setup();
        ShootHost.dialogButton(ShadowDialog.getLatestDialog(), 1).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home.get()).getNextStartedActivity().getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The preference is cleared before the resume, so the screen meets the mobile network set
        // next with cellular data turned off.
        PreferencesManager.setUseCellularData(false);
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Pausing and resuming lets the same screen run its network check again under the new
        // state, without being rebuilt.
        home.pause().resume();
        ShootHost.dialogButton(ShadowDialog.getLatestDialog(), 1).performClick();
        ShootHost.follow(home.get(), ShootSettingsActivity.class);
    }
}
