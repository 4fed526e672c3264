package com.brinodex.shoot.app;

import android.app.Application;

import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.Utils;

/**
 * Gives the static helpers the application context before any activity or the service runs.
 */
public class ShootApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        PreferencesManager.init(this);
        MessengerManager.init(this);
    }
}
