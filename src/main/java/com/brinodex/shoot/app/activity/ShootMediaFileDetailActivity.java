/*
 * A full-screen pager over the media items of one gallery tab, opened at the tapped item, with an
 * optional multi-selection in progress. initializeSelectedItemsList reads the selection state
 * (positions set, total size in bytes, count) from the intent. Saved instance state replaces it
 * after recreation, addSelectedItem and removeSelectedItem update it, and onBackPressed returns
 * positions and size to the caller as the activity result. While a selection is active, the action
 * bar title shows the count and a readable size. Each page is a MediaFileDetailFragment built from
 * the item at that adapter index.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.fragment.MediaFileDetailFragment;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.provider.MediaFilesProvider;
import com.brinodex.shoot.app.provider.PhotoFilesProvider;
import com.brinodex.shoot.app.provider.VideoFilesProvider;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.Utils;

import java.util.HashSet;
import java.util.List;

public class ShootMediaFileDetailActivity extends ShootBaseActivity {
    /**
     * Public constant for callers starting this activity for a result; this class never reads it.
     */
    public static final int REQUEST_CODE = 10101;

    /**
     * Backs the pager: adapter index i maps to element i, while each item's getPosition() is its
     * gallery position.
     */
    private List<MediaFileItem> currentTabMediaFileItems;
    /**
     * Positions of the selected items as handed in by the caller. It is assigned only when a
     * selection was started, so otherwise it stays null.
     */
    private HashSet<Integer> fullScreenSelectedItemsPositions;
    private long fullScreenSelectedItemsTotalSize = 0;
    /**
     * A counter changed by one on every add or remove call, kept apart from the set rather than
     * derived from its size.
     */
    private int allSelectedItemsCount = 0;
    private boolean isSelectionStarted;
    private int tappedFileItemPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for the blue action bar variant to apply
        // when opened from the receive flow.
        Bundle extras = getIntent().getExtras();
        boolean isFromReceive = false;
        if (extras != null) {
            isFromReceive = extras.getBoolean("coming_from_receive", false);
        }
        if (isFromReceive) {
            setTheme(R.style.Theme_Shoot_CustomActionBar_Gallery_Blue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Items must be loaded before initViews, which sizes the adapter from
        // currentTabMediaFileItems.
        initializeSelectedItemsList();
        initViews();

        // After recreation, the saved selection overrides what the launching intent carried, so
        // selection changes made on this screen survive a rotation.
        if (savedInstanceState != null) {
            isSelectionStarted = savedInstanceState.getBoolean(
                    "selection_started", false);
            if (isSelectionStarted) {
                fullScreenSelectedItemsPositions = (HashSet<Integer>) savedInstanceState
                        .getSerializable("selected_items_positions");
                allSelectedItemsCount = savedInstanceState
                        .getInt("selected_items_count");
                fullScreenSelectedItemsTotalSize = savedInstanceState
                        .getLong("selected_items_total_size");
            }
        }
        updateActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selection state is saved only while a selection is active; otherwise onCreate keeps the
        // intent values.
        if (isSelectionStarted) {
            outState.putSerializable("selected_items_positions",
                    getFullScreenSelectedItemsPositions());
            outState.putInt("selected_items_count", allSelectedItemsCount);
            outState.putLong("selected_items_total_size",
                    fullScreenSelectedItemsTotalSize);
            outState.putBoolean("selection_started", isSelectionStarted);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Hands back the possibly edited positions and total size; the count is not included.
        // Without an active selection no result is set, so the caller gets RESULT_CANCELED.
        if (isSelectionStarted) {
            Intent i = new Intent().putExtra("selected_items_positions",
                    getFullScreenSelectedItemsPositions()).putExtra(
                    "selected_items_total_size",
                    getFullScreenSelectedItemsTotalSize());
            setResult(RESULT_OK, i);
        }
        super.onBackPressed();
    }

    protected void initializeSelectedItemsList() {
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras.
        isSelectionStarted = bundle.getBoolean("selection_started", false);
        // Defaults to -1. If no item has this position, the pager stays on its first page.
        tappedFileItemPosition = bundle.getInt("file_position", -1);
        // Gallery tab index: 1 selects photos, 2 selects videos, and any other value selects all
        // media, as mapped in getMediaFilesProviderListItems.
        int currentGalleryTab = bundle.getInt("position", 0);

        currentTabMediaFileItems = getMediaFilesProviderListItems(currentGalleryTab);

        if (isSelectionStarted) {
            fullScreenSelectedItemsPositions = (HashSet<Integer>) bundle
                    .getSerializable("selected_items_positions");
            fullScreenSelectedItemsTotalSize = bundle.getLong(
                    "selected_items_total_size", 0L);
            allSelectedItemsCount = bundle.getInt("selected_items_count", 0);
        }
    }

    protected void initViews() {
        // Set up ViewPager and backing adapter
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(
                getSupportFragmentManager(), currentTabMediaFileItems.size());
        ViewPager imageViewPager = (ViewPager) findViewById(R.id.full_view_pager);
        imageViewPager.setAdapter(imagePagerAdapter);
        // ViewPager treats limits below 1 as 1, so one neighbouring page on each side is still
        // kept.
        imageViewPager.setOffscreenPageLimit(0);

        // Translates the tapped item's gallery position into a pager index. For example, if the
        // tab's items have positions 3, 7 and 9 and position 7 was tapped, the pager opens at
        // index 1.
        int fileItemPagerPosition = getPagerAdapterPositionForFileItemPosition(tappedFileItemPosition);
        if (fileItemPagerPosition != -1) {
            imageViewPager.setCurrentItem(fileItemPagerPosition);
        }
    }

    protected List<MediaFileItem> getMediaFilesProviderListItems(int currentGalleryTab) {
        List<MediaFileItem> provideList;
        switch (currentGalleryTab) {
            case 1:
                provideList = PhotoFilesProvider.getInstance().getAllItemsList();
                break;
            case 2:
                provideList = VideoFilesProvider.getInstance().getAllItemsList();
                break;
            default:
                provideList = MediaFilesProvider
                        .getInstance().getAllItemsList();
        }
        return provideList;
    }

    /**
     * Linear search that returns the first adapter index whose item's getPosition equals the
     * argument, or -1 when none does.
     */
    protected int getPagerAdapterPositionForFileItemPosition(int currentGalleryFileItemPosition) {
        int itemsCount = currentTabMediaFileItems.size();
        for (int i = 0; i < itemsCount; i++) {
            int itemPositionId = currentTabMediaFileItems.get(i).getPosition();
            if (itemPositionId == currentGalleryFileItemPosition) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires an active selection, since the set is null otherwise. For example, selecting files
     * of 2 MB and 3 MB and then removing the 2 MB one leaves a total of 3 MB and a count of 1.
     */
    public void addSelectedItem(int position, long size) {
        fullScreenSelectedItemsPositions.add(position);
        fullScreenSelectedItemsTotalSize += size;
        allSelectedItemsCount++;
    }

    public void removeSelectedItem(int position, long size) {
        // The int is autoboxed to Integer because Set only has remove(Object), so this removes the
        // value and not an index.
        fullScreenSelectedItemsPositions.remove(position);
        fullScreenSelectedItemsTotalSize -= size;
        allSelectedItemsCount--;
    }

    public long getFullScreenSelectedItemsTotalSize() {
        return fullScreenSelectedItemsTotalSize;
    }

    public int getFullScreenSelectedItemsPositionsCount() {
        return allSelectedItemsCount;
    }

    public HashSet<Integer> getFullScreenSelectedItemsPositions() {
        return fullScreenSelectedItemsPositions;
    }

    public boolean isCurrentItemSelected(int position) {
        return fullScreenSelectedItemsPositions.contains(position);
    }

    public boolean isSelectionStarted() {
        return isSelectionStarted;
    }

    /**
     * The page count is fixed when the adapter is built, while getItem reads the activity's
     * current list by index.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {

            MediaFileDetailFragment mediaFileDetailFragment = new MediaFileDetailFragment();
            Bundle args = new Bundle();
            // The fragment receives only the item's image name and its pager index.
            args.putString("image_url",
                    getMediaFileItemByPosition(position).getImageName());
            args.putInt("image_pager_position", position);
            mediaFileDetailFragment.setArguments(args);
            return mediaFileDetailFragment;
        }
    }

    public MediaFileItem getMediaFileItemByPosition(int position) {
        return currentTabMediaFileItems.get(position);
    }

    public void updateActionBar() {
        int selectedItemsCount = getFullScreenSelectedItemsPositionsCount();
        // The title stays empty unless a selection is active with at least one item. For example,
        // 3 items totalling 5 MB fill gallery_selection_title with 3 and the readable size string.
        String title = (isSelectionStarted && selectedItemsCount > 0) ? getString(
                R.string.gallery_selection_title, selectedItemsCount,
                Utils.readableFileSize(getFullScreenSelectedItemsTotalSize())) : "";
        ActionBarUtil.initializeActionBar(getApplicationContext(), getSupportActionBar(), false, true,
                true, title);
    }
}
