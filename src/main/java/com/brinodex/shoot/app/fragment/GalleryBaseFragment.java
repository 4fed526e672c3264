/*
 * Shared base for the gallery tabs. onCreateView reads the tab index and receiver flag from the
 * arguments, builds the click listeners, and then calls the subclass's initAdapter, which must
 * come after the listeners because the adapter receives them when it is constructed. No selection
 * state is kept here: every selection query and update is forwarded to the hosting activity, which
 * must be a ShootGallery or the casts throw. The listeners route a click either to the adapter's
 * selection handling or to the detail screen, depending on whether a selection is in progress.
 */
package com.brinodex.shoot.app.fragment;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.activity.ShootGallery;
import com.brinodex.shoot.app.activity.ShootMediaFileDetailActivity;
import com.brinodex.shoot.app.adapter.GalleryAdapter;
import com.brinodex.shoot.app.util.Utils;

import java.util.HashSet;

/**
 * Base fragment for a gallery tab: shows a list of media files grouped by day, a progress bar while loading
 * and a message when the list is empty.
 */
public abstract class GalleryBaseFragment extends Fragment {


    /**
     * Index into GalleryTab.values(), taken from the "position" argument and passed on to the
     * adapter and the detail screen.
     */
    protected int currentGalleryTab;
    /**
     * True when opened with coming_from_receive; in that flow the long-click and day-selector
     * listeners are never created and stay null.
     */
    protected boolean isReceiverFlow;

    protected ListView galleryListView;
    protected TextView emptyListView;
    protected ProgressBar progress;

    /**
     * Assigned by the subclass in initAdapter, so it is null before onCreateView, which is why
     * setUserVisibleHint checks it.
     */
    protected GalleryAdapter galleryAdapter;

