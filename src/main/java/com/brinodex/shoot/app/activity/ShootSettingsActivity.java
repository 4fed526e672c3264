/*
 * Builds the settings screen. The cellular data switch reads its preference and writes it back at
 * once, with no save step, and two rows open the feedback screen and the legal screen. The legal
 * screen receives a bundled asset page through the "url" extra, and the action bar's home button
 * goes up to the send and receive screen.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.PreferencesManager;

/**
 * App settings: the cellular data switch, and entries opening the feedback and legal screens.
 */
public class ShootSettingsActivity extends ShootBaseActivity {

    /**
     * Points at an HTML page packaged in the app's assets, so showing the legal text needs no
     * network.
     */
    private static final String LEGAL_URL = "file:///android_asset/legal.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        initActionBar();

        SwitchCompat useCellularData = (SwitchCompat) findViewById(R.id.use_cellular_data);
        // The switch gets its starting state before the listener is attached, so setting that
        // state does not write the preference back.
        useCellularData.setChecked(PreferencesManager.getUseCellularData());
        useCellularData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.setUseCellularData(isChecked);
            }
        });

        findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShootSettingsActivity.this, ShootSendFeedback.class));
            }
        });

        findViewById(R.id.legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The legal screen receives the page through the "url" extra, so the key here must
                // match the one that screen reads.
                startActivity(new Intent(ShootSettingsActivity.this, ShootLegal.class).putExtra("url", LEGAL_URL));
            }
        });
    }

    @Override
    protected void initActionBar() {
        ActionBarUtil.initializeActionBar(this, getSupportActionBar(), false, true, true, getString(R.string.settings));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Up always goes to the send and receive screen, whichever screen opened settings.
            NavUtils.navigateUpTo(this, new Intent(this, ShootSendReceiveActivity.class));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
