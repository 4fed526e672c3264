/*
 * Checks how IPUtils classifies the active network. typeOf installs a network on the shadow
 * ConnectivityManager and asks for its type, and network() builds a connected or connecting
 * network of a given type.
 */
package com.brinodex.shoot.app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IPUtilsTest {

    private static NetworkConnection typeOf(NetworkInfo active) {
        Context app = ShootHost.app();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        return IPUtils.getNetworkConnectionType(app);
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.CONNECTING,
                type, 0, true, connected ? State.CONNECTED : State.CONNECTING);
    }

    @Test
    public void connectionTypeIsWifiMobileOrRestrictedMobileWhenConnectedElseNone() {
        assertEquals(NetworkConnection.WIFI, typeOf(network(ConnectivityManager.TYPE_WIFI, true)));
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(NetworkConnection.MOBILE, typeOf(mobile));
        // With cellular data turned off in the preferences, the same connected mobile network
        // becomes MOBILE_RESTRICTED. The setting stays off for the rest of the test.
        PreferencesManager.setUseCellularData(false);
        assertEquals(NetworkConnection.MOBILE_RESTRICTED, typeOf(mobile));

        // A connected ethernet network, a wifi network still connecting and no active network at
        // all are each NO_NETWORK.
        assertEquals(NetworkConnection.NO_NETWORK, typeOf(network(ConnectivityManager.TYPE_ETHERNET, true)));
        assertEquals(NetworkConnection.NO_NETWORK, typeOf(network(ConnectivityManager.TYPE_WIFI, false)));
        assertEquals(NetworkConnection.NO_NETWORK, typeOf(null));
    }
}