    /**
     * These two are built only outside the receiver flow, so in that flow the adapter receives
     * null for them.
     */
    protected View.OnLongClickListener mediaFileLongClickListener;
    protected View.OnClickListener mediaFileClickListener;
    protected View.OnClickListener daySelectorClickListener;
    /**
     * Built in every flow; mediaFileClickListener falls back to it when no selection is active.
     */
    protected View.OnClickListener mediaFileFullViewClickListener;

    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.gallery_fragment, container, false );
        galleryListView = (ListView) view.findViewById( R.id.gallery_list );
        // get tab number from bundle
        Bundle args = getArguments();
        // A missing bundle means tab 0, and getInt also returns 0 when the key is absent.
        currentGalleryTab = ( args != null ) ? args.getInt( "position" ) : 0;
        isReceiverFlow = ( args != null ) ? args.getBoolean( "coming_from_receive", false )
                : false;

        // feed the adapter.
        initFullViewClickListeners();
        // Order matters: the listener fields must be assigned before initAdapter hands them to the
        // adapter, or the adapter would hold nulls.
        if ( !isReceiverFlow ) {
            initMediaFileClickListeners();
        }
        initAdapter();

        // inflate progress and empty list textviews
        progress = (ProgressBar) view.findViewById( R.id.progress );
        // The bar is visible from the start and is hidden only through toggleLoadingProgressViews.
        toggleProgressBarVisibility( true );
        emptyListView = (TextView) view.findViewById( R.id.empty_list );
        // currentGalleryTab must be a valid GalleryTab ordinal, otherwise this array index throws.
        emptyListView.setText( GalleryTab.values()[ currentGalleryTab ].getEmptyListMessage() );
        // return layout
        return view;
    }


    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {

        super.setUserVisibleHint( isVisibleToUser );
        // This can run before onCreateView, hence the adapter null checks. Leaving the tab resets
        // the adapter's range selection; returning while a selection is active redraws the title
        // and list from the selection held by the activity.
        if ( !isVisibleToUser ) {
            // fragment not on screen
            if ( galleryAdapter != null ) {
                galleryAdapter.initRangeSelection();
            }
        } else if ( galleryAdapter != null && isSelectionStarted() ) {
            updateContextualActionBarTitle();
            galleryAdapter.notifyDataSetChanged();
        }
    }


    // Public so it can be called from outside once loading has finished.
    public void toggleLoadingProgressViews() {

        // The empty message depends on the adapter's count at this moment, so it is evaluated when
        // loading is reported finished, and then the progress bar is removed.
        toggleEmptyListViewVisibility();
        toggleProgressBarVisibility( false );
    }


    protected void toggleProgressBarVisibility( boolean isInitialLoad ) {

        // GONE also takes the bar out of the layout instead of only hiding it.
        progress.setVisibility( isInitialLoad ? View.VISIBLE : View.GONE );
    }


    protected void toggleEmptyListViewVisibility() {

        // With no adapter yet, the list counts as non-empty, so the message stays hidden.
        final boolean isEmpty = galleryAdapter != null ? galleryAdapter.isEmpty() : false;
        emptyListView.setVisibility( isEmpty ? View.VISIBLE : View.GONE );
    }


    /*
     * Sets up the click listeners for opening a media file in full view and for clicking a media item.
     */
    protected void initFullViewClickListeners() {

        mediaFileFullViewClickListener = new View.OnClickListener() {

            @TargetApi ( Build.VERSION_CODES.JELLY_BEAN )
            @Override
            public void onClick( View v ) {

                // The adapter must tag each clickable view with its Integer item position; a
                // missing tag throws here.
                int fileItemPosition = ((Integer) v.getTag()).intValue();

                final Intent imagePagerActivityIntent = new Intent( getActivity(),
                        ShootMediaFileDetailActivity.class );
                imagePagerActivityIntent.putExtra( "position", GalleryBaseFragment.this.currentGalleryTab );
                imagePagerActivityIntent.putExtra( "file_position", fileItemPosition );
                imagePagerActivityIntent.putExtra( "coming_from_receive",
                        GalleryBaseFragment.this.isReceiverFlow );

                // Selection data is copied into the intent only while a selection is active, so
                // the detail screen can show and change its checkboxes.
                boolean isSelectionStarted = isSelectionStarted();
                if ( isSelectionStarted ) {
                    HashSet<Integer> selectedItemsPositions = getSelectedItemsPositions( currentGalleryTab );
                    imagePagerActivityIntent.putExtra( "selection_started",
                            isSelectionStarted );
                    imagePagerActivityIntent.putExtra( "selected_items_positions",
                            selectedItemsPositions );
                    imagePagerActivityIntent.putExtra( "selected_items_total_size",
                            getSelectedItemsTotalSize() );
                    // The count comes from the ALL tab's selected positions, while the positions
                    // extra comes from the current tab.
                    imagePagerActivityIntent.putExtra( "selected_items_count", getSelectedItemsPositions(
                            GalleryTab.ALL.ordinal() ).size() );
                }

                // makeScaleUpAnimation needs API 16, so older devices start the same intent
                // without animation options.
                if ( Utils.isSdkIntGreaterOrEqual( Build.VERSION_CODES.JELLY_BEAN ) ) {

                    // scale up animation from the clicked item
                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation( v, 0, 0, v.getWidth(),
                            v.getHeight() );
                    // start the new activity with the animation
                    if ( isSelectionStarted ) {
                        // A result is requested only while a selection is in progress.
                        ActivityCompat.startActivityForResult( getActivity(), imagePagerActivityIntent,
                                ShootMediaFileDetailActivity.REQUEST_CODE, options.toBundle() );
                    } else {
                        ActivityCompat.startActivity( getActivity(), imagePagerActivityIntent,
                                options.toBundle() );
                    }

                } else {

                    if ( isSelectionStarted ) {
                        // As in the animated branch, a result is requested only while a selection
                        // is active.
                        startActivityForResult( imagePagerActivityIntent, ShootMediaFileDetailActivity.REQUEST_CODE );
                    } else {
                        startActivity( imagePagerActivityIntent );
                    }

                }

            }
        };

        mediaFileClickListener = new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                // While selecting, a tap toggles the item and refreshes the title count; otherwise
                // it opens the full view.
                if ( isSelectionStarted() ) {
                    galleryAdapter.onMediaItemClicked( view, false );
                    updateContextualActionBarTitle();
                } else {
                    mediaFileFullViewClickListener.onClick( view );
                }

            }
        };
    }


    protected void initMediaFileClickListeners() {

        mediaFileLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick( View view ) {

                /*
                 * Clear any leftover data in the selection list before handling the long click.
                 */
                reInitSelectedItemsList();
                // When a selection is already running, the adapter handles the long click itself;
                // otherwise the item is marked through the normal click path and selection mode is
                // started afterwards.
                if ( isSelectionStarted() ) {
                    galleryAdapter.onMediaItemLongClicked( view );
                    updateContextualActionBarTitle();
                } else {
                    galleryAdapter.onMediaItemClicked( view, false );
                    updateContextualActionBarTitle();
                    startSelectionMode();
                }

                // Returning true consumes the long press, so Android fires no regular click after
                // it.
                return true;
            }
        };

        daySelectorClickListener = new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                // The day header's selector must be a CheckBox or this cast throws; clicks outside
                // selection mode do nothing.
                CheckBox headerCheckBox = (CheckBox) v;
                if ( isSelectionStarted() ) {
                    galleryAdapter.onHeaderViewSelectorClick( headerCheckBox );
                    updateContextualActionBarTitle();
                }

            }
        };

    }


    // Implemented in child classes.
    protected abstract void initAdapter();


    public GalleryAdapter getGalleryAdapter() {
        return galleryAdapter;
    }


    public ListView getListView() {
        return galleryListView;
    }

    /******************* selection control, delegated to the hosting ShootGallery activity *****/

    private void startSelectionMode() {

        ((ShootGallery) getActivity()).startSelectionMode();
    }


    /**
     * Each of these helpers casts the host to ShootGallery, and calling one while detached
     * (getActivity() null) throws.
     */
    private boolean isSelectionStarted() {

        return ((ShootGallery) getActivity()).isSelectionStarted();
    }


    private void updateContextualActionBarTitle() {

        ((ShootGallery) getActivity()).updateContextualActionBarTitle( currentGalleryTab );
    }


    /**
     * Takes a tab index, so a caller can ask for a tab other than the one shown.
     */
    private HashSet<Integer> getSelectedItemsPositions( int currentTab ) {

        return ((ShootGallery) getActivity()).getSelectedItemsPositions( currentTab );
    }


    private long getSelectedItemsTotalSize() {

        return ((ShootGallery) getActivity()).getSelectedItemsTotalSize();
    }


    private void reInitSelectedItemsList() {

        ((ShootGallery) getActivity()).initSelectedItemsList();
    }
}
