/*
 * Backs a list in which each day header takes one position and is followed by rows holding up to
 * three media items each. Every position is mapped back to its day by walking the header list and
 * counting one header plus that day's row count. The header list is replaced whenever the media
 * files provider fires its content callback, after which the list is redrawn. Which items are
 * selected is not stored here: every query and change goes to the hosting ShootGallery activity,
 * keyed by tab, day timestamp and item position. Item cells carry their item position in their
 * view tag, which the click, long-click and day-checkbox handlers read back, and a long click
 * starts a range that the next plain click closes.
 */
package com.brinodex.shoot.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.activity.ShootGallery;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.provider.MediaFilesProvider;
import com.brinodex.shoot.app.util.LongDateFormat;
import com.brinodex.shoot.app.view.ShootImageView;
import com.brinodex.shoot.app.view.SquareFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Gallery list adapter: each day header is followed by rows of media items.
 */
public class GalleryAdapter extends BaseAdapter {

    
    /**
     * Pending range of item positions between a long click and the next plain click; a start of -1
     * means no range is in progress.
     */
    public class RangeSelection {

        protected int startPosition;

        protected int endPosition;

        public RangeSelection(int startPosition, int endPosition) {
            super();
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public int getEndPosition() {
            return endPosition;
        }

        /**
         * Keeps start no greater than end: a later position becomes the end, otherwise the two
         * swap. For example start 7 and a click on 3 give start 3, end 7, while a click on 7
         * itself gives 7 to 7.
         */
        public void setEndPosition(int endPosition) {
            if (endPosition > this.startPosition)
                this.endPosition = endPosition;
            else {
                int swapEndPosition = this.startPosition;
                this.startPosition = endPosition;
                this.endPosition = swapEndPosition;
            }
        }

        /**
         * True once a start has been set, since initRangeSelection resets both ends to -1.
         */
        public boolean isRangeSelectionStarted() {
            return startPosition > -1;
        }

    }

    /**
     * View type ids must stay between 0 and getViewTypeCount() minus one so ListView can recycle
     * rows by type.
     */
    protected static final int TYPE_HEADER = 0;

    protected final static int TYPE_ITEM = 1;

    /**
     * Fixed at three; getItemView looks up exactly three cell ids and three image ids, so this
     * must match those arrays.
     */
    protected final int columns;

    protected LongDateFormat dateFormat;

    protected Context context;

    protected View.OnClickListener clickListenerProxy;

    protected View.OnLongClickListener longClickListenerProxy;

    protected View.OnClickListener daySelectorClickListener;

    protected View.OnClickListener fullScreenClickListener;

    protected MediaFilesProvider mediaFilesProvider;

    /**
     * Days in display order; empty until the provider first reports a change, so the list shows
     * nothing before that.
     */
    protected List<MediaFileHeaderItem> mediaFileHeaderItemList;

    protected RangeSelection rangeSelection;

    /**
     * Only chooses the color of the header date text.
     */
    protected boolean isReceiverFlow;

    /**
     * Tab index passed to the activity when looking up selected positions and header selection
     * state.
     */
    protected int currentGalleryTab;

    public GalleryAdapter(Context context, MediaFilesProvider mediaFilesProvider,
                          View.OnClickListener clickListenerProxy,
            View.OnLongClickListener longClickListenerProxy,
            View.OnClickListener daySelectorClickListener,
            View.OnClickListener fullScreenClickListener, int currentGalleryTab, boolean isReceiverFlow) {
        super();
        this.columns = 3;
        this.context = context;
        this.clickListenerProxy = clickListenerProxy;
        this.longClickListenerProxy = longClickListenerProxy;
        this.daySelectorClickListener = daySelectorClickListener;
        this.fullScreenClickListener = fullScreenClickListener;
        this.mediaFilesProvider = mediaFilesProvider;
        this.currentGalleryTab = currentGalleryTab;
        this.isReceiverFlow = isReceiverFlow;
        this.mediaFileHeaderItemList = new ArrayList<MediaFileHeaderItem>();
        this.dateFormat = new LongDateFormat();
        initRangeSelection();
        // Registered last so that the list and listeners the callback relies on are already set.
        initMediaFilesProvider();
    }

    protected void initMediaFilesProvider() {
        // Each provider change swaps in a fresh header list, redraws, then asks the activity to
        // update the loading indicators on all tabs.
        mediaFilesProvider.setCallback(new MediaFileContentChanged() {
            @Override
            public void dataChanged() {
                mediaFileHeaderItemList = getHeaderList();
                notifyDataSetChanged();
                toggleLoadingProgressViewsAllTabs();
            }
        });
    }

