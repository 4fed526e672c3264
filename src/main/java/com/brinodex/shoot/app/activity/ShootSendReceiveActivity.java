/*
 * Home screen with two choices. Send passes through the purchase check before it opens the
 * gallery, and receive opens the QR code scanner. On each resume the screen makes sure the
 * messenger service is bound and shows a dialog when there is no network or only restricted mobile
 * data. The dialog is dismissed on pause, and the binding is released on destroy.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.IPUtils;
import com.brinodex.shoot.app.util.NetworkConnection;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.app.view.ShootDialog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ShootSendReceiveActivity extends PurchaseActivity {
    static final String TAG = ShootSendReceiveActivity.class.getSimpleName();

    protected MessengerManager messengerManager;

    protected ShootDialog noNetworkConnectivityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_receive);

        ActionBarUtil.initializeActionBar(getApplicationContext(), getSupportActionBar(), R.drawable.settings_icon,
                true, true, getString(R.string.send_receive_title));

        View send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gallery opens only through the routine handed to checkPurchaseRequired.
                checkPurchaseRequired(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(ShootSendReceiveActivity.this, ShootGallery.class));
                    }
                });
            }
        });

        View receive = findViewById(R.id.receive);
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShootSendReceiveActivity.this, ShootQRCodeScanner.class));
            }
        });

        // Runs the app cleanup with no completion routine.
        Utils.cleanupApp(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The binding is checked on every resume, so coming back to this screen rebinds the
        // service if it was unbound.
        messengerManager = MessengerManager.getInstance();
        if (!messengerManager.isBound()) {
            messengerManager.startAndBindService();
        }
        NetworkConnection networkConnection = IPUtils.getNetworkConnectionType(getApplicationContext());
        // Only these two states raise the warning, and other connection types pass without a
        // dialog.
        if ((networkConnection == NetworkConnection.NO_NETWORK) ||
                (networkConnection == NetworkConnection.MOBILE_RESTRICTED)) {
            showNoNetworkConnectivityDialog(networkConnection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The log collector entry is added only when the global logger accepts Level.ALL.
        if (Logger.getLogger("global").isLoggable(Level.ALL)) {
            MenuItem launchLog = menu.add(Menu.NONE, R.id.menu_view_log_collector, Menu.NONE, R.string.log_collector);
            launchLog.setIntent(new Intent(this, ShootLogCollector.class));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to handled, and only items other than home are passed to the parent.
        boolean result = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            startActivity(new Intent(this, ShootSettingsActivity.class));

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog closes on pause. The next onResume checks the network again and builds a new
        // dialog if one is needed.
        if (noNetworkConnectivityDialog != null && noNetworkConnectivityDialog.isShowing()) {
            noNetworkConnectivityDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        messengerManager.unbindService();
    }

    protected void showNoNetworkConnectivityDialog(final NetworkConnection networkConnection) {
        final String message = getString(networkConnection.getNoNetworkMessageId());
        noNetworkConnectivityDialog = new ShootDialog(this, "", message);

        noNetworkConnectivityDialog.addButton(getString(R.string.dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkConnectivityDialog.dismiss();
            }
        });

        noNetworkConnectivityDialog.addButton(getString(R.string.settings).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restricted mobile data leads to this app's settings, while having no network at
                // all opens the system settings.
                if (networkConnection == NetworkConnection.MOBILE_RESTRICTED) {
                    startActivity(new Intent(ShootSendReceiveActivity.this, ShootSettingsActivity.class));
                } else {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                noNetworkConnectivityDialog.dismiss();
            }
        });

        noNetworkConnectivityDialog.show();

    }

}
