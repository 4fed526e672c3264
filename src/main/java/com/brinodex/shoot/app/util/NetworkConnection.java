/*
 * Lists the connection states that IPUtils reports, each carrying its ConnectivityManager type and
 * the string resource to show when the network can't be used.
 */
package com.brinodex.shoot.app.util;

import android.net.ConnectivityManager;

import com.brinodex.shoot.app.R;

/**
 * Represents the current network connection
 */
public enum NetworkConnection {

    WIFI {
        @Override
        public int getType() { return ConnectivityManager.TYPE_WIFI; }
    },

    MOBILE {
        @Override
        public int getType() { return ConnectivityManager.TYPE_MOBILE; }
    },

    /**
     * Only this constant has its own message, saying mobile data is disabled in settings; its type
     * stays mobile.
     */
    MOBILE_RESTRICTED {
        @Override
        public int getNoNetworkMessageId() {
            return R.string.settings_mobile_network_restricted;
        }
        @Override
        public int getType() { return ConnectivityManager.TYPE_MOBILE; }
    },

    NO_NETWORK {
        @Override
        public int getType() { return -1; }
    };

    public int getNoNetworkMessageId() {
        return R.string.settings_no_network_connectivity;
    }
    /**
     * Every constant overrides this, and NO_NETWORK also returns -1 for no type.
     */
    public int getType() { return -1; }

}
