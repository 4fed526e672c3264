/*
 * Feeds the gallery adapter two days of photos, four items at positions 0–3 and three at positions
 * 4–6, and checks the row layout. Each day is a header row followed by rows of three items.
 * getItem returns the day's header item for any of that day's rows, and null past the end. getView
 * tags each slot with its item's position, and empty slots carry -1 or are hidden.
 */
package com.brinodex.shoot.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.activity.ShootGallery;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.provider.MediaFilesProvider;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryAdapterTest {

    @Test
    public void eachDayIsAHeaderRowThenRowsOfThreeItems() {
        ShootHost.install();
        ShootGallery gallery = Robolectric.buildActivity(ShootGallery.class).setup().get();
        // The provider is an empty anonymous subclass and the other arguments are null, 0 and
        // false, because the test sets the header list directly.
        GalleryAdapter adapter = new GalleryAdapter(gallery, new MediaFilesProvider() {
        }, null, null, null, null, 0, false);
        MediaFileHeaderItem first = day(100L, 0, 4);
        MediaFileHeaderItem second = day(50L, 4, 3);
        adapter.mediaFileHeaderItemList = Arrays.asList(first, second);

        // The first day takes 1 header and 2 item rows (4 items), and the second takes 1 header
        // and 1 row (3 items), for 5 rows.
        assertEquals(5, adapter.getCount());
        boolean[] headers = {true, false, false, true, false};
        for (int row = 0; row < headers.length; row++) {
            assertEquals(headers[row], adapter.isHeader(row));
        }
        // Row 2 is the second item row of the first day, so it maps to that day's header item.
        assertSame(first, adapter.getItem(2));
        assertSame(second, adapter.getItem(3));
        assertNull(adapter.getItem(5));

        // Row 2 holds only the fourth item, at position 3. Slot 2 is tagged -1 and slot 3 is
        // invisible.
        View row = adapter.getView(2, null, new FrameLayout(gallery));
        assertEquals(3, row.findViewById(R.id.galleryItem1).getTag());
        assertEquals(-1, row.findViewById(R.id.galleryItem2).getTag());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.galleryItem3).getVisibility());
        // The same view is passed back as the convert view with no parent. Row 4 holds positions
        // 4, 5 and 6, so slot 3 is tagged 6.
        row = adapter.getView(4, row, null);
        assertEquals(6, row.findViewById(R.id.galleryItem3).getTag());
    }

    /**
     * Builds a day of count photos at consecutive positions starting at firstPosition, each of
     * size 10 and sharing the day's timestamp.
     */
    private static MediaFileHeaderItem day(long time, int firstPosition, int count) {
        List<MediaFileItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new MediaFileItem(firstPosition + i, "/none.jpg", "", GalleryTab.PHOTOS.getMediaType(), 10, time));
        }
        return new MediaFileHeaderItem(time, items);
    }
}
