package com.brinodex.shoot.app.fragment;

import com.brinodex.shoot.app.adapter.GalleryAdapter;
import com.brinodex.shoot.app.provider.VideoFilesProvider;

/**
 * Fragment for the videos tab. Only {@link #initAdapter} needs to be provided.
 */
public class VideosGalleryFragment extends GalleryBaseFragment {


    /*
     * Initializes our adapter which needs the associated media files provider.
     */
    @Override
    protected void initAdapter() {

        // The videos adapter reads from VideoFilesProvider. Unlike AllGalleryFragment, this
        // fragment does not init or restart a loader itself.
        galleryAdapter = new GalleryAdapter( getActivity(), VideoFilesProvider.getInstance(),
                mediaFileClickListener, mediaFileLongClickListener, daySelectorClickListener,
                mediaFileFullViewClickListener, currentGalleryTab, isReceiverFlow );
        galleryListView.setAdapter( galleryAdapter );
    }

}
