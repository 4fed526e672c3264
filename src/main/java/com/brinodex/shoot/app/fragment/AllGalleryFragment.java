package com.brinodex.shoot.app.fragment;

import android.os.Bundle;

import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.adapter.GalleryAdapter;
import com.brinodex.shoot.app.provider.MediaFilesProvider;

/**
 * Fragment for the all media tab. Besides {@link #initAdapter} it also sets up the media files provider
 * and its loader in {@link #initMediaFilesProvider}.
 */
public class AllGalleryFragment extends GalleryBaseFragment {

    MediaFilesProvider allMediaFilesProvider;
    protected boolean shouldRestartLoader;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allMediaFilesProvider = MediaFilesProvider.getInstance();
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMediaFilesProvider();
    }


    public void onResume() {
        super.onResume();
        // The first resume after creation only sets the flag, because onActivityCreated has just
        // called initLoader. Every later resume restarts the loader, so returning to this tab
        // reloads the gallery content.
        if ( shouldRestartLoader() ) {
            restartLoader();
        } else {
            setShouldRestartLoader( true );
        }
    }


    /*
     * Initializes our adapter which needs the associated media files provider.
     */
    @Override
    protected void initAdapter() {
        galleryAdapter = new GalleryAdapter( getActivity(), MediaFilesProvider.getInstance(), mediaFileClickListener,
                mediaFileLongClickListener, daySelectorClickListener, mediaFileFullViewClickListener,
                currentGalleryTab, isReceiverFlow );
        galleryListView.setAdapter( galleryAdapter );
    }


    /*
     * The loader initialization is divided in two parts. The first starts the media files provider and defines
     * its parameters, and the second initializes the loader with the provider as its callbacks.
     */
    protected void initMediaFilesProvider() {

        // The provider must be initialized before initLoader runs, because the same provider
        // instance serves as the loader's callbacks.
        allMediaFilesProvider.init( getActivity().getApplicationContext(), isReceiverFlow );
        // restartLoader uses this same query id, and LoaderManager keys loaders by id, so both
        // calls must keep the same value.
        getLoaderManager().initLoader( GalleryTab.ALL.getQueryId(), null, allMediaFilesProvider );
    }


    /*
     * Restarts the loader so the gallery content gets refreshed.
     */
    protected void restartLoader() {

        getLoaderManager().restartLoader( GalleryTab.ALL.getQueryId(), null, allMediaFilesProvider );
    }


    /*
     * Flag that tells whether the loader should be restarted on resume. The first resume only sets the flag,
     * since the loader has just been initialized.
     */
    protected boolean shouldRestartLoader() {
        return shouldRestartLoader;
    }


    protected void setShouldRestartLoader( boolean shouldRestartLoader ) {
        this.shouldRestartLoader = shouldRestartLoader;
    }
}
