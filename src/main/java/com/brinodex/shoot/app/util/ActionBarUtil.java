/*
 * Chains four overloads of initializeActionBar, each filling in defaults (no title, no icon, an
 * icon resource id) until the last one applies the icon, title visibility, up button and zero
 * elevation, then returns the same ActionBar.
 */
package com.brinodex.shoot.app.util;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.brinodex.shoot.app.R;

public class ActionBarUtil {

    private static final int DEFAULT_ICON_ID = R.drawable.settings_icon;


    public static ActionBar initializeActionBar(final Context context, final ActionBar actionBar, final boolean enableTitle, final boolean setHomeUpEnabled) {
        // The title defaults to null, but it is only applied when enableTitle is true.
        final String title = null;
        actionBar.setElevation(0);
        return initializeActionBar(context, actionBar, enableTitle, setHomeUpEnabled, title);
    }


    public static ActionBar initializeActionBar(final Context context, final ActionBar actionBar, final boolean enableTitle, final boolean setHomeUpEnabled, final String title) {
        final boolean setIcon = false;
        return initializeActionBar(context, actionBar, setIcon, enableTitle, setHomeUpEnabled, title);
    }


    public static ActionBar initializeActionBar(final Context context, final ActionBar actionBar, final boolean setIcon, final boolean enableTitle,
            final boolean setHomeUpEnabled, final String title) {
        // Without an icon, the transparent color resource is used as the icon, so none shows. With
        // one, the settings drawable is used.
        final int iconId = (setIcon) ? DEFAULT_ICON_ID : R.color.transparent;
        actionBar.setElevation(0);
        return initializeActionBar(context, actionBar, iconId, enableTitle, setHomeUpEnabled, title);
    }


    public static ActionBar initializeActionBar(final Context context, final ActionBar actionBar, final int iconId, final boolean enableTitle,
            final boolean setHomeUpEnabled, final String title) {

        // An id of zero or less falls back to the settings drawable.
        actionBar.setIcon((iconId > 0) ? iconId : DEFAULT_ICON_ID);
        actionBar.setDisplayShowTitleEnabled(enableTitle);
        actionBar.setElevation(0);

        actionBar.setDisplayHomeAsUpEnabled(setHomeUpEnabled);

        if (enableTitle) {
            actionBar.setTitle(title);
        }

        return actionBar;
    }
}
