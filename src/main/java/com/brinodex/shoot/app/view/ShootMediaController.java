/*
 * Standard MediaController whose views are themed with Theme_Shoot_ShootMediaController by
 * wrapping the given context in a ContextThemeWrapper.
 */
package com.brinodex.shoot.app.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.MediaController;

import com.brinodex.shoot.app.R;

public class ShootMediaController extends MediaController {

    public ShootMediaController(Context context) {
        super(new ContextThemeWrapper(context, R.style.Theme_Shoot_ShootMediaController));
    }

}
