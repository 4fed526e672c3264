/*
 * Photo-only view of the lists the media provider pushes in: it keeps its own callback and filters
 * by the photo media type on each call.
 */
package com.brinodex.shoot.app.provider;

import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.adapter.MediaFileContentChanged;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoFilesProvider extends MediaFilesProvider {

    private static PhotoFilesProvider instance;
    protected MediaFileContentChanged photosCallback;
    protected List<MediaFileHeaderItem> photosHeaderList = new ArrayList<>();
    protected List<MediaFileItem> allPhotosList = new ArrayList<>();


    public static PhotoFilesProvider getInstance () {
        if (instance == null) {
            instance = new PhotoFilesProvider();
        }
        return instance;
    }

    protected PhotoFilesProvider () {}

    @Override
    public void setCallback(MediaFileContentChanged callback) {
        photosCallback = callback;
    }

    /**
     * Only calls its callback; updateChildProviderLists calls this, so pushing on would loop.
     */
    @Override
    public void notifyDataChanged() {
        if (photosCallback != null) {
            photosCallback.dataChanged();
        }
    }

    /**
     * Filters afresh on every call and caches the result in photosHeaderList.
     */
    @Override
    public List<MediaFileHeaderItem> getHeaderList() {
        photosHeaderList = filterHeaderListByType(GalleryTab.PHOTOS.getMediaType());
        return photosHeaderList;
    }

    @Override
    public List<MediaFileItem> getAllItemsList() {
        // getItemList is not overridden and still returns every file.
        allPhotosList = filterFileListByType(GalleryTab.PHOTOS.getMediaType(), allFileList);
        return allPhotosList;
    }
}
