/*
 * Loads image and video rows from the MediaStore through a loader, groups them by calendar day on
 * a background task, and shares the result with the photo and video providers. When the loader
 * delivers a cursor, setCursor closes the previous one and starts a task that reads every row into
 * a sorted set. The task then walks that set to build one header per day and a flat list with
 * positions. On completion the results replace the shared lists, and notifyDataChanged informs the
 * callback and pushes the same list references into the photo and video singletons, which filter
 * them by media type. init must run first, since the loader and thumbnail lookups use its context.
 */
package com.brinodex.shoot.app.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.brinodex.shoot.app.adapter.MediaFileContentChanged;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;

/**
 * Provides images/videos list with their thumbnail/preview paths
 */
public class MediaFilesProvider implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * getInstance creates it on first call, without locking.
     */
    private static MediaFilesProvider instance;
    /**
     * When true, only rows whose file path starts with the download directory from Utils are kept.
     */
    protected boolean showOnlyShootContent;
    /**
     * Size of the flat list from the last finished task.
     */
    protected int allFilesCount;

    /**
     * Replaced as a whole when a task finishes; child providers receive this same reference, not a
     * copy.
     */
    protected List<MediaFileHeaderItem> allHeaderList = new ArrayList<>();
    protected List<MediaFileItem> allFileList = new ArrayList<>();
    protected Context context;
    /**
     * The cursor the current task reads; closed when a new one replaces it.
     */
    protected Cursor filesCursor;
    protected MediaFileContentChanged allCallback;
    /**
     * The latest task, kept so setCursor and onLoaderReset can cancel it.
     */
    protected AsyncTask<Void, Void, Void> processCursorData;

    public static MediaFilesProvider getInstance () {
        if (instance == null) {
            instance = new MediaFilesProvider();
        }
        return instance;
    }

    protected MediaFilesProvider() {}

    /**
     * Initialize component.
     * @param context {@link Context} of activity
     */
    public void init(Context context, boolean showOnlyShootContent) {
        // The application's context, as this shared instance outlives any activity.
        this.context = context.getApplicationContext();
        this.showOnlyShootContent = showOnlyShootContent;
    }

    public void setCallback(MediaFileContentChanged callback) {
        allCallback = callback;
    }

    /** Notify subscribers about new content and pass it on to the photo and video providers.
     **/
    public void notifyDataChanged() {
        if (allCallback != null) {
            allCallback.dataChanged();
        }
        // Runs after this provider's own callback; the children override notifyDataChanged, so
        // this push does not recurse.
        updateChildProvidersLists();
    }

    protected void updateChildProvidersLists() {
        updateChildProviderLists(PhotoFilesProvider.getInstance());
        updateChildProviderLists(VideoFilesProvider.getInstance());
    }

    /**
     * Hands over references, so the child shares lists with this provider until the next task
     * replaces them.
     */
    protected void updateChildProviderLists(MediaFilesProvider mediaFilesProvider) {
        mediaFilesProvider.setHeaderList(allHeaderList);
        mediaFilesProvider.setItemList(allFileList);
        mediaFilesProvider.setAllFilesCount(allFilesCount);
        mediaFilesProvider.notifyDataChanged();
    }

    public List<MediaFileHeaderItem> getHeaderList() {
        return allHeaderList;
    }

    protected void setHeaderList(List<MediaFileHeaderItem> headerList) {
        allHeaderList = headerList;
    }


    /**
     * Copies each header's time into a new header holding only items of the given type, dropping
     * headers left empty; a day with two photos and one video gives, for the video type, a header
     * with just that video.
     */
    public List<MediaFileHeaderItem> filterHeaderListByType(int mediaType) {
        List<MediaFileHeaderItem> filteredHeaderList = new ArrayList<>();
        for (MediaFileHeaderItem header : allHeaderList) {
            List<MediaFileItem> filteredList = filterFileListByType(mediaType, header.getImagesList());
            if (filteredList.size() > 0) {
                filteredHeaderList.add(new MediaFileHeaderItem(header.getTime(), filteredList));
            }
        }
        return filteredHeaderList;
    }

    /**
     * Keeps the source order and leaves the input list unchanged.
     */
    public List<MediaFileItem> filterFileListByType(int mediaType, List<MediaFileItem> imagesList) {
        List<MediaFileItem> filtered = new ArrayList<>();
        for (MediaFileItem item : imagesList) {
            if (item.getMediaType() == mediaType) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public List<MediaFileItem> getItemList() {
        return allFileList;
    }

    /**
     * Same as getItemList here; the photo and video subclasses override only this one, so
     * getItemList stays unfiltered for them.
     */
    public List<MediaFileItem> getAllItemsList() {
        return allFileList;
    }


    protected void setItemList(List<MediaFileItem> itemList) {
        allFileList = itemList;
    }

    public int getAllFilesCount() {
        return allFilesCount;
    }

    protected void setAllFilesCount (int count) {
        allFilesCount = count;
    }

    /**
     * Called from {@link #onLoadFinished(Loader,Cursor)} when a new {@link Cursor}
     * is ready with media content
     * @param newFileCursor {@link Cursor} holding media content
     */
    public void setCursor(Cursor newFileCursor) {
        // Cancelling first makes the old task stop at its next isCancelled check; the lock then
        // waits for any row it is reading.
        if (filesCursor != null) {
            cancelCursorDataProcessing();
            // Under the lock the running task reads a row with, so no row is cut short.
            synchronized (filesCursor) {
                filesCursor.close();
            }
        }
        filesCursor = newFileCursor;
        // A null cursor, as from onLoaderReset, starts no task and leaves the last lists in place.
        if (filesCursor != null) {
            processCursorData();
        }

    }

    private void processCursorData() {
        processCursorData = new AsyncTask<Void, Void, Void>() {

            List<MediaFileHeaderItem> headers = new ArrayList<>();
            List<MediaFileItem> mediaFileItems = new ArrayList<>();
            // Holds items in the order MediaFileItem defines; an item comparing equal to one
            // already present is dropped.
            TreeSet<MediaFileItem> tempMediaFileItemsList = new TreeSet<>();
            // The task reads only the cursor it was made for, which setCursor may close meanwhile.
            final Cursor cursor = filesCursor;

            @Override
            protected Void doInBackground(Void... params) {
                // Starting at -1 makes the first item always open a new header.
                int lastYear = -1;
                int lastDay = -1;
                List<MediaFileItem> currentMediaFileItems = new ArrayList<>();
                MediaFileHeaderItem currentMediaFileHeaderItem = null;

                // Stops early if cancelled or the cursor is closed.
                while (!isCancelled()) {
                    // Same lock setCursor takes before closing, so a row is read whole or not at
                    // all.
                    synchronized (cursor) {
                        // Checking isClosed first stops the task when setCursor closed the cursor
                        // while it waited.
                        if (cursor.isClosed() || !cursor.moveToNext()) {
                            break;
                        }
                        String fileName = cursor.getString(ImagesQuery.FILE_DATA_COLUMN);
                        String shootFolderPath = Utils.getDownloadDir();
                        if (showOnlyShootContent && !fileName.startsWith(shootFolderPath)) {
                            continue;
                        }

                        long mediaFileId = cursor.getLong(ImagesQuery.FILE_ID_COLUMN);

                        long fileTimestampInMillis = cursor.getLong(ImagesQuery.FILE_DATE_COLUMN);
                        // The type column is read as text and parsed; a non-numeric value would
                        // throw.
                        int mediaType = Integer.parseInt(cursor.getString(ImagesQuery.FILE_MEDIA_TYPE_COLUMN));

                        String videoThumbnail = "";
                        // For videos, a positive creation date read from the file replaces the
                        // DATE_TAKEN value, and a thumbnail path is fetched, which may be empty.
                        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            long videoFileCreationDate = Utils.getFileCreationDate(fileName);
                            if (videoFileCreationDate > 0) {
                                fileTimestampInMillis = videoFileCreationDate;
                            }
                            videoThumbnail = getVideoThumbnailPathForFile(mediaFileId);
                        }

                        long fileSize = cursor.getLong(ImagesQuery.FILE_SIZE_COLUMN);
                        // -1 means no position yet; the second pass assigns it.
                        MediaFileItem item = new MediaFileItem(-1, fileName, videoThumbnail, mediaType, fileSize, fileTimestampInMillis);
                        tempMediaFileItemsList.add(item);
                    }
                }
                // Counts only items that pass the filter, so it equals the item's index in
                // mediaFileItems.
                int position = 0;
                for (MediaFileItem mediaFileItem: tempMediaFileItemsList) {
                    if (isCancelled()) {
                        break;
                    }
                    long fileTimestampInMillis = mediaFileItem.getTimestamp();
                    String fileName = mediaFileItem.getImageName();
                    String shootFolderPath = Utils.getDownloadDir();
                    if (showOnlyShootContent && !fileName.startsWith(shootFolderPath)) {
                        // A skipped item still stores the open header if its position is the set's
                        // last index.
                        addCurrentHeaderIfLast(position, currentMediaFileHeaderItem);
                        continue;
                    }

                    // group items into one header per calendar day
                    Calendar calendar = new GregorianCalendar();
                    // Uses the default time zone; a new header starts when year or day of year
                    // differs from the previous item, so 23:50 and 00:10 the next day split, as
                    // does day 100 of two different years.
                    calendar.setTimeInMillis(fileTimestampInMillis);
                    int year = calendar.get(Calendar.YEAR);
                    int day = calendar.get(Calendar.DAY_OF_YEAR);
                    if (lastYear != year || lastDay != day) {
                        lastYear = year;
                        lastDay = day;
                        // A header is stored only when the next one begins; the last one is added
                        // through addCurrentHeaderIfLast.
                        if (currentMediaFileHeaderItem != null) {
                            headers.add(currentMediaFileHeaderItem);
                        }
                        currentMediaFileItems = new ArrayList<>();
                        // The header holds currentMediaFileItems itself, so adding to that list
                        // below fills this header.
                        currentMediaFileHeaderItem = new MediaFileHeaderItem(fileTimestampInMillis, currentMediaFileItems);
                    }
                    // With five items, this stores the open header when position is 4, after the
                    // item's header is chosen.
                    addCurrentHeaderIfLast(position, currentMediaFileHeaderItem);

                    mediaFileItem.setPosition(position);
                    currentMediaFileItems.add(mediaFileItem);
                    mediaFileItems.add(mediaFileItem);
                    position++;
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void param) {
                // Runs on the main thread; results of a cancelled task are dropped, so an older
                // cursor cannot overwrite newer lists.
                if (!isCancelled()) {
                    allHeaderList = headers;
                    allFileList = mediaFileItems;
                    allFilesCount = mediaFileItems.size();
                    notifyDataChanged();
                }
            }

            // Compares with the size of the whole collected set, not only with the items that
            // passed the filter.
            protected void addCurrentHeaderIfLast (int position, MediaFileHeaderItem currentHeader) {
                if (position == tempMediaFileItemsList.size() - 1 && currentHeader != null) {
                    headers.add(currentHeader);
                }
            }
        };
        processCursorData.execute();
    }

    protected void cancelCursorDataProcessing () {
        if (processCursorData != null) {
            // true also interrupts the worker thread; the read loop checks isCancelled before each
            // row.
            processCursorData.cancel(true);
        }
    }

    /**
     * Get thumbnail path for passed video by its id, generating the thumbnail if needed.
     * @param mediaFileId id of the video file
     * @return path to thumbnail of passed id, or an empty string if none found
     */
    public String getVideoThumbnailPathForFile(long mediaFileId) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Called so the micro thumbnail gets generated and stored; the returned bitmap is not
            // used, and the path is read back from the thumbnails table.
            MediaStore.Video.Thumbnails.getThumbnail(contentResolver, mediaFileId,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
            // Finds the thumbnail row by the video's id.
            Cursor thumbnailCursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + mediaFileId,
                    null, null);

            if (thumbnailCursor.moveToFirst()) {
                String thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                thumbnailCursor.close();
                return thumbnailPath;
            }
            thumbnailCursor.close();
        } catch (Exception e) {
            // Any failure, including a null cursor from the query, ends in the empty-string
            // result.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loader call
     * @param id id of the loader
     * @param args arguments bundle
     * @return {@link Loader}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only QUERY_ID gets a loader; any other id returns null.
        return id == ImagesQuery.QUERY_ID ? new CursorLoader(context, ImagesQuery.EXTERNAL_CONTENT_URI,
                ImagesQuery.PROJECTION, ImagesQuery.SELECTION, null,
                ImagesQuery.SORT_ORDER) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each delivered cursor replaces the current one and restarts processing.
        setCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cancelCursorDataProcessing();
        // setCursor(null) closes the previous cursor and starts nothing.
        setCursor(null);
    }

    /**
     * Constants for media query from MediaStore gallery.
     */
    public interface ImagesQuery {
        /**
         * Designate the query procedure
         */
        int QUERY_ID = 1;
        /**
         * URI of files on external storage
         */
        Uri EXTERNAL_CONTENT_URI =
                MediaStore.Files.getContentUri("external");

        /**
         * Columns to query
         */
        String[] PROJECTION = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.MediaColumns.SIZE
        };

        /**
         * Keeps only rows whose media type is image or video.
         */
        String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        /**
         * Sort order is descending order by date taken
         */
        String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        /**
         * the same as #_ID
         */
        public static final int FILE_ID_COLUMN = 0;
        /**
         * Indices follow PROJECTION's order; changing one requires changing the other.
         */
        public static final int FILE_DATA_COLUMN = 1;
        /**
         * DATE_TAKEN in milliseconds, used as the item's timestamp and for day grouping.
         */
        public static final int FILE_DATE_COLUMN = 2;
        public static final int FILE_MEDIA_TYPE_COLUMN = 3;
        public static final int FILE_SIZE_COLUMN = 4;
    }


}
