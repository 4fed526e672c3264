/*
 * Hosts a gallery pager with ALL, PHOTOS and VIDEOS tabs and tracks which media items the user
 * picks across those tabs while a contextual action mode is open. Selections live in
 * selectedItemsList, indexed by GalleryTab ordinal, where each entry maps a header timestamp to
 * the set of global item positions chosen under that header. Adding a photo or a video records it
 * both in ALL and in the tab for its own type. Fragments call the add, remove and query methods,
 * and the activity then refreshes every tab's adapter and the action-mode title. A result from the
 * detail screen replaces the current tab's selection, and sending passes the ALL positions on
 * before the mode ends and the selection is cleared.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.fragment.AllGalleryFragment;
import com.brinodex.shoot.app.fragment.GalleryBaseFragment;
import com.brinodex.shoot.app.fragment.PhotosGalleryFragment;
import com.brinodex.shoot.app.fragment.VideosGalleryFragment;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.models.TabsSelectedItems;
import com.brinodex.shoot.app.provider.MediaFilesProvider;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShootGallery extends PurchaseActivity {

    private ViewPager galleryViewPager;
    private GalleryPagerAdapter galleryPagerAdapter;
    protected ActionMode actionMode;

    protected List<TabsSelectedItems> selectedItemsList;
    /**
     * Running sum of the selected files' sizes. Add and remove change it step by step, and it is
     * overwritten with the total returned by the detail screen.
     */
    protected long selectedItemsTotalSize;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; it stops startSelectionMode
     * from opening a second action mode.
     */
    protected boolean selectionStarted;
    /**
     * True when the launching intent carries "coming_from_receive". In that flow the gallery gets
     * the blue theme, no menu, no coaching screens and no selection list at creation.
     */
    protected boolean comingFromReceive;
    protected MenuItem sendMenuItem;

    protected static final int SEND_ICON_ALPHA_ENABLED = 255;
    /**
     * 255 * .46f gives 117.3, which the cast truncates to 117, so a disabled send icon is drawn at
     * about 46% opacity.
     */
    protected static final int SEND_ICON_ALPHA_DISABLED = (int) (SEND_ICON_ALPHA_ENABLED * .46f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle galleryExtras = getIntent().getExtras();
        comingFromReceive = (galleryExtras != null) && galleryExtras.getBoolean("coming_from_receive", false);
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        if (comingFromReceive) {
            setTheme(R.style.Theme_Shoot_CustomActionBar_Gallery_Blue);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoot_gallery);

        if (!comingFromReceive) {
            // Coaching opens automatically only outside the receive flow and only until its skip
            // button has stored the seen flag.
            if (!PreferencesManager.getHasSeenCoachingScreens()) {
                startActivity(new Intent(ShootGallery.this, ShootCoachingActivity.class));
            }
        }

        initActionBar();
        if (!comingFromReceive) {
            initSelectedItemsList();
        }
        initViews();
    }

    protected void initViews() {
        // Create the adapter that will return a fragment for each of the
        // gallery tabs.
        galleryPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), comingFromReceive);

        // Set up the ViewPager with the sections adapter.
        galleryViewPager = (ViewPager) findViewById(R.id.gallery_pager);
        galleryViewPager.setAdapter(galleryPagerAdapter);

        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.gallery_pager_indicator);
        tabPageIndicator.setViewPager(galleryViewPager);

        // Keeps up to two pages on each side of the visible page, which is enough to hold the ALL,
        // PHOTOS and VIDEOS pages at the same time.
        galleryViewPager.setOffscreenPageLimit(2);

        // -1 marks a missing extra; in that case the pager stays on its first tab.
        int pagerPosition = getIntent().getIntExtra("pager_position", -1);
        if (pagerPosition != -1) {
            galleryViewPager.setCurrentItem(pagerPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!comingFromReceive) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.gallery_menu, menu);
            MenuItem dummysend = menu.findItem(R.id.dummysend);
            // The placeholder send icon is shown dimmed to the disabled alpha before any selection
            // exists.
            dummysend.getIcon().setAlpha(SEND_ICON_ALPHA_DISABLED);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Handle action bar item clicks here
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.select) {
            startSelectionMode();
        } else if (id == R.id.help) {
            startActivity(new Intent(ShootGallery.this, ShootCoachingActivity.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent optionalData) {
        super.onActivityResult(requestCode, resultCode, optionalData);
        // Only a RESULT_OK from the detail screen changes anything; other request codes and
        // cancellations leave the selection as it is.
        switch (requestCode) {
            case ShootMediaFileDetailActivity.REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        handleImageDetailRequestCode(optionalData);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initActionBar() {
        ActionBarUtil.initializeActionBar(getApplicationContext(), getSupportActionBar(), false, true, true,
                getString(R.string.gallery));
    }

    public boolean isSelectionStarted() {
        return selectionStarted;
    }

    public void startSelection() {
        selectionStarted = true;
    }

    public void startSelectionMode() {
        if (!isSelectionStarted()) {
            initSelectedItemsList();

            // The tab position is read first, and all tabs are refreshed so their rows show
            // selection state. startActionMode then runs onCreateActionMode, which sets
            // sendMenuItem and selectionStarted before actionMode is assigned.
            final int currentTabPosition = galleryViewPager.getCurrentItem();
            galleryPagerAdapter.notifyDataSetChangedAllTabs();

            ListView listView = getCurrentFragment().getListView();
            actionMode = listView.startActionMode(new ActionModeCallback());
            updateContextualActionBarTitle(currentTabPosition);
        }
    }

    public void updateContextualActionBarTitle(int currentTabPosition) {
        if (actionMode != null) {
            // The count comes from the ALL tab because it holds both photo and video positions;
            // for example, two photos and one video selected give a count of 3.
            final int selectedItemsCount = getSelectedItemsPositions(GalleryTab.ALL.ordinal()).size();
            final boolean hasMediaItemsSelected = selectedItemsCount > 0;
            String formattedTitle;
            if (hasMediaItemsSelected) {
                formattedTitle = getString(R.string.gallery_selection_title, selectedItemsCount,
                        Utils.readableFileSize(getSelectedItemsTotalSize()));
            } else {
                formattedTitle = getString(R.string.gallery_empty_selection_title, getEmptySelectionTitle(currentTabPosition));
            }

            // sendMenuItem is non-null here, because actionMode is assigned only after
            // onCreateActionMode has run.
            updateSendIconState(hasMediaItemsSelected);
            actionMode.setTitle(formattedTitle);
        }
    }

    protected void updateSendIconState(boolean enabled) {
        sendMenuItem.getIcon().setAlpha(enabled ? SEND_ICON_ALPHA_ENABLED : SEND_ICON_ALPHA_DISABLED);
        sendMenuItem.setEnabled(enabled);
    }

    /**
     * Returns the selection title of the given tab, shown when nothing is
     * selected.
     */
    protected String getEmptySelectionTitle(int currentTabPosition) {
        String title;
        // Positions 1 and 2 map to PHOTOS and VIDEOS; 0 and any other value fall back to the ALL
        // title.
        switch (currentTabPosition) {
            case 1:
                title = getString(GalleryTab.PHOTOS.getSelectionTitle());
                break;
            case 2:
                title = getString(GalleryTab.VIDEOS.getSelectionTitle());
                break;
            default:
                title = getString(GalleryTab.ALL.getSelectionTitle());
                break;
        }
        return title;
    }

    public void initSelectedItemsList() {
        // The list is created lazily and filled only while it is empty, so a call after
        // clearSelection rebuilds three fresh tabs, while a call on a filled list keeps the
        // selections it already has.
        if (selectedItemsList == null) {
            selectedItemsList = new ArrayList<TabsSelectedItems>();
        }

        if (selectedItemsList.isEmpty()) {
            HashSet<Integer> photosMediaType = new HashSet<Integer>();
            photosMediaType.add(GalleryTab.PHOTOS.getMediaType());
            HashSet<Integer> videosMediaType = new HashSet<Integer>();
            videosMediaType.add(GalleryTab.VIDEOS.getMediaType());
            HashSet<Integer> allMediaType = new HashSet<Integer>();
            allMediaType.addAll(photosMediaType);
            allMediaType.addAll(videosMediaType);

            // IMPORTANT: we assume the order below matches
            // the positions: GalleryTab.ALL.ordinal(),
            // GalleryTab.PHOTOS.ordinal() and GalleryTab.VIDEOS.ordinal()
            selectedItemsList.add(new TabsSelectedItems(allMediaType, new HashMap<Long, HashSet<Integer>>()));
            selectedItemsList.add(new TabsSelectedItems(photosMediaType, new HashMap<Long, HashSet<Integer>>()));
            selectedItemsList.add(new TabsSelectedItems(videosMediaType, new HashMap<Long, HashSet<Integer>>()));
        }
    }

    public void addSelectedItem(int mediaType, long timestamp, int itemPosition, long fileSize) {
        boolean mediaItemPositionAdded = false;
        // Every tab whose media-type set contains mediaType gets the position. A photo therefore
        // lands in ALL at index 0 and in PHOTOS at index 1, under the same timestamp key.
        for (TabsSelectedItems tab : selectedItemsList) {
            if (tab.supportsMediaType(mediaType)) {
                Map<Long, HashSet<Integer>> selectedHeadersList = tab.getSelectedHeadersList();
                if (!selectedHeadersList.containsKey(timestamp)) {
                    selectedHeadersList.put(timestamp, new HashSet<Integer>());
                }

                // Holds the result of the last matching tab's add, so it is false if the position
                // was already selected there.
                mediaItemPositionAdded = selectedHeadersList.get(timestamp).add(itemPosition);
            }
        }

        // The size is added only for a new selection, so selecting an item again does not count it
        // twice. A fileSize of -1 means the caller sets the total itself.
        if (mediaItemPositionAdded && fileSize != -1) {
            addSelectedItemFileSize(fileSize);
        }
    }

    private void addSelectedItemFileSize(long fileSize) {
        selectedItemsTotalSize += fileSize;
    }

    private void overrideSelectedItemFileSize(long newSelectedItemsTotalSize) {
        selectedItemsTotalSize = newSelectedItemsTotalSize;
    }

    public void removeSelectedItem(int mediaType, long timestamp, int itemPosition, long fileSize) {
        for (TabsSelectedItems tab : selectedItemsList) {
            if (tab.supportsMediaType(mediaType)) {
                Map<Long, HashSet<Integer>> selectedHeadersList = tab.getSelectedHeadersList();
                if (selectedHeadersList.containsKey(timestamp)) {
                    selectedHeadersList.get(timestamp).remove(itemPosition);
                }
            }
        }

        // The total drops by fileSize once per call, however many tabs held the position.
        selectedItemsTotalSize -= fileSize;
    }

    public boolean isCurrentItemSelected(int mediaType, long timestamp, int itemPosition) {
        // ALL comes first in the list, so for either media type the answer comes from the first
        // tab that has this timestamp key.
        for (TabsSelectedItems tab : selectedItemsList) {
            if (tab.supportsMediaType(mediaType)) {
                Map<Long, HashSet<Integer>> selectedHeadersList = tab.getSelectedHeadersList();
                if (selectedHeadersList.containsKey(timestamp)) {
                    return selectedHeadersList.get(timestamp).contains(itemPosition);
                }
            }
        }

        return false;
    }

    public HashSet<Integer> getSelectedItemsPositions(int currentGalleryTab) {
        HashSet<Integer> selectedItemsPositions = new HashSet<Integer>();
        // When the list is null or empty, for example in the receive flow before selection starts,
        // an empty set is returned.
        if ((selectedItemsList != null) && !selectedItemsList.isEmpty()) {
            Map<Long, HashSet<Integer>> selectedHeadersList = selectedItemsList.get(currentGalleryTab).getSelectedHeadersList();
            final Collection<HashSet<Integer>> selectedValues = selectedHeadersList.values();
            for (HashSet<Integer> header : selectedValues) {
                selectedItemsPositions.addAll(header);
            }
        }

        return selectedItemsPositions;
    }

    public HashSet<Integer> getSelectedItemsPositionsByTimestamp(int currentGalleryTab, long timestamp) {
        // Returns a new set, so callers can change it without touching the stored selection.
        HashSet<Integer> selectedItemsPositions = new HashSet<Integer>();
        if ((selectedItemsList != null) && !selectedItemsList.isEmpty()) {
            Map<Long, HashSet<Integer>> selectedHeadersList = selectedItemsList.get(currentGalleryTab).getSelectedHeadersList();

            if (selectedHeadersList.containsKey(timestamp)) {
                selectedItemsPositions.addAll(selectedHeadersList.get(timestamp));
            }
        }

        return selectedItemsPositions;
    }

    public boolean isHeaderSelectionEnabled(int currentTab, long timestamp, int currentHeaderItemCount) {
        if ((selectedItemsList != null) && !selectedItemsList.isEmpty()) {
            Map<Long, HashSet<Integer>> selectedHeadersList = selectedItemsList.get(currentTab).getSelectedHeadersList();

            if (selectedHeadersList.containsKey(timestamp)) {
                // A header counts as fully selected only when its set size equals the header's
                // item count; with 4 items, 4 selected gives true and 3 gives false.
                return selectedHeadersList.get(timestamp).size() == currentHeaderItemCount;
            }
        }

        return false;
    }

    public void stopSelection() {
        selectionStarted = false;
    }

    private void clearSelection() {
        // Removes the tab entries themselves, so initSelectedItemsList must run before any tab is
        // indexed again. Until then, addSelectedItem finds no tabs and records nothing.
        selectedItemsList.clear();
        selectedItemsTotalSize = 0;

        // Only the visible tab's adapter has its range selection reset.
        getCurrentFragment().getGalleryAdapter().initRangeSelection();
    }

    // IMPORTANT: we assume the order of the gallery tabs matches the order of
    // the gallery fragments on the pager
    private GalleryBaseFragment getCurrentFragment() {
        return galleryPagerAdapter.getItem(galleryViewPager.getCurrentItem());
    }

    public void toggleLoadingProgressViewsAllTabs() {
        galleryPagerAdapter.toggleLoadingProgressViewsAllTabs();
    }

    public void resetSelection() {
        clearSelection();
        galleryPagerAdapter.notifyDataSetChangedAllTabs();
    }

    public long getSelectedItemsTotalSize() {
        return selectedItemsTotalSize;
    }

    private MediaFileHeaderItem getHeaderIdentifierForItemPosition(int position) {
        // Scans headers in order and returns the first header that contains an item with this
        // global position, or null if none does.
        List<MediaFileHeaderItem> mediaFileHeaderItemList = MediaFilesProvider.getInstance().getHeaderList();
        MediaFileHeaderItem headerItemIdentifier = null;
        for (MediaFileHeaderItem item : mediaFileHeaderItemList) {
            final List<MediaFileItem> fileItemsList = item.getImagesList();
            for (MediaFileItem fileItem : fileItemsList) {
                if (fileItem.getPosition() == position) {
                    headerItemIdentifier = item;
                    break;
                }
            }

            if (headerItemIdentifier != null) {
                break;
            }
        }

        return headerItemIdentifier;
    }

    private void handleImageDetailRequestCode(Intent optionalData) {
        // The detail screen sends back the full set of selected positions and their total size;
        // the size defaults to 0 when it is missing.
        final HashSet<Integer> fullScreenSelectedItemsPositions = (HashSet<Integer>) optionalData.getExtras().getSerializable(
                "selected_items_positions");
        final long newSelectedItemsTotalSize = optionalData.getExtras().getLong("selected_items_total_size", 0);
        final List<MediaFileItem> allMediaFileItems = MediaFilesProvider.getInstance().getAllItemsList();
        final int currentGalleryTabPosition = galleryViewPager.getCurrentItem();

        // The current tab's selection is cleared first, so the returned set replaces it instead of
        // being merged into it.
        clearSelectedItemsForTab(currentGalleryTabPosition, allMediaFileItems);
        for (Integer mediaFileItemPosition : fullScreenSelectedItemsPositions) {
            final MediaFileItem mediaFileItem = allMediaFileItems.get(mediaFileItemPosition);
            final MediaFileHeaderItem headerItem = getHeaderIdentifierForItemPosition(mediaFileItemPosition);
            final long headerTimestamp = headerItem.getTime();

            // -1 skips size accumulation, because the total from the detail screen overwrites it
            // just below.
            addSelectedItem(mediaFileItem.getMediaType(), headerTimestamp, mediaFileItemPosition, -1);
        }

        overrideSelectedItemFileSize(newSelectedItemsTotalSize);

        galleryPagerAdapter.notifyDataSetChangedAllTabs();
        updateContextualActionBarTitle(currentGalleryTabPosition);
    }

    public void clearSelectedItemsForTab(int galleryTabPosition, List<MediaFileItem> allMediaFileItems) {
        switch (galleryTabPosition) {
            case 0:
                clearSelection();
                initSelectedItemsList();
                break;

            case 1:
            case 2:
                // On PHOTOS or VIDEOS, that tab's map is emptied and positions of its media type
                // are removed from ALL, while selections of the other type stay. For example, on
                // PHOTOS, a selected video remains in ALL and in VIDEOS.
                selectedItemsList.get(galleryTabPosition).getSelectedHeadersList().clear();
                final TabsSelectedItems galleryTabAll = selectedItemsList.get(GalleryTab.ALL.ordinal());

                Map<Long, HashSet<Integer>> selectedHeadersList = galleryTabAll.getSelectedHeadersList();
                int mediaTypeForCurrentTab = GalleryTab.getMediaTypeForTabPosition(galleryTabPosition);

                final Collection<HashSet<Integer>> selectedValues = selectedHeadersList.values();
                for (HashSet<Integer> list : selectedValues) {
                    // The explicit iterator lets positions be removed while the set is being
                    // walked without a ConcurrentModificationException.
                    for (Iterator<Integer> iterator = list.iterator(); iterator.hasNext();) {
                        Integer itemPosition = iterator.next();
                        MediaFileItem mediaFileItem = allMediaFileItems.get(itemPosition);
                        if (mediaFileItem.getMediaType() == mediaTypeForCurrentTab) {
                            iterator.remove();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    protected class ActionModeCallback implements ActionMode.Callback {

        // called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Keeps the send item so that updateSendIconState can change its alpha and enabled
            // state.
            getMenuInflater().inflate(R.menu.share_menu, menu);
            sendMenuItem = menu.findItem(R.id.send);

            startSelection();
            return true;
        }

        // called each time the action mode is shown. Always called after
        // onCreateActionMode, but may be called multiple times if the mode is
        // invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false; // Return false if nothing is done
        }

        // called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.send:
                    if (!isScreenLocked()) {
                        // The send flow is skipped entirely while the screen is locked; otherwise
                        // it runs only through checkPurchaseRequired.
                        checkPurchaseRequired(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ShootGallery.this, ShootSendProgressActivity.class);
                                // The ALL positions are sent because that tab holds every selected
                                // photo and video.
                                intent.putExtra("selected_items_positions", getSelectedItemsPositions(GalleryTab.ALL.ordinal()));
                                intent.putExtra("coming_from_gallery", true);

                                startActivity(intent);

                                if (actionMode != null) {
                                    // Finishing the mode triggers onDestroyActionMode, which
                                    // clears the selection after the send screen has been started.
                                    actionMode.finish();
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

        // called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting clears the stored selection and refreshes every tab, so selection marks
            // disappear when the mode closes.
            stopSelection();
            resetSelection();
        }
    };

    /**
     * A FragmentStatePagerAdapter that returns a fragment corresponding to one
     * of the gallery tabs.
     */
    protected class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A pager position equals the GalleryTab ordinal. getItem returns the fragments built once
         * in the constructor, or the ones the pager restored after a recreation.
         */
        final GalleryTab[] GALLERY_TABS = GalleryTab.values();
        final Map<GalleryTab, GalleryBaseFragment> fragmentListMap = new LinkedHashMap<GalleryTab, GalleryBaseFragment>();
        private final int mSize;
        private final boolean isReceiverFlow;

        public GalleryPagerAdapter(FragmentManager fm, boolean isReceiverFlow) {
            super(fm);
            mSize = GALLERY_TABS.length;
            this.isReceiverFlow = isReceiverFlow;
            initAdapter();
        }

        protected void initAdapter() {
            fragmentListMap.put(GalleryTab.ALL, getPositionedFragmentByType(GalleryTab.ALL));
            fragmentListMap.put(GalleryTab.PHOTOS, getPositionedFragmentByType(GalleryTab.PHOTOS));
            fragmentListMap.put(GalleryTab.VIDEOS, getPositionedFragmentByType(GalleryTab.VIDEOS));
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the enum constant's name, for example "PHOTOS".
            return GALLERY_TABS[position].name();
        }

        @Override
        public GalleryBaseFragment getItem(int position) {
            return fragmentListMap.get(GALLERY_TABS[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows its restored fragments instead of the ones built
            // in the constructor, so the map keeps what the pager really shows.
            GalleryBaseFragment fragment = (GalleryBaseFragment) super.instantiateItem(container, position);
            fragmentListMap.put(GALLERY_TABS[position], fragment);
            return fragment;
        }

        public void notifyDataSetChangedAllTabs() {
            for (int position = 0; position < GALLERY_TABS.length; position++) {
                // Calls every position, so each tab's fragment must already have its gallery
                // adapter.
                getItem(position).getGalleryAdapter().notifyDataSetChanged();
            }
        }

        public void toggleLoadingProgressViewsAllTabs() {
            for (int position = 0; position < GALLERY_TABS.length; position++) {
                getItem(position).toggleLoadingProgressViews();
            }
        }

        protected GalleryBaseFragment getPositionedFragmentByType(GalleryTab galleryTab) {
            final GalleryBaseFragment fragment = getFragmentByType(galleryTab);
            Bundle bundle = new Bundle();
            // Each fragment learns its tab ordinal and whether it runs in the receive flow.
            bundle.putInt("position", galleryTab.ordinal());
            bundle.putBoolean("coming_from_receive", isReceiverFlow);
            fragment.setArguments(bundle);
            return fragment;
        }

        protected GalleryBaseFragment getFragmentByType(GalleryTab galleryTab) {
            GalleryBaseFragment fragment;
            switch (galleryTab) {
                case PHOTOS:
                    fragment = new PhotosGalleryFragment();
                    break;
                case VIDEOS:
                    fragment = new VideosGalleryFragment();
                    break;
                default:
                    // ALL, and any constant other than PHOTOS or VIDEOS, gets an
                    // AllGalleryFragment.
                    fragment = new AllGalleryFragment();
                    break;
            }

            return fragment;
        }
    }
}
