package com.brinodex.shoot.app.fragment;

import com.brinodex.shoot.app.adapter.GalleryAdapter;
import com.brinodex.shoot.app.provider.PhotoFilesProvider;

/**
 * Fragment for the photos tab. Only {@link #initAdapter} needs to be provided.
 */
public class PhotosGalleryFragment extends GalleryBaseFragment {


    /*
     * Initializes our adapter which needs the associated media files provider.
     */
    @Override
    protected void initAdapter() {

        // The photos adapter reads from PhotoFilesProvider. Unlike AllGalleryFragment, this
        // fragment does not init or restart a loader itself.
        galleryAdapter = new GalleryAdapter( getActivity(), PhotoFilesProvider.getInstance(),
                mediaFileClickListener, mediaFileLongClickListener, daySelectorClickListener,
                mediaFileFullViewClickListener, currentGalleryTab, isReceiverFlow );
        galleryListView.setAdapter( galleryAdapter );
    }

}