    /**
     * Replaces any pending range with an empty one whose ends are -1.
     */
    public void initRangeSelection() {
        rangeSelection = new RangeSelection(-1, -1);
    }

    /**
     * Toggles one item's selection or closes a pending range. The view is an item cell whose tag
     * holds the item position set in getItemView; -1 marks an empty cell and only clears its
     * selected state.
     */
    public void onMediaItemClicked(View view, boolean isRangeSelection) {

        int position = (Integer) view.getTag();
        if (position == -1)
            view.setSelected(false);
        else {

            // A plain click while a range is pending becomes the range end; the range-start call
            // from a long click passes isRangeSelection and is toggled here instead.
            if (!rangeSelection.isRangeSelectionStarted() || isRangeSelection) {

                SquareFrameLayout parent = (SquareFrameLayout) view;
                View child = parent.getChildAt(0);
                // The tag position is used directly as an index into the provider's flat item
                // list, so item positions must match that list's order.
                final MediaFileItem mediaFileItem = getMediaFilesList().get(position);
                final int mediaType = mediaFileItem.getMediaType();
                final long size = mediaFileItem.getSize();
                final MediaFileHeaderItem mediaFileHeaderItem =
                        getHeaderIdentifierForItemPosition(position);
                final long timestamp = mediaFileHeaderItem.getTime();
                final int currentHeaderItemCount = mediaFileHeaderItem.getImagesList().size();
                boolean isCurrentItemSelected;
                if (!isRangeSelection) {
                    isCurrentItemSelected = isCurrentItemSelected(mediaType, timestamp, position);
                } else {
                    // The range start is always added, even if it was already selected.
                    isCurrentItemSelected = false;
                }

                // Compares the day's header selection state before and after the change; the whole
                // list is redrawn only when it flips, so the day checkbox updates, and otherwise
                // only this cell is changed in place.
                boolean isHeaderSelectionEnabledBefore = isHeaderSelectionEnabled(
                        timestamp, currentHeaderItemCount);

                if (isCurrentItemSelected) {
                    // unselect item
                    child.setAlpha(1.f);
                    removeSelectedItem(mediaType, timestamp, position, size);
                } else {
                    // select item
                    child.setAlpha(0.7f);
                    addSelectedItem(mediaType, timestamp, position, size);
                }
                boolean isHeaderSelectionEnabledAfter = isHeaderSelectionEnabled(
                        timestamp, currentHeaderItemCount);

                if (isHeaderSelectionEnabledBefore != isHeaderSelectionEnabledAfter) {
                    notifyDataSetChanged();
                }

                ImageView videoIcon = (ImageView)view.findViewById(R.id.video_file_icon);
                view.setSelected(!isCurrentItemSelected);
                // isCurrentItemSelected is the state before the click, so the video icon reappears
                // only when a video was just unselected, matching getItemView where selected items
                // hide it.
                videoIcon.setVisibility(isVideoFileItem(mediaFileItem) && (isCurrentItemSelected) ? View.VISIBLE : View.GONE);

            } else {

                rangeSelection.setEndPosition(position);
                handleRangeSelection();

            }
        }
    }

    /**
     * Walks all days and their items in list order, adding every item whose position lies within
     * start to end inclusive, and stops at the item whose position equals the end. For example
     * start 2 and end 5 add items 2, 3, 4 and 5. The range is cleared and the list redrawn only
     * when that end item is found; otherwise the range stays pending.
     */
    protected void handleRangeSelection() {
        boolean needNotify = false;
        for (MediaFileHeaderItem headerItem : mediaFileHeaderItemList) {
            List<MediaFileItem> fileItemsList = headerItem.getImagesList();
            boolean endReached = false;
            for (MediaFileItem mediaFileItem : fileItemsList) {

                final int imagePosition = mediaFileItem.getPosition();

                if (imagePosition >= rangeSelection.getStartPosition()
                        && imagePosition <= rangeSelection.getEndPosition()) {

                    needNotify = true;
                    final int mediaType = mediaFileItem.getMediaType();
                    final long size = mediaFileItem.getSize();
                    addSelectedItem(mediaType, headerItem.getTime(), imagePosition, size);

                }

                if (imagePosition == rangeSelection.getEndPosition()) {
                    endReached = true;
                    break;
                }

            }

            // the range is complete once its end item has been reached
            if (endReached) {
                initRangeSelection();
                if (needNotify) {
                    notifyDataSetChanged();
                }
                break;
            }
        }

    }

