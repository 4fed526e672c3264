/*
 * Exercises the gallery's selection bookkeeping. Each item is added with its media type, day
 * timestamp, position and size. The test then checks the size total, the position sets for each
 * tab and each day, the header check state, removal, and clearing by tab. A second test recreates
 * the activity and checks that selection mode still starts once the pager has restored its tabs.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShootGalleryTest {

    @Test
    public void selectionIsKeptPerTabAndDayAndATabClearsOnlyItsOwnType() {
        ShootHost.install();
        ShootGallery gallery = Robolectric.buildActivity(ShootGallery.class).setup().get();
        int photo = GalleryTab.PHOTOS.getMediaType();
        int video = GalleryTab.VIDEOS.getMediaType();
        gallery.addSelectedItem(photo, 10L, 0, 100);
        // The same photo is added twice. The total of 180 (100 + 50 + 30) shows the duplicate is
        // counted once.
        gallery.addSelectedItem(photo, 10L, 0, 100);
        gallery.addSelectedItem(video, 10L, 1, 50);
        gallery.addSelectedItem(photo, 20L, 2, 30);

        assertEquals(180, gallery.getSelectedItemsTotalSize());
        // ALL sees the positions of every type, while PHOTOS and VIDEOS see only their own.
        assertEquals(set(0, 1, 2), gallery.getSelectedItemsPositions(GalleryTab.ALL.ordinal()));
        assertEquals(set(0, 2), gallery.getSelectedItemsPositions(GalleryTab.PHOTOS.ordinal()));
        assertEquals(set(1), gallery.getSelectedItemsPositions(GalleryTab.VIDEOS.ordinal()));
        // The day lookup keeps timestamps apart: day 10 holds positions 0 and 1, and position 2
        // belongs to day 20.
        assertEquals(set(0, 1), gallery.getSelectedItemsPositionsByTimestamp(GalleryTab.ALL.ordinal(), 10L));
        // Day 10 has two selected items under ALL, so a header count of 2 is true and 3 is false.
        // Under PHOTOS only position 0 is selected that day, so 1 is true.
        assertTrue(gallery.isHeaderSelectionEnabled(GalleryTab.ALL.ordinal(), 10L, 2));
        assertFalse(gallery.isHeaderSelectionEnabled(GalleryTab.ALL.ordinal(), 10L, 3));
        assertTrue(gallery.isHeaderSelectionEnabled(GalleryTab.PHOTOS.ordinal(), 10L, 1));

        // Arguments are position, path, a string, media type, size and timestamp. The list lets
        // clearing find which positions belong to the tab.
        List<MediaFileItem> items = Arrays.asList(new MediaFileItem(0, "a", "", photo, 100, 10L),
                new MediaFileItem(1, "b", "", video, 50, 10L), new MediaFileItem(2, "c", "", photo, 30, 20L));
        // Clearing PHOTOS also drops positions 0 and 2 from ALL, leaving only the video at
        // position 1 selected.
        gallery.clearSelectedItemsForTab(GalleryTab.PHOTOS.ordinal(), items);
        assertEquals(set(1), gallery.getSelectedItemsPositions(GalleryTab.ALL.ordinal()));
        assertTrue(gallery.getSelectedItemsPositions(GalleryTab.PHOTOS.ordinal()).isEmpty());
        assertFalse(gallery.isCurrentItemSelected(photo, 10L, 0));
        assertTrue(gallery.isCurrentItemSelected(video, 10L, 1));

        // Removing the last video empties the VIDEOS set. Clearing ALL afterwards runs on an empty
        // selection and must leave a total of 0.
        gallery.removeSelectedItem(video, 10L, 1, 50);
        assertTrue(gallery.getSelectedItemsPositions(GalleryTab.VIDEOS.ordinal()).isEmpty());
        gallery.clearSelectedItemsForTab(GalleryTab.ALL.ordinal(), items);
        assertEquals(0, gallery.getSelectedItemsTotalSize());
    }

    @Test
    public void selectionStartsInTheTabsThePagerRestoredAfterARecreation() {
        ShootHost.install();
        ActivityController<ShootGallery> controller = Robolectric.buildActivity(ShootGallery.class).setup();
        // Recreation rebuilds the activity and its pager. The host then idles so the restored tabs
        // exist before selection mode starts.
        controller.recreate();
        ShootHost.idle(200);
        controller.get().startSelectionMode();
        assertTrue(controller.get().isSelectionStarted());
    }

    /**
     * Builds the expected position set from varargs.
     */
    private static HashSet<Integer> set(Integer... positions) {
        return new HashSet<>(Arrays.asList(positions));
    }
}
