package com.brinodex.shoot.app.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of every activity. Screens that set up their own action bar override initActionBar.
 */
public class ShootBaseActivity extends AppCompatActivity {

    protected void initActionBar() {
    }
}