    /**
     * Makes the long-clicked item the range start and selects it through onMediaItemClicked; the
     * next plain click then becomes the range end. Empty cells tagged -1 are ignored.
     */
    public void onMediaItemLongClicked(View view) {
        final int position = (Integer) view.getTag();
        if (position != -1) {
            initRangeSelection();
            rangeSelection.setStartPosition(position);
            onMediaItemClicked(view, true);
        }
    }

    /**
     * Counts one position for each header and getRows positions for its rows. With days of 4 and 2
     * items, positions are header 0, rows 1 and 2, header 3, row 4: for position 3, rest is 2
     * after the first header, not below its 2 rows, so it drops to 0 and matches the second
     * header.
     */
    protected boolean isHeader(int position) {
        int rest = position;
        for (MediaFileHeaderItem h : mediaFileHeaderItemList) {
            if (rest-- == 0) {
                return true;
            }
            int rows = getRows(h.getImagesList().size());
            if (rest < rows) {
                break;
            }
            rest -= rows;
        }

        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Each day adds one header position plus its row count; days of 4 and 2 items give 1 + 2 + 1 +
     * 1 = 5.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (MediaFileHeaderItem h : mediaFileHeaderItemList) {
            // Header
            count++;
            // Rest are item rows
            count += getRows(h.getImagesList().size());
        }

        return count;
    }

    /**
     * @param items number of items of image or video files
     * @return number of rows in list
     */
    protected int getRows(int items) {
        // Ceiling division by the column count: 4 items give 1 + 1 = 2 rows, 6 give 2, and 0 give
        // none.
        return items / columns + (items % columns == 0 ? 0 : 1);
    }

    /**
     * Returns the owning day for a header position and for any of its row positions, using the
     * same walk as isHeader, and null past the end.
     */
    @Override
    public Object getItem(int position) {
        int rest = position;
        for (MediaFileHeaderItem h : mediaFileHeaderItemList) {
            if (rest-- == 0) {
                return h;
            }
            int rows = getRows(h.getImagesList().size());
            if (rest < rows) {
                return h;
            }
            rest -= rows;
        }

        return null;
    }

    @Override
    public long getItemId(int id) {
        // Every position reports id 0.
        return 0;
    }

