/*
 * Shows a swipeable series of coaching pages with a circle indicator and a skip button, using one
 * CoachingScreenFragment for each CoachingScreen constant. A page's pager position equals its
 * constant's ordinal, and the adapter, the fragment's "position" argument and the page listener
 * all rely on that match. Tapping the button records that the screens were seen, which the gallery
 * checks before it opens this activity, and then closes the screen.
 */
package com.brinodex.shoot.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.fragment.CoachingScreenFragment;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShootCoachingActivity extends ShootBaseActivity
{
  static final String TAG = ShootCoachingActivity.class.getSimpleName();

  protected ViewPager coachingViewpager;
  protected CirclePageIndicator pageIndicator;
  protected PagerAdapter pagerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.coaching_screen);

    coachingViewpager = (ViewPager) findViewById(R.id.coaching_viewpager);
    pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

    pagerAdapter = new CoachingScreenPagerAdapter(getSupportFragmentManager());
    coachingViewpager.setAdapter(pagerAdapter);
    pageIndicator.setViewPager(coachingViewpager);
    // Opens on the IN_APP_PURCHASE page, whose ordinal is the position the adapter maps to that
    // constant's fragment.
    pageIndicator.setCurrentItem(CoachingScreen.IN_APP_PURCHASE.ordinal());

    final TextView skip = (TextView) findViewById(R.id.skip);
    skip.setText(R.string.coaching_skip);
    skip.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        // The flag is saved before finish so that the gallery's launch check sees it the next time
        // the gallery is created.
        PreferencesManager.setHasSeenCoachingScreens(true);
        finish();
      }
    });
    // The indicator was bound to the pager above, so it passes page changes on to this listener.
    pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
    {
      @Override
      public void onPageSelected(final int position)
      {
        // Only the RANGE_SELECTION page switches the label to the got-it text; every other
        // position, including a swipe back from that page, restores the skip text.
        final boolean showSkip = position != CoachingScreen.RANGE_SELECTION.ordinal();
        skip.setText(showSkip ? R.string.coaching_skip : R.string.coaching_got_it);
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  private class CoachingScreenPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Position i maps to COACHING_SCREENS[i], the constant whose ordinal is i, so the page count
     * equals the number of constants.
     */
    final CoachingScreen[] COACHING_SCREENS = CoachingScreen.values();
    final Map<CoachingScreen, CoachingScreenFragment> fragmentListMap =
        new LinkedHashMap<CoachingScreen, CoachingScreenFragment>();

    private final int mSize;

    public CoachingScreenPagerAdapter(FragmentManager fm)
    {
      super(fm);
      mSize = COACHING_SCREENS.length;
      initAdapter();
    }

    /**
     * Builds each page fragment once, up front; getItem returns these same instances instead of
     * creating new ones.
     */
    protected void initAdapter()
    {
      fragmentListMap.put(CoachingScreen.IN_APP_PURCHASE, getPositionedFragmentByType(CoachingScreen.IN_APP_PURCHASE));
      fragmentListMap.put(CoachingScreen.SELECTION_MODE, getPositionedFragmentByType(CoachingScreen.SELECTION_MODE));
      fragmentListMap.put(CoachingScreen.FULL_SCREEN_MODE, getPositionedFragmentByType(CoachingScreen.FULL_SCREEN_MODE));
      fragmentListMap.put(CoachingScreen.INDIVIDUAL_SELECTION, getPositionedFragmentByType(CoachingScreen.INDIVIDUAL_SELECTION));
      fragmentListMap.put(CoachingScreen.RANGE_SELECTION, getPositionedFragmentByType(CoachingScreen.RANGE_SELECTION));
    }

    @Override
    public Fragment getItem(int position)
    {
      return fragmentListMap.get(COACHING_SCREENS[position]);
    }

    @Override
    public int getCount()
    {
      return mSize;
    }

    protected CoachingScreenFragment getPositionedFragmentByType(CoachingScreen coachingScreen)
    {
      final CoachingScreenFragment fragment = new CoachingScreenFragment();
      Bundle bundle = new Bundle();
      // The fragment learns which page it shows from this ordinal, stored under "position".
      bundle.putInt("position", coachingScreen.ordinal());
      fragment.setArguments(bundle);

      return fragment;
    }
  }
}
