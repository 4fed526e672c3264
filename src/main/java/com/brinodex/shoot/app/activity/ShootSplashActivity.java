/*
 * Shows the splash layout and, two seconds after each resume, opens the send/receive screen and
 * finishes itself. The delayed launch is removed on pause, so leaving before the delay cancels it,
 * and a later resume schedules it again.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brinodex.shoot.app.R;

public class ShootSplashActivity extends ShootBaseActivity {
    static final String TAG = ShootSplashActivity.class.getSimpleName();

    private Runnable wait;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        //if the activity was only brought to front, it is finished instead of being shown again
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override
    protected void onResume() {

        //launch send receive activity after a delay
        wait = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ShootSplashActivity.this, ShootSendReceiveActivity.class));
                finish();
            }
        };

        // A new runnable is made on every resume, so onPause removes the one just posted.
        handler.postDelayed(wait, 2000);

        super.onResume();
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(wait);
        super.onPause();
    }
}
