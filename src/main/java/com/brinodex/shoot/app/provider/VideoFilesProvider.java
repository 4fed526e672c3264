/*
 * Video-only view of the lists the media provider pushes in: it keeps its own callback and filters
 * by the video media type on each call.
 */
package com.brinodex.shoot.app.provider;

import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.adapter.MediaFileContentChanged;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;

import java.util.ArrayList;
import java.util.List;

public class VideoFilesProvider extends MediaFilesProvider {

    private static VideoFilesProvider instance;
    protected MediaFileContentChanged videosCallback;
    protected List<MediaFileHeaderItem> videosHeaderList = new ArrayList<>();
    protected List<MediaFileItem> allVideosList = new ArrayList<>();


    public static VideoFilesProvider getInstance () {
        if (instance == null) {
            instance = new VideoFilesProvider();
        }
        return instance;
    }

    protected VideoFilesProvider () {}

    @Override
    public void setCallback(MediaFileContentChanged callback) {
        videosCallback = callback;
    }

    /**
     * Only calls its callback; updateChildProviderLists calls this, so pushing on would loop.
     */
    @Override
    public void notifyDataChanged() {
        if (videosCallback != null) {
            videosCallback.dataChanged();
        }
    }

    /**
     * Filters afresh on every call and caches the result in videosHeaderList.
     */
    @Override
    public List<MediaFileHeaderItem> getHeaderList() {
        videosHeaderList = filterHeaderListByType(GalleryTab.VIDEOS.getMediaType());
        return videosHeaderList;
    }

    @Override
    public List<MediaFileItem> getAllItemsList() {
        // getItemList is not overridden and still returns every file.
        allVideosList = filterFileListByType(GalleryTab.VIDEOS.getMediaType(), allFileList);
        return allVideosList;
    }
}
