/*
 * Checks the first-run coaching flow. The first gallery start leads to the coaching pager, whose
 * skip button reads "Skip" until the pager reaches index 4 and then reads "Got it". Clicking it
 * finishes coaching and stores the seen flag in preferences. After that, starting the gallery
 * opens nothing on its own, and only the help menu item brings coaching back.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShootCoachingActivityTest {

    @Test
    public void galleryCoachesOnFirstVisitUntilGotItAndAgainOnHelp() {
        ShootHost.install();
        Intent intent = new Intent(ShootHost.app(), ShootGallery.class);
        // The gallery is started, and the coaching activity it launches is followed, since the
        // first visit forwards straight to coaching.
        ShootCoachingActivity coaching = ShootHost.follow(ShootHost.start(ShootGallery.class, intent), ShootCoachingActivity.class);
        TextView skip = (TextView) coaching.findViewById(R.id.skip);
        assertEquals("Skip", skip.getText().toString());
        ((ViewPager) coaching.findViewById(R.id.coaching_viewpager)).setCurrentItem(4);
        assertEquals("Got it", skip.getText().toString());
        skip.performClick();
        assertTrue(coaching.isFinishing() && PreferencesManager.getHasSeenCoachingScreens());

        // The same intent is reused. Because the seen flag is now set, no next activity may be
        // queued.
        ShootGallery gallery = ShootHost.start(ShootGallery.class, intent);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Help reopens coaching even though the seen flag is already stored.
        shadowOf(gallery).clickMenuItem(R.id.help);
        ShootHost.follow(gallery, ShootCoachingActivity.class);
    }
}