    /**
     * Dispatches by view type so a recycled row always has the layout its type implies.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View view = null;

        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                view = getHeaderView(position, row, parent);
                break;
            case TYPE_ITEM:
                view = getItemView(position, row, parent);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Builds one row of up to three item cells: it finds the day owning the position, then turns
     * the row's index within that day into item indexes, leaving -1 for missing cells.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final View[] contents = new View[columns];
        View view = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.gallery_list_row_items,
                    parent, false);
            view = convertView;
        } else {
            view = convertView;
        }

        final int[] itemIds = { R.id.galleryItem1, R.id.galleryItem2,
                R.id.galleryItem3 };
        for (int i = 0; i < contents.length; i++) {
            contents[i] = view.findViewById(itemIds[i]);
        }

        MediaFileHeaderItem header = null;
        int[] headerPos = new int[columns];
        Arrays.fill(headerPos, -1);
        int rows = 0;
        for (MediaFileHeaderItem h : mediaFileHeaderItemList) {
            rows++;
            rows += getRows(h.getImagesList().size());
            if (position < rows) {
                header = h;

                // rows now ends just after this day, so subtracting the day's row count gives its
                // first row position. For a first day of 4 items, rows is 3 and position 2 gives
                // rowPos 1 and offsets 3, 4 and 5; only offset 3 exists, so headerPos becomes [3,
                // -1, -1].
                int rowPos = position - (rows - getRows(h.getImagesList().size()));
                for (int j = 0; j < contents.length; j++) {
                    final int offset = rowPos * columns + j;
                    if (offset >= h.getImagesList().size()) {
                        break;
                    }
                    headerPos[j] = offset;

                }
                break;
            }
        }


        final int[] viewImageIds = {R.id.galleryImageItem1, R.id.galleryImageItem2,
                R.id.galleryImageItem3};

        final boolean isSelectionStarted = isSelectionStarted();
        HashSet<Integer> selectedItemsPositionsForCurrentGalleryTab = null;

        // Selected positions are fetched once per row and only while a selection is in progress;
        // otherwise every cell renders unselected.
        if (isSelectionStarted) {
            selectedItemsPositionsForCurrentGalleryTab =
                    getSelectedItemsPositions(currentGalleryTab);
        }
        final List<MediaFileItem> currentHeaderImagesList = header.getImagesList();

        for (int i = 0; i < headerPos.length; i++) {

            ShootImageView imageView = (ShootImageView) contents[i].findViewById(viewImageIds[i]);
            FrameLayout container = (FrameLayout)contents[i];

            // Tag -1 is what onMediaItemClicked and onMediaItemLongClicked treat as an empty cell.
            if (headerPos[i] == -1) {
                // empty view instead of image

                container.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);

                // clear Tag, remove listener and set layout not selected
                container.setSelected(false);
                container.setTag(-1);
                container.setOnLongClickListener(null);
                container.setOnClickListener(null);

            } else {

                container.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                File imageFile;
                final boolean isSelected;
                final MediaFileItem mediaFileItem = currentHeaderImagesList.get(headerPos[i]);
                final boolean isVideoFileItem = isVideoFileItem(mediaFileItem);
                final ImageView videoIcon = (ImageView)container.findViewById(R.id.video_file_icon);

                // Videos show their thumbnail file, other items their image file.
                if (isVideoFileItem) {
                    imageFile = new File(mediaFileItem.getVideoThumbnail());
                } else {
                    imageFile = new File(mediaFileItem.getImageName());
                }
                imageView.setImageUrl(imageFile, true);
                if (isSelectionStarted && (selectedItemsPositionsForCurrentGalleryTab != null)
                        && selectedItemsPositionsForCurrentGalleryTab.contains(mediaFileItem.getPosition())) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }
                // Selected items are dimmed to 0.7 alpha and hide the video icon, the same look
                // onMediaItemClicked applies on a toggle.
                videoIcon.setVisibility(isVideoFileItem && !isSelected ? View.VISIBLE : View.GONE);
                container.setSelected(isSelected);
                imageView.setAlpha(isSelected ? 0.7f : 1f);

                final ImageView fullScreen = (ImageView)container.findViewById(R.id.full_screen);

                // The full-screen button appears only during selection and carries the item
                // position for its listener; otherwise it is tagged -1.
                if (isSelectionStarted) {
                    fullScreen.setVisibility(View.VISIBLE);
                    fullScreen.setOnClickListener(fullScreenClickListener);
                    fullScreen.setTag(mediaFileItem.getPosition());
                } else {
                    fullScreen.setVisibility(View.GONE);
                    fullScreen.setOnClickListener(null);
                    fullScreen.setTag(-1);
                }

                // store item positions in TAG of FrameLayout for handle selection/unselection
                container.setTag(mediaFileItem.getPosition());
                container.setOnLongClickListener(longClickListenerProxy);
                container.setOnClickListener(clickListenerProxy);


            }

        }

        return view;
    }

    /**
     * Shows the day's date and, during selection, a day checkbox tagged with the day timestamp and
     * checked from the activity's header selection state. Outside selection the checkbox is
     * unchecked and INVISIBLE, so the header keeps its layout space.
     */
    protected View getHeaderView(int position, View convertView,
            ViewGroup parent) {

        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.gallery_list_header,
                    parent, false);
            view = convertView;
        } else {
            view = convertView;
        }

        final MediaFileHeaderItem mediaFileHeaderItem =
                (MediaFileHeaderItem) getItem(position);
        final long timestamp = mediaFileHeaderItem.getTime();

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setText(dateFormat.format(timestamp));
        // set gallery date text color from color resources
        date.setTextColor(context.getResources().getColor(isReceiverFlow ? R.color.blue_light : R.color.gallery_date_text));


