package com.brinodex.shoot.app.activity;

import android.provider.MediaStore;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.provider.MediaFilesProvider;

/**
 * The gallery tabs in pager order; a tab position equals the ordinal. ALL has no single media
 * type, so it reports MEDIA_TYPE_NONE. Every tab reads the one media files query.
 */
public enum GalleryTab {
    ALL(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, R.string.gallery_all_selection_title,
            R.string.gallery_all_empty_message),
    PHOTOS(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, R.string.gallery_photos_selection_title,
            R.string.gallery_photos_empty_message),
    VIDEOS(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, R.string.gallery_videos_selection_title,
            R.string.gallery_videos_empty_message);

    private final int mediaType;
    private final int selectionTitle;
    private final int emptyListMessage;

    GalleryTab(int mediaType, int selectionTitle, int emptyListMessage) {
        this.mediaType = mediaType;
        this.selectionTitle = selectionTitle;
        this.emptyListMessage = emptyListMessage;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getSelectionTitle() {
        return selectionTitle;
    }

    public int getEmptyListMessage() {
        return emptyListMessage;
    }

    public int getQueryId() {
        return MediaFilesProvider.ImagesQuery.QUERY_ID;
    }

    public static int getMediaTypeForTabPosition(int position) {
        return values()[position].getMediaType();
    }
}