        final CheckBox daySelector =
                (CheckBox) view.findViewById(R.id.list_header_selector);
        if (isSelectionStarted()) {
            daySelector.setTag(timestamp);
            daySelector.setOnClickListener(daySelectorClickListener);
            boolean isHeaderSelectionEnabled = isHeaderSelectionEnabled(
                    timestamp, mediaFileHeaderItem.getImagesList().size());
            daySelector.setChecked(isHeaderSelectionEnabled);
            daySelector.setVisibility(View.VISIBLE);
        } else {
            daySelector.setChecked(false);
            daySelector.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Applies a day checkbox click to the whole day: checked adds each item not yet selected whose
     * position is not -1, unchecked removes each selected one. The timestamp tag comes from
     * getHeaderView, and the list is redrawn only if some item changed.
     */
    public void onHeaderViewSelectorClick(CheckBox daySelector) {

        final long timestamp = (Long) daySelector.getTag();
        final MediaFileHeaderItem mediaFileHeaderItem =
                getHeaderByTimestamp(timestamp);
        final List<MediaFileItem> headerImagesList =
                mediaFileHeaderItem.getImagesList();


        boolean needNotifyDataSetChanged = false;
        final boolean daySelectorChecked = daySelector.isChecked();
        final HashSet<Integer> selectedItemsPositions =
                getSelectedItemsPositionsByTimestamp(currentGalleryTab, timestamp);
        for (MediaFileItem mediaFileItem : headerImagesList) {
            final int mediaType = mediaFileItem.getMediaType();
            final long size = mediaFileItem.getSize();
            final int itemPosition = mediaFileItem.getPosition();
            final boolean isCurrentPositionSelected =
                    selectedItemsPositions.contains(itemPosition);
            if (daySelectorChecked) {
                if (!isCurrentPositionSelected
                        && itemPosition != -1) {
                    addSelectedItem(mediaType, timestamp,
                            itemPosition, size);
                    needNotifyDataSetChanged = true;
                }
            } else if (isCurrentPositionSelected) {
                removeSelectedItem(mediaType, timestamp,
                        itemPosition, size);
                needNotifyDataSetChanged = true;
            }
        }

        if (needNotifyDataSetChanged) {
            notifyDataSetChanged();
        }

    }

    protected List<MediaFileHeaderItem> getHeaderList() {
        return mediaFilesProvider.getHeaderList();
    }

    protected List<MediaFileItem> getMediaFilesList() {
        return mediaFilesProvider.getItemList();
    }

    /**
     * The selection helpers from here on forward to the hosting activity, so context must be a
     * ShootGallery or these casts throw ClassCastException.
     */
    private boolean isHeaderSelectionEnabled(long timestamp, int currentHeaderItemCount) {
        return ((ShootGallery)context).isHeaderSelectionEnabled(currentGalleryTab, timestamp,
                currentHeaderItemCount);
    }

    private void removeSelectedItem(final int mediaType, final long timestamp,
                                    final int itemPosition, final long size) {
        ((ShootGallery)context).removeSelectedItem(mediaType, timestamp, itemPosition, size);
    }

    private void addSelectedItem(int mediaType, long timestamp, int itemPosition, long size) {
        ((ShootGallery)context).addSelectedItem(mediaType, timestamp, itemPosition, size);
    }

    private boolean isCurrentItemSelected(int mediaType, long timestamp, int position) {
        return ((ShootGallery)context).isCurrentItemSelected(mediaType, timestamp, position);
    }

    private HashSet<Integer> getSelectedItemsPositions(int tabIndex) {
        return ((ShootGallery)context).getSelectedItemsPositions(tabIndex);
    }

    private HashSet<Integer> getSelectedItemsPositionsByTimestamp(int tabIndex, long timestamp) {
        return ((ShootGallery)context).getSelectedItemsPositionsByTimestamp(tabIndex, timestamp);
    }

    private boolean isSelectionStarted() {
        return ((ShootGallery)context).isSelectionStarted();
    }

    private void toggleLoadingProgressViewsAllTabs() {
        ((ShootGallery)context).toggleLoadingProgressViewsAllTabs();
    }

    /**
     * Linear scan over all days for the one holding the item with this position; null if none
     * does.
     */
    private MediaFileHeaderItem getHeaderIdentifierForItemPosition(int position) {
        for(MediaFileHeaderItem item: mediaFileHeaderItemList) {
            final List<MediaFileItem> fileItemsList = item.getImagesList();
            for(MediaFileItem fileItem: fileItemsList) {
                if (fileItem.getPosition() == position) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * First day whose time equals the timestamp, or null.
     */
    private MediaFileHeaderItem getHeaderByTimestamp(long timestamp) {
        for(MediaFileHeaderItem item: mediaFileHeaderItemList) {
            if (item.getTime() == timestamp) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares the item's media type with the videos tab's media type.
     */
    protected boolean isVideoFileItem(MediaFileItem mediaFileItem) {
        return mediaFileItem.getMediaType() == GalleryTab.VIDEOS.getMediaType();
    }

}
